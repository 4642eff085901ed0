/*
 * Events delivered to the listener passed to GMSClient.createInstance, covering connection
 * changes, peer messages, peer online status, token expiry and peer attribute changes.
 */
package com.rz.gms.client

import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.user.GMSAttributeWithState

/**
 * <p>
 * 描述: GMSClient 事件回调接口
 *
 */
interface GMSClientListener {
    fun onConnectionStateChanged(state: Int, reason: Int)
    fun onMessageReceived(message: GMSMessage?, userId: String)
    fun onPeersOnlineStatusChanged(peersStatus: Map<String, Int>)
    fun onTokenExpired()
    fun onPeersUserAttributesChanged(userAttributes: Map<String, List<GMSAttributeWithState>>)
}
