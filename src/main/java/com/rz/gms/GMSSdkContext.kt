/*
 * Abstract provider of storage directories, device and system strings, and a network check that
 * each implementer must supply.
 */
package com.rz.gms

abstract class GMSSdkContext {

    abstract val dataDir: String

    abstract val configDir: String

    abstract val deviceId: String

    abstract val systemInfo: String

    /**
     * 获取设备信息
     */
    abstract val deviceInfo: String

    abstract fun checkNetWork(): Boolean
}
