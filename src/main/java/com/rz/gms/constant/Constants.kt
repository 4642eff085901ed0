/*
 * Holds the HTTP log upload endpoint and the LOG_SPLIT string as Java static fields.
 */
package com.rz.gms.constant

object Constants {
    @JvmField
    val LOG_UPLOAD_URL: String = "http://log.sdk-vendor.example/client/sdk-android"
    @JvmField
    val LOG_SPLIT: String = "2f93ad880ce1f6d8"
}
