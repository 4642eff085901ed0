package com.rz.gms.client.impl

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback

import java.util.Timer
import java.util.TimerTask

class GMSClientImplLoginStateResubscribePeersOnlineStatusClosure3(private val state: GMSClientImplLoginState) : ResultCallback<Void> {
    override fun onSuccess(responseInfo: Void?) {
    }

    override fun onFailure(errorInfo: ErrorInfo) {
        if (state.userModelInfo.isLogout()) return
        Timer().schedule(object : TimerTask() {
            override fun run() = state.resubscribePeersOnlineStatus()
        }, state.RECONNECT_TIME_INTERVAL.toLong())
    }
}
