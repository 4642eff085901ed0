/*
 * Presents one GMSClient whose every GMSClient method and property forwards to the current state
 * object: a login state built from the constructor arguments, or a logout state built with none.
 * Both state objects are created once per client and kept for its lifetime. init links all three:
 * the logout state receives the login state, and the login state receives this client as
 * gmsClientProxy. updateState is the only place the current state changes. Each forwarding call
 * reads state once before calling, so a call already forwarded finishes on the state it started
 * on, even if a switch happens meanwhile.
 */
package com.rz.gms.client.impl

import com.rz.gms.GMSSdkContext
import com.rz.gms.ResultCallback
import com.rz.gms.SendMessageOptions
import com.rz.gms.bean.LoginParams
import com.rz.gms.channel.GMSChannel
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.bean.ChannelAttributeOptions
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.client.GMSClient
import com.rz.gms.client.GMSClientListener
import com.rz.gms.connect.bean.ClientDebugInfo
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.connect.bean.Options
import com.rz.gms.invite.InvitationManager
import com.rz.gms.user.GMSAttribute
import java.nio.ByteBuffer

/**
 * GMSClient 实例: 每个调用交给当前状态处理，未登录时为 GMSClientImlLogoutState，登录后为 GMSClientImplLoginState
 */
class GMSClientImpl(
    context: GMSSdkContext, appId: String, options: Options?, gmsClientListener: GMSClientListener
) : GMSClient() {

    /**
     * Only this state receives the context, appId, options and listener, so everything those drive
     * lives here, and the object is kept even while logged out.
     */
    private val loginState = GMSClientImplLoginState(context, appId, options, gmsClientListener)
    private val logoutState = GMSClientImlLogoutState()

    /**
     * Volatile so that an assignment made by updateState on one thread is seen by the next call on
     * any other thread; starting at logoutState means calls made before any switch go to the
     * logout handler.
     */
    @Volatile
    private var state: GMSClient = logoutState

    /**
     * Runs after both property initializers above because Kotlin runs initializers and init blocks
     * in source order; moved above them, it would find the states not yet built.
     */
    init {
        logoutState.setClientLoginState(loginState)
        loginState.gmsClientProxy = this
    }

    /**
     * 切换当前状态
     * @param isLogin true: 登录状态 false: 未登录状态
     */
    fun updateState(isLogin: Boolean) {
        // Only swaps the reference, so the state left behind is neither released nor reset.
        // Example: updateState(true) followed by login(params, cb) calls loginState.login(params,
        // cb), and a later updateState(false) sends the next call to logoutState.
        state = if (isLogin) loginState else logoutState
    }

    /**
     * Release is forwarded as well, so what it frees depends on the current state; this class does
     * no cleanup of its own.
     */
    override fun release() = state.release()

    override fun login(loginParams: LoginParams, result: ResultCallback<Void>) = state.login(loginParams, result)

    override fun logout(result: ResultCallback<Void>) = state.logout(result)

    /**
     * The nullable result lets the current state decline to make a channel; nothing here
     * substitutes a default.
     */
    override fun createChannel(channelId: String, listener: GMSChannelListener): GMSChannel? =
        state.createChannel(channelId, listener)

    /**
     * The three createMessage overloads are chosen by argument type at compile time, and each
     * calls the same overload on the state.
     */
    override fun createMessage(text: String): GMSMessage = state.createMessage(text)

    override fun createMessage(buffer: ByteBuffer): GMSMessage = state.createMessage(buffer)

    override fun createMessage(): GMSMessage = state.createMessage()

    override fun sendMessageToPeer(
        peerId: String, message: GMSMessage, options: SendMessageOptions, resultCallback: ResultCallback<Void>
    ) = state.sendMessageToPeer(peerId, message, options, resultCallback)

    override fun setChannelAttributes(
        channelId: String, attributes: List<GMSChannelAttribute>, options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) = state.setChannelAttributes(channelId, attributes, options, resultCallback)

    override fun addOrUpdateChannelAttributes(
        channelId: String, attribute: GMSChannelAttribute, options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) = state.addOrUpdateChannelAttributes(channelId, attribute, options, resultCallback)

    override fun deleteChannelAttributesByKeys(
        channelId: String, keys: List<String>, options: ChannelAttributeOptions, resultCallback: ResultCallback<Void>
    ) = state.deleteChannelAttributesByKeys(channelId, keys, options, resultCallback)

    override fun clearChannelAttributes(
        channelId: String, options: ChannelAttributeOptions, resultCallback: ResultCallback<Void>
    ) = state.clearChannelAttributes(channelId, options, resultCallback)

    override fun getChannelAttributes(channelId: String, resultCallback: ResultCallback<List<GMSChannelAttribute>>) =
        state.getChannelAttributes(channelId, resultCallback)

    override fun getChannelAttributesByKeys(
        channelId: String, keys: List<String>, resultCallback: ResultCallback<List<GMSChannelAttribute>>
    ) = state.getChannelAttributesByKeys(channelId, keys, resultCallback)

    override fun getChannelMemberCount(channelIds: List<String>, resultCallback: ResultCallback<Map<String, Int>>) =
        state.getChannelMemberCount(channelIds, resultCallback)

    override fun setLocalUserAttributes(attrs: List<GMSAttribute>, resultCallback: ResultCallback<Void>) =
        state.setLocalUserAttributes(attrs, resultCallback)

    override fun addOrUpdateLocalUserAttributes(attributes: List<GMSAttribute>, resultCallback: ResultCallback<Void>) =
        state.addOrUpdateLocalUserAttributes(attributes, resultCallback)

    override fun deleteLocalUserAttributesByKeys(keys: List<String>, resultCallback: ResultCallback<Void>) =
        state.deleteLocalUserAttributesByKeys(keys, resultCallback)

    override fun clearLocalUserAttributes(resultCallback: ResultCallback<Void>) =
        state.clearLocalUserAttributes(resultCallback)

    override fun getUserAttributes(userId: String, resultCallback: ResultCallback<List<GMSAttribute>>) =
        state.getUserAttributes(userId, resultCallback)

    override fun getUserAttributesByKeys(
        userId: String, keys: List<String>, resultCallback: ResultCallback<List<GMSAttribute>>
    ) = state.getUserAttributesByKeys(userId, keys, resultCallback)

    override fun queryPeersBySubscriptionOption(option: Int, resultCallback: ResultCallback<Set<String>>) =
        state.queryPeersBySubscriptionOption(option, resultCallback)

    override fun queryPeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Map<String, Boolean>>) =
        state.queryPeersOnlineStatus(userIds, resultCallback)

    override fun subscribePeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Void>) =
        state.subscribePeersOnlineStatus(userIds, resultCallback)

    override fun unsubscribePeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Void>) =
        state.unsubscribePeersOnlineStatus(userIds, resultCallback)

    override fun renewToken(params: LoginParams, resultCallback: ResultCallback<Void>) =
        state.renewToken(params, resultCallback)

    /**
     * Read through on every access rather than stored, so after updateState the next read comes
     * from the new state; the type allows null.
     */
    override val GMSCallManager: InvitationManager?
        get() = state.GMSCallManager

    override val debugInfo: ClientDebugInfo
        get() = state.debugInfo

    override fun subscribePeersUserAttributes(userIds: Set<String>, resultCallback: ResultCallback<Void>) =
        state.subscribePeersUserAttributes(userIds, resultCallback)

    override fun unSubscribePeersUserAttributes(userIds: Set<String>, resultCallback: ResultCallback<Void>) =
        state.unSubscribePeersUserAttributes(userIds, resultCallback)

    override fun getPeersUserAttributes(
        userIds: Set<String>, resultCallback: ResultCallback<Map<String, List<GMSAttribute>>>
    ) = state.getPeersUserAttributes(userIds, resultCallback)

    override fun getPeersUserAttributesByKeys(
        userIds: Set<String>, keys: Set<String>, resultCallback: ResultCallback<Map<String, List<GMSAttribute>>>
    ) = state.getPeersUserAttributesByKeys(userIds, keys, resultCallback)
}
