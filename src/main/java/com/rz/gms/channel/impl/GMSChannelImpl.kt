/*
 * Connects one channel to the socket client. Join, leave, send and member-list requests each send
 * one socket event that carries channelId, and a closure or DBAck turns the reply into the
 * caller's ResultCallback. The constructor registers handlers for five channel events under TAG,
 * plus this object as a login-state callback. Each event handler drops events for other channels
 * and runs under callBackRwl, the lock the member-list reply also takes. A disconnect marks a
 * joined channel STATE_DISCONNECTED, and reconnect success rejoins it. releaseImpl undoes both
 * registrations. When dbSocketClient is null, requests send nothing and their callbacks are not
 * called.
 */
package com.rz.gms.channel.impl

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.callback.LoginStateCallback
import com.rz.gms.channel.GMSChannel
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.MemberLeftReason
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.client.impl.GMSClientImplLoginState
import com.rz.gms.connect.DBAck
import com.rz.gms.connect.DbSocketClient
import com.rz.gms.connect.DbSocketEvent
import com.rz.gms.connect.EventInterface
import com.rz.gms.connect.UserModel
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.constant.LoginStateConstant
import com.rz.gms.error.ErrorConstant
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.ByteBufferUtils
import com.rz.gms.utils.DBAckResultUtils
import com.rz.gms.utils.EmptyUtils
import com.rz.gms.utils.LogUtils
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONObject

/**
 * GMSChannel 实现: 频道请求经 dbSocketClient 发送，频道事件按 channelId 分发给 GMSChannelListener，
 * 断线期间处于 STATE_DISCONNECTED，重连成功后重新加入。
 */
class GMSChannelImpl(
    channelId: String,
    listener: GMSChannelListener,
    loginClient: GMSClientImplLoginState,
    private val dbSocketClient: DbSocketClient?,
    userModelInfo: UserModel
) : GMSChannel(channelId, listener, loginClient, userModelInfo), LoginStateCallback {

    /**
     * Listeners are registered under TAG and releaseImpl removes them by it. The channelId suffix
     * keeps one channel's tag apart from another's.
     */
    private val TAG = GMSChannelImpl::class.java.simpleName + ":" + channelId
    /**
     * 32 * 1024 = 32768. It is compared with the text length in chars and with the buffer limit in
     * bytes.
     */
    private val SEND_TEXT_LIMIT = 32 * 1024// 单次消息长度(32K )
    /**
     * Held while any channel event handler or the member-list reply runs, so this channel's
     * listener and callback calls do not overlap across socket threads.
     */
    internal val callBackRwl = ReentrantLock()

    /**
     * Registration happens only here, once per object, and only releaseImpl removes it.
     */
    init {
        initChannelEvent()
        dbSocketClient?.registerLoginStateListener(this)
    }

    override fun getId(): String = channelId

    /**
     * Also used by onStateChange to rejoin after a reconnect. The closure is given this channel as
     * well as the callback, so it can act on the channel when the reply comes.
     */
    override fun joinImpl(resultCallback: ResultCallback<Void?>) {
        dbSocketClient?.sendSocketMsg(
            DbSocketEvent.CALL_JOIN, JSONObject().put("channelId", channelId),
            GMSChannelImplJoinImplClosure(this, resultCallback)
        )
    }

    /**
     * Same shape as joinImpl, but with the LEAVE event and its own closure.
     */
    override fun leaveImpl(resultCallback: ResultCallback<Void?>) {
        dbSocketClient?.sendSocketMsg(
            DbSocketEvent.LEAVE, JSONObject().put("channelId", channelId),
            GMSChannelImplLeaveImplClosure(this, resultCallback)
        )
    }

    /**
     * The message is checked and packed before anything goes out. Text is used when present.
     * Otherwise the buffer's readable bytes are copied. An over-limit or empty message fails
     * through resultCallback, and nothing is sent.
     */
    override fun sendMessageImpl(gmsMessage: GMSMessage, resultCallback: ResultCallback<Void?>) {
        // Example: ByteBuffer.allocateDirect(8).put(two bytes) has position 2 and limit 8.
        // Flipping it in place gives position 0 and limit 2, so 2 bytes go out. Sending the same
        // message again finds position 0 and keeps limit 2, because the copy below does not move
        // the original.
        val buffer = gmsMessage.buffer
        // 界定长度: 已写入未 flip 的 buffer 在此 flip, 已可读的 (position 为 0) 原样发送
        if ((buffer?.position() ?: 0) > 0) buffer?.flip()
        val content = JSONObject()
        if (!EmptyUtils.isEmpty(gmsMessage.text)) {//优先文本
            // A text of exactly 32768 chars passes. At 32769 or more the send fails with
            // CHANNEL_MESSAGE_ERR_OVERLIMIT before anything is sent.
            if (gmsMessage.text!!.length > SEND_TEXT_LIMIT) {
                resultCallback.onFailure(
                    ErrorInfo(ErrorConstant.CHANNEL_MESSAGE_ERR_OVERLIMIT, ErrorConstant.CHANNEL_MESSAGE_ERR_OVERLIMIT_MESSAGE)
                )
                return
            }
            content.put("text", gmsMessage.text)
        } else if (buffer != null && buffer.limit() > 0) {
            // After the flip step the position is 0, so limit() equals remaining(). The size
            // checked here is therefore the same as the size copied below.
            if (buffer.limit() > SEND_TEXT_LIMIT) {
                resultCallback.onFailure(
                    ErrorInfo(ErrorConstant.CHANNEL_MESSAGE_ERR_OVERLIMIT, ErrorConstant.CHANNEL_MESSAGE_ERR_OVERLIMIT_MESSAGE)
                )
                return
            }
            // Copying through duplicate() leaves the caller's position unchanged. Copying with get
            // works for direct buffers, which have no accessible array.
            content.put("binary", ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) })
        } else {
            // Reached when the text is empty and there is no buffer, or its limit is 0, as with
            // createMessage() with no arguments.
            resultCallback.onFailure(
                ErrorInfo(
                    ErrorConstant.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE_CODE,
                    ErrorConstant.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE
                )
            )
            return
        }
        // content holds either "text" or "binary", never both.
        val json = JSONObject().put("channelId", channelId).put("content", content)
        // This reply closure gets only the callback, not the channel.
        dbSocketClient?.sendSocketMsg(
            DbSocketEvent.SEND_CHANNEL_MESSAGE, json, GMSChannelImplSendMessageImplClosure(resultCallback)
        )
    }

    override fun getChannelMembersImpl(resultCallback: ResultCallback<MutableList<String>?>) {
        dbSocketClient?.sendSocketMsg(
            DbSocketEvent.GET_CHANNEL_MEMBER, JSONObject().put("channelId", channelId),
            object : DBAck {
                override fun call(vararg response: Any?) {
                    callBackRwl.withLock {
                        // When checkResponseError returns true, the reply ends here and onSuccess
                        // is not called. Errors are mapped with TYPE_GetChannelMembersError.
                        if (DBAckResultUtils.checkResponseError(
                                response, ErrorInfoMap.TYPE_GetChannelMembersError, resultCallback
                            )
                        ) return
                        val members = ArrayList<String>()
                        // The reply body is read from the second ack argument. A missing "members"
                        // array yields an empty list.
                        val array = (response[1] as JSONObject).optJSONArray("members")
                        // Members keep the array's order. For example, ["a","b"] gives [a, b].
                        // optString turns a non-string entry into its string form.
                        for (i in 0 until (array?.length() ?: 0)) {
                            members.add(array.optString(i))
                        }
                        resultCallback.onSuccess(members)
                    }
                }
            })
    }

    /**
     * After this, no channel events or reconnect rejoins reach this object.
     */
    override fun releaseImpl() {
        dbSocketClient?.removeEventListenerByTag(TAG)
        dbSocketClient?.unRegisterLoginStateListener(this)
    }

    /**
     * 断线时标记频道，重连成功后重新加入
     */
    override fun onStateChange(state: Int, info: String) {
        // Only the bits in STATE_CONSTANT choose the case. States that match no branch change
        // nothing.
        when (state and LoginStateConstant.STATE_CONSTANT) {
            // Idle resets the channel whatever its current state.
            LoginStateCallback.STATE_IDEL -> setChannelState(STATE_IDEL)
            LoginStateCallback.STATE_DISCONNECT ->
                if (getChannelState() == STATE_JOINED) setChannelState(STATE_DISCONNECTED)
            LoginStateCallback.STATE_RECONNECT_SUCCESS ->
                if (getChannelState() == STATE_DISCONNECTED) joinImpl(object : ResultCallback<Void?> {
                    override fun onSuccess(responseInfo: Void?) {
                        LogUtils.i(LogUtils.LOG_TYPE_SERVER_EVENT_CHANNEL, "rejoined", channelId)
                    }

                    override fun onFailure(errorInfo: ErrorInfo) {
                        LogUtils.e(LogUtils.LOG_TYPE_SERVER_EVENT_CHANNEL, "rejoin failed", channelId, errorInfo)
                    }
                })
        }
    }

    /**
     * 监听本频道的事件
     */
    private fun initChannelEvent() {
        onChannelEvent(DbSocketEvent.MEMBER_JOINED) {
            listener?.onMemberJoined(GMSChannelMember(channelId, it.optString("userId")))
        }
        onChannelEvent(DbSocketEvent.MEMBER_LEFT) {
            // The reason string is matched against each MemberLeftReason's reason field. A missing
            // or unknown string becomes Unknown.
            val reason = MemberLeftReason.values().firstOrNull { reason -> reason.reason == it.optString("reason") }
            listener?.onMemberLeft(GMSChannelMember(channelId, it.optString("userId")), reason ?: MemberLeftReason.Unknown)
        }
        onChannelEvent(DbSocketEvent.ChannelMemberCount) {
            // A missing count arrives as 0.
            listener?.onMemberCountUpdated(it.optInt("count"))
        }
        onChannelEvent(DbSocketEvent.CHANNEL_ATTRIBUTES_UPDATED) {
            // A missing attributes object still calls the listener, with an empty list, which is
            // how a clear reaches listeners.
            val attributes = it.optJSONObject("attributes") ?: JSONObject()
            listener?.onAttributesUpdated(attributes.keySet().map { key -> GMSChannelAttribute(key, attributes.getString(key)) })
        }
        onChannelEvent(DbSocketEvent.CHANNEL_MESSAGE_RECEIVED) {
            val content = it.optJSONObject("content")
            // The payload becomes a buffer only when the "binary" value is a real ByteArray. The
            // flip leaves position 0 and limit equal to the byte count, ready to read.
            val buffer = (content?.opt("binary") as? ByteArray)?.let { binary ->
                ByteBufferUtils.getFixSizeByteBuffer(binary.size).put(binary).flip()
            }
            listener?.onMessageReceived(
                GMSMessage(
                    text = content?.optString("text") ?: "",
                    serverReceivedTs = it.optLong("serverReceivedTs"),
                    buffer = buffer
                ), GMSChannelMember(channelId, it.optString("fromUserId"))
            )
        }
    }

    private fun onChannelEvent(event: String, handle: (JSONObject) -> Unit) {
        dbSocketClient?.registerEventListener(event, object : EventInterface(TAG) {
            override fun invoke(obj: Array<out Any?>) {
                val ob = obj.getOrNull(0) as? JSONObject ?: return
                // Every channel object listens for the same event names. This check keeps another
                // channel's event away from this listener.
                if (ob.optString("channelId") != channelId) return
                callBackRwl.withLock { handle(ob) }
            }
        })
    }
}
