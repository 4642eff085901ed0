/*
 * Base class for a chat channel: join, leave, sendMessage and getChannelMembers check login and
 * channel state, then hand off to the subclass Impl methods. Each of those four first checks login
 * through the shared UserModel, letting a disconnected login through. It then checks channelState
 * and reports refusals through the callback with codes -2, -3 or -4. Join also counts the joined
 * channels in the login client's shared list against its MAX_CHANNELS limit. Release leaves the
 * channel, then removes it from that list and clears its id and listener.
 */
package com.rz.gms.channel

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.callback.ResultCallbackFail
import com.rz.gms.channel.impl.GMSChannelImpl
import com.rz.gms.client.impl.GMSClientImplLoginState
import com.rz.gms.connect.UserModel
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.utils.LogUtils

abstract class GMSChannel {


    /**
     * 当前频道的id
     */
    protected var channelId: String

    abstract fun getId(): String

    protected var listener: GMSChannelListener?

    val STATE_IDEL = 3//初始
    val STATE_JOINED = 1//加入成功
    protected val STATE_DISCONNECTED = 2//断线
    /**
     * Starts at STATE_IDEL (3); this class never changes it itself, so the joined and disconnected
     * states only appear through setChannelState.
     */
    private var channelState: Int = STATE_IDEL

    // Reading the state is limited to channels, while anyone may update it
    protected fun getChannelState(): Int = channelState

    fun setChannelState(channelState: Int) {
        this.channelState = channelState
    }

    internal var loginClient: GMSClientImplLoginState

    protected var userModelInfo: UserModel
    protected abstract fun joinImpl(resultCallback: ResultCallback<Void?>)

    fun join(resultCallback: ResultCallback<Void?>) {
        if (!checkLoginState(resultCallback, "JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN"))
            return
        // Only an idle or disconnected channel may join; a joined channel gets -4, and a full
        // quota gets -3.
        if (channelState == STATE_IDEL || channelState == STATE_DISCONNECTED) {
            if (checkAllowedJoin()) {
                joinImpl(resultCallback)
            } else {
                resultCallback.onFailure(ErrorInfo(-3, "JOIN_CHANNEL_ERR_EXCEED_LIMIT"))
            }
        } else {
            resultCallback.onFailure(ErrorInfo(-4, "JOIN_CHANNEL_ERR_ALREADY_JOINED"))

        }
    }

    //判断当前聊天室加入数量是否已达上限
    private fun checkAllowedJoin(): Boolean {
        var curNum = 0
        // Counts only channels in the shared list whose state is STATE_JOINED, so if MAX_CHANNELS
        // were 5 and five were joined, 5 < 5 fails and join reports -3.
        for (channel in loginClient.gmsChannelsList) {
            if (channel.getChannelState() == STATE_JOINED) {
                curNum++
            }
        }
        return curNum < loginClient.MAX_CHANNELS
    }

    protected abstract fun leaveImpl(resultCallback: ResultCallback<Void?>)

    fun leave(resultCallback: ResultCallback<Void?>) {
        if (!checkLoginState(resultCallback, "LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN"))
            return
        // Leaving is allowed while joined or disconnected; an idle channel gets -3.
        if (channelState == STATE_JOINED || channelState == STATE_DISCONNECTED) {
            leaveImpl(resultCallback)
        } else {
            resultCallback.onFailure(ErrorInfo(-3, "LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL"))
        }
    }

    protected abstract fun sendMessageImpl(gmsMessage: GMSMessage, resultCallback: ResultCallback<Void?>)

    fun sendMessage(gmsMessage: GMSMessage, resultCallback: ResultCallback<Void?>) {
        if (!checkLoginState(resultCallback, "CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN"))
            return
        if (channelState == STATE_JOINED || channelState == STATE_DISCONNECTED) {
            sendMessageImpl(gmsMessage, resultCallback)
        } else {
            resultCallback.onFailure(ErrorInfo(-3, "CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL"))

        }
    }

    protected abstract fun releaseImpl()
     fun release() {
        // Finds this channel's entry in the shared list by id; if none matches, leave is never
        // called and release does nothing at all.
        val element = loginClient?.gmsChannelsList?.firstOrNull { it?.channelId == channelId }

        val afterLeave = {
            LogUtils.i("channel_leave_before_release", channelId)
            element?.run {

                loginClient.gmsChannelsList.remove(this)
            }

            releaseImpl()

            channelId = ""
            listener = null
        }
        // afterLeave runs on both success and failure, so list removal, releaseImpl and clearing
        // happen whatever leave reports, including an immediate onFailure from its login or state
        // check.
        element?.leave(resultCallback = object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) = afterLeave()
            override fun onFailure(errorInfo: ErrorInfo) = afterLeave()
        })
    }

    protected abstract fun getChannelMembersImpl(resultCallback: ResultCallback<MutableList<String>?>)

    fun getChannelMembers(resultCallback: ResultCallback<MutableList<String>?>) {
        if (!checkLoginState(resultCallback, "GET_MEMBERS_ERR_USER_NOT_LOGGED_IN"))
            return
        if (channelState == STATE_JOINED || channelState == STATE_DISCONNECTED) {
            getChannelMembersImpl(resultCallback)
        } else {
            resultCallback.onFailure(ErrorInfo(-3, "GET_MEMBERS_ERR_NOT_IN_CHANNEL"))
        }
    }

    constructor(
        channelId: String,
        listener: GMSChannelListener,
        loginClient: GMSClientImplLoginState,
        userModelInfo: UserModel
    ) {
        this.userModelInfo = userModelInfo
        this.loginClient = loginClient
        this.channelId = channelId
        this.listener = listener
    }

    private fun checkLoginState(result: ResultCallbackFail,msg:String): Boolean {
        // A disconnected login counts as logged in here; only a user who is neither disconnected
        // nor logged in is refused with -2.
        if(userModelInfo.isLoginDisconnect()){
            return true
        }
        if (!userModelInfo.isLogin()) {
            result.onFailure(ErrorInfo(-2, msg))
            return false
        }
        return true
    }


}
