/*
 * Turns socket.io lifecycle events and two server events into login-state changes for registered
 * callbacks, and drives a delayed reconnect loop. The constructor registers every handler on
 * dbSocketClient under TAG, so release() can remove them together with the callbacks. A
 * DISCONNECT_REASON event stores a reason that the next server-side "disconnect" reports. A
 * session-expire or server-exit reason, or any unrecognised disconnect reason, marks the user
 * model disconnected and submits this object to the thread pool, whose run() reconnects after two
 * seconds. LOGIN_SUCCESS resets the counter, stops pending reconnects and clears firstConnect, so
 * later logins report reconnect success.
 */
package com.rz.gms.connect

import com.rz.gms.callback.LoginStateCallback
import com.rz.gms.constant.LoginStateConstant
import com.rz.gms.utils.LogUtils

import io.socket.ThreadPoolManager
import io.socket.client.Socket

import java.util.concurrent.ConcurrentLinkedQueue

class NetStateCenter(
    private var socketInstance: Socket,
    private val listener: DbSocketClientListener?,
    private var dbSocketClient: DbSocketClient,
    _userModelInfo: UserModel,
    private var dbSocketFactory: DbSocketFactory?
) : Runnable {

    /**
     * Serves both as the log tag and as the group tag passed to each EventInterface, which is what
     * lets clearSocketEvent remove exactly these handlers.
     */
    private var TAG = NetStateCenter::class.java.simpleName
    private var loginStateCallbackLists: ConcurrentLinkedQueue<LoginStateCallback>? =
        ConcurrentLinkedQueue()

    /**
     * Stays true until the first LOGIN_SUCCESS. It decides whether connect_error reports a login
     * failure or schedules a reconnect, and which success state is sent.
     */
    var firstConnect = true
    private var startReconnectThread = true
    private val RECONNECT_TIME_DELAY = (10 * 1000).toLong()
    private var userModelInfo: UserModel? = _userModelInfo
    /**
     * Empty means no server reason is pending, and a server-side disconnect with an empty value
     * here is not reported at all.
     */
    private var disconnectReason = ""
    private var hasStartCheckThread = true
    /**
     * Counts run() reconnect attempts and is reset to 0 on login success and in
     * stopReconnectThread.
     */
    private var autoConnectTimes = 0
    private val AUTO_CONNECT_TIME = 6


    private val TAG_LOG_TYPE_CONNECT: String? = LogUtils.LOG_TYPE_CONNECT

    /**
     * Runs after the properties above it are initialised, so the handlers capture a set TAG and
     * log type.
     */
    init {
        initSocketListener()
    }

    private var connectId: String? = null


    private fun initSocketListener() {
        dbSocketClient.registerEventListener(
            "connect",
            object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    LogUtils.i(TAG_LOG_TYPE_CONNECT, "EVENT_CONNECT: ")
                }
            }
        )
        dbSocketClient.registerEventListener(
            "reconnect",
            object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    LogUtils.i(TAG_LOG_TYPE_CONNECT, "EVENT_RECONNECT: ${obj[0]}")
                }
            }
        )
        dbSocketClient.registerEventListener(
            "disconnect",
            object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    // The first event argument must be a String; anything else throws
                    // ClassCastException inside the handler.
                    val reason = obj[0] as String
                    LogUtils.e(TAG_LOG_TYPE_CONNECT, "EVENT_DISCONNECT: $reason")
                    // A server disconnect is acted on only when DISCONNECT_REASON arrived first.
                    // The stored reason is reported and then cleared, so a second server
                    // disconnect without a new reason stays silent.
                    if (reason == LoginStateConstant.STATE_SERVER_DISCONNECT_REASON) {
                        if (disconnectReason != "") {
                            onStateChange(LoginStateCallback.STATE_DISCONNECT, disconnectReason)
                            if (disconnectReason == LoginStateConstant.STATE_SESSION_EXPIRE_REASON || disconnectReason == LoginStateConstant.STATE_SERVER_EXIT_REASON
                            ) {
                                //主动停止
                                userModelInfo?.loginDisconnect()

                                //主动去重连
                                startReconnectThread()
                            }
                            disconnectReason = ""
                        }
                    } else if (reason == LoginStateConstant.STATE_CLIENT_DISCONNECT_REASON) {//主动断开连接
                        // A client-side disconnect clears connectId and does not schedule a
                        // reconnect.
                        connectId = null
                        LogUtils.e("EVENT_DISCONNECT ", "LOGOUT  STATE_CLIENT_DISCONNECT_REASON")
                    } else {
                        // Any other reason is passed to callbacks unchanged and triggers a
                        // reconnect.
                        userModelInfo?.loginDisconnect()
                        onStateChange(LoginStateCallback.STATE_DISCONNECT, reason)
                        //主动去重连
                        startReconnectThread()
                    }
                }
            }
        )
        dbSocketClient.registerEventListener(
            "connect_error",
            object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    val err = obj[0] as Throwable
                    // A throwable with a null message makes the handler throw before any state is
                    // reported.
                    val errMsg = err.message ?: throw NullPointerException()
                    LogUtils.e(TAG_LOG_TYPE_CONNECT, "EVENT_CONNECT_ERROR: $errMsg")
                    // Before the first successful login this is reported as a login failure with
                    // the error message; afterwards it just schedules another reconnect run.
                    if (firstConnect) {
                        userModelInfo?.loginFailed()

                        //通知界面登陆失败
                        onStateChange(LoginStateCallback.STATE_LOGIN_Failed, errMsg)
                    } else {//重新连接
                        LogUtils.e(TAG_LOG_TYPE_CONNECT, "发生错误, 关闭连接, 重新连接")

                        //主动去重连
                        startReconnectThread()
                    }
                }
            }
        )
        dbSocketClient.registerEventListener(
            "reconnect_attempt", object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    // The attempt number sets the factory's next delay. Only attempt 1 notifies
                    // RECONNECTING, so listeners get one notification per reconnect cycle.
                    val currentReconnectTimes = obj[0] as Int
                    LogUtils.e(TAG_LOG_TYPE_CONNECT, "EVENT_RECONNECT_ATTEMPT: $currentReconnectTimes")
                    dbSocketFactory?.setReconnectDelayTimeByTimes(currentReconnectTimes)
                    if (currentReconnectTimes == 1) {
                        dbSocketClient.notifyConnectionState(
                            Connect.CONNECTION_STATE_RECONNECTING,
                            Connect.CONNECTION_CHANGE_REASON_INTERRUPTED
                        )
                    }

                }
            }
        )

        dbSocketClient.registerEventListener(
            DbSocketEvent.LOGIN_SUCCESS,
            object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    // Kept until a client-side disconnect clears it; getConnectId returns this
                    // value.
                    connectId = socketInstance.id()
                    userModelInfo?.loginSuccess()
                    autoConnectTimes = 0
                    // Prevents an already queued reconnect run from firing after the login
                    // succeeded.
                    stopReconnectThread()

                    if (firstConnect) {
                        firstConnect = false
                        LogUtils.i("login_success")
                        onStateChange(LoginStateCallback.STATE_LOGINED)
                    } else {
                        LogUtils.i("reconnect_login_success")
                        onStateChange(LoginStateCallback.STATE_RECONNECT_SUCCESS)
                    }
                }
            }
        )
        dbSocketClient.registerEventListener(
            DbSocketEvent.DISCONNECT_REASON,
            object : EventInterface(TAG) {
                override fun invoke(obj: Array<out Any?>) {
                    // Held only until the next server-side "disconnect" event consumes and clears
                    // it.
                    disconnectReason = obj[0] as String
                    LogUtils.e("disconnectReason", disconnectReason)
                }
            }
        )
    }

    private fun clearSocketEvent() {
        dbSocketClient.removeEventListenerByTag(TAG)
    }

    /**
     * Recreates the queue if it is null, and the contains check stops one callback from being
     * registered twice.
     */
    fun registerLoginStateListener(loginStateCallback: LoginStateCallback) {
        if (loginStateCallbackLists == null) {
            loginStateCallbackLists = ConcurrentLinkedQueue()
        }
        if (!loginStateCallbackLists!!.contains(loginStateCallback)) {
            loginStateCallbackLists!!.add(loginStateCallback)
        }
    }

    fun unRegisterLoginStateListener(loginStateCallback: LoginStateCallback) {
        if (loginStateCallbackLists != null) {
            if (loginStateCallbackLists!!.contains(loginStateCallback)) {
                loginStateCallbackLists!!.remove(loginStateCallback)
            }
        }
    }

    private fun clearLoginStateListeners() {
        if (loginStateCallbackLists != null) {
            loginStateCallbackLists!!.clear()
        }
    }

    /**
     * After this no socket event reaches this object and no callback is notified.
     */
    fun release() {
        clearSocketEvent()
        clearLoginStateListeners()
    }

    fun onStateChange(state: Int, info: String = "") {
        val callbacks = loginStateCallbackLists ?: return
        // reversed() iterates a new list, so the most recently registered callback is notified
        // first, and callbacks may register or unregister during dispatch without affecting this
        // loop.
        for (it in callbacks.reversed()) {
            it.onStateChange(state, info);
        }
    }

    /**
     * Each call submits this runnable again, so repeated disconnects can queue several runs.
     */
    fun startReconnectThread() {
        startReconnectThread = true
        ThreadPoolManager.getInstance().execute(this)
    }

    fun stopReconnectThread() {
        startReconnectThread = false
        ThreadPoolManager.getInstance().remove(this)
        // Restarts the attempt count so the next reconnect cycle counts from zero.
        autoConnectTimes = 0
    }

    override fun run() {
        // The two-second wait happens on the pool thread. A reconnect is issued only if the user
        // model still reports a login disconnect when the wait ends.
        Thread.sleep((2 * 1000).toLong())

        if (userModelInfo != null && userModelInfo!!.isLoginDisconnect) {
            LogUtils.e("正在重连 $autoConnectTimes")
            autoConnectTimes++
            dbSocketClient.reconnect()
        }

    }

    /**
     * True when the user model reports a failed login or a disconnect; false without a user model.
     */
    private fun needConnect(): Boolean {
        return if (dbSocketClient != null && userModelInfo != null) {
            userModelInfo!!.isloginFailed() || userModelInfo!!.isLoginDisconnect
        } else false
    }

    fun getConnectId(): String? {
        return connectId;
    }

    /**
     * Returns false when there is no user model, otherwise the result of startLogin(uid).
     */
    fun startConnect(uid: String): Boolean {
        return if (userModelInfo == null) {
            false
        } else userModelInfo?.startLogin(uid) ?: throw NullPointerException()
    }


}
