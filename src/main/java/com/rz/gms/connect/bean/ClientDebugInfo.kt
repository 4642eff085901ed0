/*
 * Immutable value pairing an SDK version with optional socket and login details, for debug
 * reporting.
 */
package com.rz.gms.connect.bean

data class ClientDebugInfo(
    val sdkVersion: String,
    val tavernSocket: TavernSocket?,
    val loginArguments: LoginArguments?
)
