/*
 * Stands in for a GMSClient while no user is logged in. Lifecycle and factory members (release,
 * login, logout, createChannel, the createMessage overloads, debugInfo and renewToken) are
 * forwarded to a GMSClientImplLoginState held in a lateinit field. Every peer-message, attribute,
 * member-count, presence and subscription call fails at once by calling onFailure on its callback.
 * Each of those ErrorInfo values carries Connect.CONNECTION_CHANGE_REASON_LOGOUT and a message
 * naming the operation. setClientLoginState must run before any forwarded member is used; the
 * rejecting members never read that field, so they work even before it is set.
 */
package com.rz.gms.client.impl

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.SendMessageOptions
import com.rz.gms.bean.LoginParams
import com.rz.gms.channel.GMSChannel
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.bean.ChannelAttributeOptions
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.client.GMSClient
import com.rz.gms.connect.Connect
import com.rz.gms.connect.bean.ClientDebugInfo
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.invite.InvitationManager
import com.rz.gms.user.GMSAttribute
import java.nio.ByteBuffer

/**
 * Extends GMSClient, so an instance can be used wherever a client is expected. The caller sees
 * failure callbacks instead of exceptions for operations that need a session.
 */
class GMSClientImlLogoutState : GMSClient() {

    /**
     * Target of every forwarded call; reading it before setClientLoginState throws
     * UninitializedPropertyAccessException, so forwarding members are unusable until the link is
     * made.
     */
    private lateinit var gmsClientImplLoginState: GMSClientImplLoginState

    /**
     * No check is made here, so a later call simply replaces the target that all forwarding
     * members use from then on.
     */
    fun setClientLoginState(gmsClientImplLoginState: GMSClientImplLoginState) {
        this.gmsClientImplLoginState = gmsClientImplLoginState
    }

    /**
     * Release is not handled locally; all cleanup is done by the linked login-state object.
     */
    override fun release() {
        gmsClientImplLoginState.release()
    }

    /**
     * Login is the one way out of this state, so it is passed through unchanged with the caller's
     * callback.
     */
    override fun login(loginParams: LoginParams, result: ResultCallback<Void>) {
        gmsClientImplLoginState.login(loginParams, result)
    }

    /**
     * Logout is forwarded too rather than rejected, so its result comes from the login-state
     * object even when no session exists.
     */
    override fun logout(result: ResultCallback<Void>) {
        gmsClientImplLoginState.logout(result)
    }

    /**
     * Returns exactly what the login-state object returns, which the signature allows to be null.
     */
    override fun createChannel(channelId: String, listener: GMSChannelListener): GMSChannel? {
        return gmsClientImplLoginState.createChannel(channelId, listener)
    }

    /**
     * All three createMessage overloads are forwarded, so messages can be built while logged out
     * even though sending them is refused.
     */
    override fun createMessage(text: String): GMSMessage {
        return gmsClientImplLoginState.createMessage(text)
    }

    override fun createMessage(buffer: ByteBuffer): GMSMessage {
        return gmsClientImplLoginState.createMessage(buffer)
    }

    override fun createMessage(): GMSMessage {
        return gmsClientImplLoginState.createMessage()
    }

    /**
     * The message, peerId and options are ignored; the callback fails synchronously on the
     * caller's thread before anything is sent.
     */
    override fun sendMessageToPeer(
        peerId: String,
        message: GMSMessage,
        options: SendMessageOptions,
        resultCallback: ResultCallback<Void>
    ) {
        // The code is the same logout reason constant used by every rejection in this class, so
        // callers must read the message string to tell operations apart.
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * All channel attribute operations below report the same ATTRIBUTE_OPERATION message, so set,
     * update, delete, clear and get failures look identical to the callback.
     */
    override fun setChannelAttributes(
        channelId: String,
        list: List<GMSChannelAttribute>,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun addOrUpdateChannelAttributes(
        channelId: String,
        gmsChannelAttribute: GMSChannelAttribute,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun deleteChannelAttributesByKeys(
        channelId: String,
        attributeKeys: List<String>,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun clearChannelAttributes(
        channelId: String,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun getChannelAttributes(
        channelId: String,
        resultCallback: ResultCallback<List<GMSChannelAttribute>>
    ) {
        // Read-only queries are refused as well; no cached attribute list is returned.
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun getChannelAttributesByKeys(
        channelId: String,
        attributeKeys: List<String>,
        resultCallback: ResultCallback<List<GMSChannelAttribute>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Fails for the whole channelIds list at once; no partial map is produced, even for an empty
     * list.
     */
    override fun getChannelMemberCount(
        channelIds: List<String>,
        resultCallback: ResultCallback<Map<String, Int>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "GET_CHANNEL_MEMBER_COUNT_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Local user attribute calls reuse the channel attribute message, so the message alone does
     * not show whether a channel or user attribute call failed.
     */
    override fun setLocalUserAttributes(
        attrs: List<GMSAttribute>,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun addOrUpdateLocalUserAttributes(
        attrs: List<GMSAttribute>,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun deleteLocalUserAttributesByKeys(
        attrs: List<String>,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun clearLocalUserAttributes(resultCallback: ResultCallback<Void>) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Reading another user's attributes is also refused with the shared attribute message.
     */
    override fun getUserAttributes(
        userId: String,
        resultCallback: ResultCallback<List<GMSAttribute>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun getUserAttributesByKeys(
        userId: String,
        attributeKeys: List<String>,
        resultCallback: ResultCallback<List<GMSAttribute>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * The state argument is not inspected; any value gets the same failure.
     */
    override fun queryPeersBySubscriptionOption(
        state: Int,
        resultCallback: ResultCallback<Set<String>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEER_QUERY_SUBSCRIPTION_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * No per-user map is built; every id in userIds is covered by the single failure.
     */
    override fun queryPeersOnlineStatus(
        userIds: Set<String>,
        resultCallback: ResultCallback<Map<String, Boolean>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEER_QUERY_ONLINE_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Subscribe and unsubscribe have distinct messages, so the callback can tell which direction
     * was refused.
     */
    override fun subscribePeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Void>) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEER_SUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun unsubscribePeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Void>) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEER_UNSUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Always null here, so callers must handle a missing invitation manager while logged out.
     */
    override val GMSCallManager: InvitationManager? get() {
        return null
    }

    /**
     * Forwarded rather than rejected, so debug details stay readable in this state; it throws if
     * setClientLoginState was never called.
     */
    override val debugInfo: ClientDebugInfo get() {
        return gmsClientImplLoginState.debugInfo
    }

    /**
     * Peer attribute subscriptions use their own plural PEERS messages, unlike the per-user
     * attribute calls above.
     */
    override fun subscribePeersUserAttributes(
        userIds: Set<String>,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEERS_SUBSCRIPTION_ATTRIBUTES_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    override fun unSubscribePeersUserAttributes(
        userIds: Set<String>,
        resultCallback: ResultCallback<Void>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "PEERS_UNSUBSCRIPTION_ATTRIBUTES_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * The result map is never produced; one failure stands for all requested userIds.
     */
    override fun getPeersUserAttributes(
        userIds: Set<String>,
        resultCallback: ResultCallback<Map<String, List<GMSAttribute>>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "GET_PEERS_ATTRIBUTES_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Same as getPeersUserAttributes but with its own BY_KEYS message; keys is not read.
     */
    override fun getPeersUserAttributesByKeys(
        userIds: Set<String>,
        keys: Set<String>,
        resultCallback: ResultCallback<Map<String, List<GMSAttribute>>>
    ) {
        resultCallback.onFailure(
            ErrorInfo(
                Connect.CONNECTION_CHANGE_REASON_LOGOUT,
                "GET_PEERS_ATTRIBUTES_BY_KEYS_ERR_USER_NOT_LOGGED_IN"
            )
        )
    }

    /**
     * Token renewal is forwarded instead of rejected, so the login-state object decides how a
     * renewal without a session is answered.
     */
    override fun renewToken(params: LoginParams, resultCallback: ResultCallback<Void>) {
        gmsClientImplLoginState.renewToken(params, resultCallback)
    }
}
