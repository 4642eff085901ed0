/*
 * Forwards socket connection state changes to the outer login state's GMSClientListener.
 */
package com.rz.gms.client.impl

import com.rz.gms.client.GMSClientListener
import com.rz.gms.connect.DbSocketClientListener

class GMSClientImplLoginStateListenerClosure internal constructor(private val outer: GMSClientImplLoginState) : DbSocketClientListener {
    override fun onConnectionStateChanged(code: Int, reason: Int) {
        // The listener is read fresh on each call; a null listener drops the event.
        val listener: GMSClientListener? = outer.gmsClientListener
        listener?.onConnectionStateChanged(code, reason)
    }
}
