/*
 * Callback for re-subscribing to peer attribute status: if the request fails while still logged
 * in, it posts state.resubscribePeersAttrStatus on the shared Timers after
 * RECONNECT_TIME_INTERVAL.
 */
package com.rz.gms.client.impl

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.invite.timer.Timers

class GMSClientImplLoginStateResubscribePeersAttrStatusClosure(private val state: GMSClientImplLoginState) : ResultCallback<Void> {
    override fun onSuccess(responseInfo: Void?) {
    }

    override fun onFailure(errorInfo: ErrorInfo) {
        // A logged-out user gets no retry.
        if (state.userModelInfo.isLogout()) return
        Timers.getInstance().postRunnableDelay({ state.resubscribePeersAttrStatus() }, state.RECONNECT_TIME_INTERVAL)
    }
}
