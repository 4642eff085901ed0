/*
 * Receives the code and reason that DbSocketClient.notifyConnectionState passes on.
 */
package com.rz.gms.connect

interface DbSocketClientListener {
    fun onConnectionStateChanged(code: Int, reason: Int)

}
