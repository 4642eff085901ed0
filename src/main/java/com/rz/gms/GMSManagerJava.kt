/*
 * Creates a GMSClientImpl for the caller's appId, nullable options and listener, handing it an
 * anonymous GMSSdkContext built inline on each call instead of one supplied by the caller.
 */
package com.rz.gms

import com.rz.gms.client.GMSClientListener
import com.rz.gms.client.impl.GMSClientImpl
import com.rz.gms.connect.bean.Options

object GMSManagerJava {

    /**
     * 本地sdk 自行实现dataDir configDir
     */
    fun createGMSInstance(appId: String, options: Options?, gmsClientListener: GMSClientListener): GMSClientImpl {
        return GMSClientImpl(object : GMSSdkContext() {
            override val dataDir: String
                get() = ""
            override val configDir: String
                get() = ""
            override val deviceId: String
                get() = ""
            override val systemInfo: String
                get() = ""
            override val deviceInfo: String
                get() = ""
            // Reports the network as available on every call, so checks made through this context
            // never see it as down.
            override fun checkNetWork(): Boolean {
                return true
            }
        }, appId, options, gmsClientListener)
    }

}
