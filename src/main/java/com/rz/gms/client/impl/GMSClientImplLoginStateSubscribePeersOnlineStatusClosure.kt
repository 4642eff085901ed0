/*
 * Passes the acknowledgement of a subscribe-peers-online-status request to the caller's
 * ResultCallback. DBAckResultUtils interprets the ack arguments.
 */
package com.rz.gms.client.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.DBAckResultUtils

internal class GMSClientImplLoginStateSubscribePeersOnlineStatusClosure(private val resultCallback: ResultCallback<Void>) : DBAck {
    override fun call(vararg it: Any?) {
        // Failures are tagged with the online-status subscription error type.
        DBAckResultUtils.execVoidResult(it, resultCallback, ErrorInfoMap.TYPE_SubscribePeersOnlineStatus)
    }
}
