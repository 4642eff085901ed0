/*
 * Implements a messaging client on top of a DbSocketClient, covering login and logout, peer
 * messages, channel and user attributes, online-status and attribute subscriptions, and a lazily
 * created invitation manager. Each public request first fails fast when accidentDisConnect is set
 * or when arguments break the id patterns or size limits. It then builds a JSONObject under
 * clientRwl and passes it to sendSocketMsg together with a DBAck, and every inline reply handler
 * runs under callBackRwl. Connection changes arrive through onStateChange, which maps masked state
 * codes to listener notifications, completes the pending login callback once, and after a
 * reconnect replays the cached local attributes and subscriptions. Push events for peer messages,
 * online status and attribute changes are registered during construction under TAG and removed
 * again by release.
 */
package com.rz.gms.client.impl

import com.rz.gms.BuildConfig
import com.rz.gms.ErrorInfo
import com.rz.gms.GMSSdkContext
import com.rz.gms.ResultCallback
import com.rz.gms.SendMessageOptions
import com.rz.gms.bean.LoginParams
import com.rz.gms.callback.LoginStateCallback
import com.rz.gms.channel.GMSChannel
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.bean.ChannelAttributeOptions
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.impl.GMSChannelImpl
import com.rz.gms.client.GMSClient
import com.rz.gms.client.GMSClientListener
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_INTERRUPTED
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_LOGINING
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_LOGIN_FAILURE
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_LOGOUT
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_REMOTE_LOGIN
import com.rz.gms.connect.Connect.CONNECTION_CHANGE_REASON_TOKEN
import com.rz.gms.connect.Connect.CONNECTION_STATE_CONNECTED
import com.rz.gms.connect.Connect.CONNECTION_STATE_CONNECTING
import com.rz.gms.connect.Connect.CONNECTION_STATE_DISCONNECTED
import com.rz.gms.connect.Connect.CONNECTION_STATE_RECONNECTING
import com.rz.gms.connect.DBAck
import com.rz.gms.connect.DbSocketClient
import com.rz.gms.connect.DbSocketClientListener
import com.rz.gms.connect.DbSocketEvent
import com.rz.gms.connect.EventInterface
import com.rz.gms.connect.UserModel
import com.rz.gms.connect.bean.ClientDebugInfo
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.connect.bean.LoginArguments
import com.rz.gms.connect.bean.Options
import com.rz.gms.connect.bean.TavernSocket
import com.rz.gms.connect.config.ConfigReader
import com.rz.gms.constant.LoginStateConstant
import com.rz.gms.error.ErrorConstant
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.invite.InvitationManager
import com.rz.gms.invite.impl.InvitationManagerImpl
import com.rz.gms.invite.timer.Timers
import com.rz.gms.user.GMSAttribute
import com.rz.gms.user.GMSAttributeWithState
import com.rz.gms.utils.ByteBufferUtils
import com.rz.gms.utils.DBAckResultUtils
import com.rz.gms.utils.EmptyUtils
import com.rz.gms.utils.LogUtils
import com.rz.gms.utils.RegexMatches

import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Construction reads options?.envConfig?.apiServer, so a null options or envConfig hands null to
 * ConfigReader. The instance then holds a live DbSocketClient that already has this object's
 * listeners attached. gmsClientProxy is not set here and must be assigned by the caller before
 * login can reject a call or any state change arrives.
 */
class GMSClientImplLoginState(
    private var context: GMSSdkContext, private var appId: String, private var options: Options?,
    gmsClientListener: GMSClientListener
) : GMSClient(), LoginStateCallback {
    /**
     * Nullable on purpose: every notification goes through ?., so setting this to null silences
     * connection, message, status and attribute callbacks without any other change.
     */
    internal var gmsClientListener: GMSClientListener? = gmsClientListener
    /**
     * Push listeners are registered with EventInterface(TAG) and later removed by
     * removeEventListenerByTag(TAG). The value is the simple name of GMSClientImpl, not of this
     * class, and both sides must keep using the same string or release leaves handlers attached.
     */
    private val TAG = GMSClientImpl::class.java.simpleName
    internal val RECONNECT_TIME_INTERVAL: Long = 2000

    /**
     * Equals 32768. For text it is compared with String.length, which counts UTF-16 chars. For
     * binary it is compared with the buffer's limit in bytes, so the same number bounds two
     * different units.
     */
    private val SEND_TEXT_LIMIT = 32 * 1024// 单次消息长度(32K )
    /**
     * Equals 8192 and is compared with String.length of each attribute value. A single oversized
     * value rejects the whole call before anything is cached or sent.
     */
    private val ATTRIBUTE_LENGTH_LIMIT = 8 * 1024// 频道及本地属性单次设置长度(8K)
    /**
     * Despite its name it limits a count of user ids (512) in the peer attribute subscribe,
     * unsubscribe and get calls, not a length.
     */
    private val PEERS_ATTRIBUTE_LENGTH_LIMIT = 512// 订阅及获取ATTR 长度
    /**
     * Only used as the initial capacity of gmsChannelsList.
     */
    val MAX_CHANNELS: Int = 20
    /**
     * Receives updateState(true/false) from login rejection and from every branch of
     * onStateChange. Reading it before assignment throws UninitializedPropertyAccessException, so
     * the owner must set it right after construction.
     */
    lateinit var gmsClientProxy: GMSClientImpl
    // 用来保存已经打开的gmschannel
    var gmsChannelsList: ArrayList<GMSChannelImpl> = ArrayList(MAX_CHANNELS)

    /**
     * Guards the cached attribute and subscription state and the building and sending of requests.
     * Being a ReentrantLock lets resetUserAttributes hold it while calling setLocalUserAttributes,
     * which locks it again.
     */
    private val clientRwl = ReentrantLock()
    /**
     * Serialises DBAck replies and push handlers. Where a reply also touches cached state it takes
     * callBackRwl first and clientRwl inside, and new code that nests both should keep that order.
     */
    internal var callBackRwl = ReentrantLock()

    /**
     * 登陆 相关属性
     */

    private var loginArguments: LoginArguments? = null
    /**
     * Set true by a STATE_DISCONNECT state change and false on idle, on successful (re)login and
     * on login failure. While it is true, each request method returns its *_TIMEOUT error with
     * code -1 without touching the socket.
     */
    var accidentDisConnect = false

    /**
     * Key-to-attribute cache of what this user set locally. It is filled by set and addOrUpdate
     * before the server replies, trimmed by a successful delete reply, replayed by
     * resetUserAttributes after a reconnect, and cleared by logout and beKickedOff. It stays null
     * until the first write.
     */
    internal var localUserAttributesList: HashMap<String, GMSAttribute>? = null
    /**
     * Ids whose online status is subscribed. Each subscribe call replaces the whole content with
     * its argument, a successful unsubscribe removes ids, and resubscribePeersOnlineStatus replays
     * the set after a reconnect.
     */
    internal var subscribeOnlinePeersSet: HashSet<String>? = null
    /**
     * Same lifecycle as subscribeOnlinePeersSet, but for attribute-change subscriptions and
     * replayed by resubscribePeersAttrStatus.
     */
    internal var subscribeAttrPeersSet: HashSet<String>? = null

    /**
     * Assigned in init. login calls readConfigInfo on it before realLogin, and debugInfo reads
     * apiServer from it.
     */
    private lateinit var configReader: ConfigReader    // 用以获取 server 地址
    /**
     * Shared login-state model. The same instance goes to the socket client, to every channel and
     * to the invitation manager, so its isLogin/canLogin answers reflect the socket's view.
     */
    internal val userModelInfo: UserModel = UserModel()
    internal var dbSocketClient: DbSocketClient? = null
    /**
     * Must stay declared above the init block: Kotlin runs property initializers and init blocks
     * in textual order, so this value already exists when initDBSocket receives it.
     */
    var listener: DbSocketClientListener = GMSClientImplLoginStateListenerClosure(this)
    /**
     * Created on first access of GMSCallManager. It is cleared on logout, on kick-off and after a
     * successful reconnect.
     */
    internal var invitationManagerImpl: InvitationManagerImpl? = null
    /**
     * Last online status reported per user id, used to drop repeated pushes with an unchanged
     * status. It is created on the first status push and cleared by logout and beKickedOff.
     */
    internal var peersOnlineStatusChangeMap: MutableMap<String, Int>? = null
    /**
     * Result callback of the login in flight. onLoginSuccess or onLoginFailed fires it once and
     * nulls it, so later reconnect or failure states never reach an old login call.
     */
    private var loginCallback: ResultCallback<Void>? = null

    /**
     * Order matters here: the socket client is created and initialised with listener and
     * userModelInfo first, and only then does initSocketEvent register the login-state and push
     * listeners on it.
     */
    init {
        //创建服务端连接
        configReader = ConfigReader(context, appId, options?.envConfig?.apiServer)
        configReader.serverUrl
        // A new DbSocketClient per instance. release destroys it and nothing here recreates it, so
        // an instance is not reusable after release.
        dbSocketClient = DbSocketClient()
        dbSocketClient?.initDBSocket(listener, userModelInfo)
        //监听特定事件事件
        initSocketEvent()
    }

    /**
     * 有身份: 退出登录
     * 无身份: 释放存储
     */
    override fun release() {
        // Cleanup shared by both logout outcomes. It unregisters the listeners first so that
        // nothing reacts to events caused by the channel releases or by destroy, then releases
        // every channel, and destroys the socket last.
        val clearRequest = {
            clearSocketEvent()
            val channels = gmsChannelsList.toMutableList()
            channels.forEach {
                it.release()
            }
            dbSocketClient!!.destroy()
        }
        // Logout runs first to clear caches and disconnect when a session exists. Either result
        // then proceeds to the same cleanup.
        this.logout(object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                clearRequest()
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                // Logout fails when no login is active or starting. An explicit disconnect then
                // still closes the socket before destroy.
                dbSocketClient!!.disconnect()
                clearRequest()
            }
        })
    }

    //登陆调用 login
    override fun login(loginParams: LoginParams, result: ResultCallback<Void>) {
        // Recorded before validation, so debugInfo and renewToken see these arguments even when
        // the uid check below rejects the call.
        loginArguments = LoginArguments(loginParams.uid, loginParams.token, loginParams.timeStamp)
        //提前校验登录信息uid是否合法
        if (!RegexMatches.matches(
                RegexMatches.USERID_PATTERN,
                loginParams.uid
            )
        ) {
            val errorInfo = ErrorInfo(-1, "LOGIN_ERR_INVALID_ARGUMENT")
            result.onFailure(errorInfo)
            return
        }
        //已经在线中
        if (userModelInfo.isLogin()) {
            val errorInfo = ErrorInfo(
                CONNECTION_STATE_CONNECTED,
                "LOGIN_ERR_ALREADY_LOGIN"
            )
            result.onFailure(errorInfo)
            return
        }
        // The client's appId always overrides whatever appid the caller put into loginParams.
        loginParams.appid = appId
        // canLogin decides whether a new attempt may start. If so, listeners hear
        // CONNECTING/LOGINING before the config request, and a config failure then only reaches
        // result, with no further connection-state notification.
        if (userModelInfo.canLogin()) {
            // 正式开始进入登录状态
            gmsClientListener?.onConnectionStateChanged(
                CONNECTION_STATE_CONNECTING,
                CONNECTION_CHANGE_REASON_LOGINING
            )
            // The server config is fetched asynchronously, and realLogin runs only from its
            // success callback, so the socket never connects with stale config after a failed
            // read.
            configReader.readConfigInfo(object : ResultCallback<Void> {
                override fun onSuccess(responseInfo: Void?) {
                    realLogin(loginParams, result)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    result.onFailure(errorInfo)
                }
            })
        } else {
            // Any other state counts as a login already in progress. It reports updateState(false)
            // to the proxy and fails with LOGIN_ERR_LOGINING.
            gmsClientProxy.updateState(false)
            val errorInfo = ErrorInfo(
                CONNECTION_STATE_CONNECTING,
                "LOGIN_ERR_LOGINING"
            )
            result.onFailure(errorInfo)
        }

    }

    /**
     * Stores result as loginCallback and starts the socket connect under clientRwl. The outcome
     * arrives later through onStateChange, which completes loginCallback.
     */
    private fun realLogin(loginParams: LoginParams, result: ResultCallback<Void>) {
        clientRwl.withLock {
            // Assigned before the connect starts so that a state change raised during startConnect
            // already finds the callback. A second realLogin overwrites an unfinished one.
            loginCallback = result
            dbSocketClient?.prepareConnect(loginParams)
            dbSocketClient?.startConnect(loginParams.uid)
        }
    }

    override fun logout(result: ResultCallback<Void>) {
        clientRwl.withLock {

            // The caches are cleared before the state check, so even a logout that fails with
            // LOGOUT_ERR_USER_NOT_LOGGED_IN drops cached attributes, statuses and subscriptions.
            localUserAttributesList?.clear()
            peersOnlineStatusChangeMap?.clear()
            subscribeOnlinePeersSet?.clear()
            subscribeAttrPeersSet?.clear()

            //重置邀请状态
            invitationManagerImpl?.clear()
            // Also drops every runnable queued on the shared Timers singleton, which affects every
            // user of that singleton.
            Timers.getInstance().clearRunnable()
            //如果不是在登陆中或者已经登陆上，或者在手动登陆断线重连中
            if (!userModelInfo.isLoginStart() && !userModelInfo.isLogin() && !userModelInfo.isLoginDisconnect()) {
                result.onFailure(
                    ErrorInfo(
                        CONNECTION_CHANGE_REASON_LOGOUT,
                        "LOGOUT_ERR_USER_NOT_LOGGED_IN"
                    )
                )
            } else {
                // Disconnect comes before the DISCONNECTED/LOGOUT notification and before
                // result.onSuccess, so a listener reacting to either already sees a closed socket.
                loginArguments = null
                dbSocketClient!!.disconnect()
                gmsClientListener?.onConnectionStateChanged(
                    CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT
                )
                result.onSuccess(null)
            }
        }
    }

    /**
     * Local teardown after the server ends the session or rejects login. It disconnects and clears
     * the same caches as logout, but leaves notification to the caller.
     */
    private fun beKickedOff() {
        clientRwl.withLock {
            dbSocketClient!!.disconnect()
            localUserAttributesList?.clear()
            peersOnlineStatusChangeMap?.clear()
            subscribeOnlinePeersSet?.clear()
            subscribeAttrPeersSet?.clear()
            //重置邀请状态
            invitationManagerImpl?.clear()
        }
    }

    /**
     * An id failing CHANNEL_PATTERN only produces a log line and null. Callers must handle the
     * null return.
     */
    override fun createChannel(channelId: String, listener: GMSChannelListener): GMSChannel? {
        //不满足规则不创建
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            LogUtils.i(TAG, "CREATE_CHANNEL_ERR_INVALID_ARGUMENT")
            return null
        }
        val channel = clientRwl.withLock {
            for (gmsChannel in gmsChannelsList) {
                if (channelId == gmsChannel.getId()) {
                    // An existing channel with the same id is returned as is, and the new listener
                    // is ignored. The return exits withLock, whose finally block still releases
                    // clientRwl.
                    return gmsChannel
                }
            }
            // A new channel shares this client, the socket client and userModelInfo, and is
            // recorded in gmsChannelsList while still under the lock, so concurrent calls cannot
            // create two channels for one id.
            GMSChannelImpl(
                channelId,
                listener,
                this@GMSClientImplLoginState,
                dbSocketClient,
                userModelInfo
            ).also { gmsChannelsList.add(it) }
        }
        return channel
    }

    /**
     * 创建 GMSMessage 对象
     *
     * @param text 文本消息内容
     * @return GMSMessage
     */
    override fun createMessage(text: String): GMSMessage {
        return GMSMessage(text)
    }

    /**
     * 创建 GMSMessage 对象
     *
     * @param buffer 二进制消息内容
     * @return GMSMessage
     */
    override fun createMessage(buffer: ByteBuffer): GMSMessage {
        return GMSMessage(buffer = buffer)
    }

    /**
     * 创建 GMSMessage 对象
     *
     * @return GMSMessage
     */
    override fun createMessage(): GMSMessage {
        return GMSMessage()
    }

    /**
     * 向指定用户发送点对点消息
     *
     * @param peerId  接收消息的用户id
     * @param message 待发送的消息
     * @apiNote 调用该方法会收到 result 的回调，告知消息发送结果。
     * 如果发送成功，接收方会调用 [GMSClientListener] 中的 [GMSClientListener.onMessageReceived] 方法接收消息。
     *  如果消息发送失败，会有详细的错误码。
     */
    override fun sendMessageToPeer(
        peerId: String,
        message: GMSMessage,
        options: SendMessageOptions,
        resultCallback: ResultCallback<Void>
    ) {
        //网络断开情况判断
        if (accidentDisConnect) {
            // While the connection is marked as accidentally lost, the send fails with code -1
            // immediately instead of queueing.
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "PEER_MESSAGE_ERR_TIMEOUT"
                    )
                )
            return
        }
        //user id 校验
        if (EmptyUtils.isEmpty(peerId)) {
            // An empty peerId reports code -2, while an id that is not empty but fails
            // USERID_PATTERN reports -1 under the same reason string.
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "PEER_MESSAGE_ERR_INVALID_USERID"
                    )
                )
            return
        }
        //user id 校验
        if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, peerId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "PEER_MESSAGE_ERR_INVALID_USERID"
                    )
                )
            return
        }
        clientRwl.withLock {

            // The payload has the shape {targetUserId, option: {offline}, content: {text or
            // binary}} and is sent as DbSocketEvent.SEND_MESSAGE_TO_PEER.
            val attrsMap: MutableMap<String, Any?> = HashMap()
            //添加 peerId
            attrsMap["targetUserId"] = peerId
            // 界定长度: 已写入未 flip 的 buffer 在此 flip, 已可读的 (position 为 0) 原样发送
            val buffer1 = message.buffer
            // Example: 10 bytes put into a 64-byte buffer leave position 10 and limit 64. flip
            // sets limit 10 and position 0, so the checks below see 10 bytes. A buffer already at
            // position 0 keeps its limit. The flip also runs when text wins and the buffer is not
            // sent.
            if ((buffer1?.position() ?: 0) > 0) buffer1?.flip()

            //添加 消息内容
            val content: MutableMap<String, Any?> = HashMap()
            // A non-empty text takes priority, and the buffer is then ignored even when it holds
            // data.
            if (!EmptyUtils.isEmpty(message.text)) {//优先文本
                // Example: a text of 32769 chars fails with PEER_MESSAGE_ERR_OVERLIMIT while one
                // of exactly 32768 passes. Returning inside withLock still releases clientRwl.
                if ((message.text?.length ?: 0) > SEND_TEXT_LIMIT) {
                    resultCallback.onFailure(
                        ErrorInfo(
                            ErrorConstant.PEER_MESSAGE_ERR_OVERLIMIT,
                            ErrorConstant.PEER_MESSAGE_ERR_OVERLIMIT_MESSAGE
                        )
                    )
                    return
                }
                content["text"] = message.text ?: ""
            } else if (message.buffer != null && message.buffer!!.limit() > 0) {
                // The limit, not remaining(), is compared here. After the flip above these are
                // equal, but a caller-supplied buffer with a non-zero position and no written data
                // is judged by its full limit.
                if (message.buffer!!.limit() > SEND_TEXT_LIMIT) {
                    resultCallback.onFailure(
                        ErrorInfo(
                            ErrorConstant.PEER_MESSAGE_ERR_OVERLIMIT,
                            ErrorConstant.PEER_MESSAGE_ERR_OVERLIMIT_MESSAGE
                        )
                    )
                    return
                }
                // Copies the remaining bytes from a duplicate, so the caller's buffer position is
                // not consumed and the same message can be sent again.
                content["binary"] = ByteArray(message.buffer!!.remaining()).also { message.buffer!!.duplicate().get(it) }
            } else {
                // Reached when the text is empty and the buffer is null or has limit 0. The call
                // fails with the invalid-message code.
                resultCallback.onFailure(
                    ErrorInfo(
                        ErrorConstant.PEER_MESSAGE_ERR_INVALID_MESSAGE_CODE,
                        ErrorConstant.PEER_MESSAGE_ERR_INVALID_MESSAGE
                    )
                )
                return
            }

            //组装push option
            val optionsMap: MutableMap<String, Any?> = HashMap()
            // Carries SendMessageOptions.enableOfflineMessaging to the server as option.offline.
            optionsMap["offline"] = options.enableOfflineMessaging
            attrsMap["option"] = optionsMap
            //添加 消息内容
            attrsMap["content"] = content

            val json = JSONObject(attrsMap)
            // The reply is handled by the shared send-to-peer closure. If dbSocketClient is null
            // nothing is sent and resultCallback is never invoked.
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.SEND_MESSAGE_TO_PEER,
                json,
                GMSClientImplLoginStateSendMessageToPeerClosure(resultCallback)
            )
        }

    }

    /**
     * 批量设置频道属性
     *
     * @param channelId 频道id
     * @param list      属性的键值的集合
     * @param options   频道属性操作参数
     * @param resultCallback  设置频道属性的操作结果回调
     */
    override fun setChannelAttributes(
        channelId: String,
        list: List<GMSChannelAttribute>,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        // Every channel-attribute method starts with the same gate: code -1 while disconnected,
        // and code -2 for a channelId failing CHANNEL_PATTERN.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        //list 为空判断
        if (list.size == 0) {
            // An empty list is rejected with -2 rather than sent as an empty update.
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val attrsMap = HashMap<String, Any>()
            for (attribute in list) {
                // Each value is cast to String. Its length must not exceed ATTRIBUTE_LENGTH_LIMIT,
                // and the first oversized value fails the whole call with -3.
                val value = attribute.value as String
                //单个属性长度判断
                if (value.length > ATTRIBUTE_LENGTH_LIMIT) {
                    resultCallback
                        .onFailure(
                            ErrorInfo(
                                -3,
                                "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                            )
                        )
                    return
                }
                // Duplicate keys collapse with the last one winning: [a=1, a=2] sends {a: "2"}.
                attrsMap[attribute.key] = attribute.value
            }
            // The payload is {channelId, attributes: {key: value}, option: {notify}}, where notify
            // comes from ChannelAttributeOptions.
            val socketMap: MutableMap<String, Any> = HashMap()
            socketMap["channelId"] = channelId
            socketMap["attributes"] = attrsMap
            val optionsMap = HashMap<String, Any>()
            optionsMap["notify"] = options.notify
            socketMap["option"] = optionsMap
            val json = JSONObject(socketMap)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.SET_CHANNEL_ATTRIBUTES,
                json,
                GMSClientImplLoginStateSetChannelAttributesClosure(resultCallback)
            )
        }

    }

    /**
     * 新增或更新频道属性
     *
     * @param channelId 频道id
     * @param gmsChannelAttribute      单个属性的键值
     * @param options   频道属性操作参数
     * @param resultCallback  设置频道属性的操作结果回调
     */
    override fun addOrUpdateChannelAttributes(
        channelId: String,
        gmsChannelAttribute: GMSChannelAttribute,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        // Same gates as setChannelAttributes, but for a single attribute whose length is checked
        // before the lock is taken.
        if (accidentDisConnect) {
            resultCallback.onFailure(
                ErrorInfo(
                    -1,
                    "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                )
            )
            return
        }
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            resultCallback.onFailure(
                ErrorInfo(
                    -2,
                    "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                )
            )
            return
        }
        //单个属性长度判断
        if (gmsChannelAttribute.value.length > ATTRIBUTE_LENGTH_LIMIT) {
            resultCallback.onFailure(
                ErrorInfo(
                    -3,
                    "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                )
            )
            return
        }
        clientRwl.withLock {
            //构造 attr
            val attrsMap = HashMap<String, Any>()
            // One key per call. The server merges it into the channel attributes, unlike the batch
            // set, which sends the whole list.
            attrsMap[gmsChannelAttribute.key] = gmsChannelAttribute.value
            //构造添加的map
            val socketMap = HashMap<String, Any>()
            socketMap["channelId"] = channelId
            socketMap["attributes"] = attrsMap
            val optionsMap = HashMap<String, Any>()
            optionsMap["notify"] = options.notify
            socketMap["option"] = optionsMap
            //组装jsonObject
            val json = JSONObject(socketMap)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.ADD_OR_UPDATE_CHANNEL_ATTRIBUTES,
                json,
                GMSClientImplLoginStateAddOrUpdateChannelAttributesClosure(resultCallback)
            )
        }

    }

    /**
     * 删除指定 keys对应的频道属性
     *
     * @param channelId 频道id
     * @param attributeKeys      单个属性的键值的集合
     * @param options   频道属性操作参数
     * @param resultCallback  设置频道属性的操作结果回调
     */
    override fun deleteChannelAttributesByKeys(
        channelId: String,
        attributeKeys: List<String>,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        // Rejects with -1 while disconnected, -2 for a bad channel id and -2 for an empty key
        // list.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        if (attributeKeys.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val socketMap: MutableMap<String, Any> = HashMap()
            socketMap["channelId"] = channelId
            // Keys travel as a JSON array in list order, and duplicates are kept.
            val attributeKeysJSON = JSONArray(attributeKeys)
            socketMap["attributeKeys"] = attributeKeysJSON
            val optionsMap: MutableMap<String, Any> = HashMap()
            optionsMap["notify"] = options.notify
            socketMap["option"] = optionsMap
            val json = JSONObject(socketMap)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.DELETE_CHANNEL_ATTRIBUTES_BY_KEYS,
                json,
                GMSClientImplLoginStateDeleteChannelAttributesByKeysClosure(resultCallback)
            )

        }
    }

    /**
     * 清空指定 频道属性
     *
     * @param channelId 频道id
     * @param options   频道属性操作参数
     * @param resultCallback  设置频道属性的操作结果回调
     */
    override fun clearChannelAttributes(
        channelId: String,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    ) {
        // No attribute payload, only channelId and notify. The result is handled by the clear
        // closure.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val socketMap: MutableMap<String, Any> = HashMap()
            socketMap["channelId"] = channelId
            val optionsMap: MutableMap<String, Any> = HashMap()
            optionsMap["notify"] = options.notify
            socketMap["option"] = optionsMap
            val json = JSONObject(socketMap)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.CLEAR_CHANNEL_ATTRIBUTES,
                json,
                GMSClientImplLoginStateClearChannelAttributesClosure(resultCallback)
            )
        }
    }

    /**
     * 获取服务器中存储的所有属性的列表。
     *
     * @param channelId            频道id
     * @param resultCallback 属性键值的列表
     */
    override fun getChannelAttributes(
        channelId: String,
        resultCallback: ResultCallback<List<GMSChannelAttribute>>
    ) {
        // Requests every attribute of a channel. The reply handler below turns the attributes
        // object into a list.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }

        clientRwl.withLock {
            val json = JSONObject()
            json.put("channelId", channelId)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.GET_CHANNEL_ATTRIBUTES,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            // A non-null first element of the ack carries an error, which
                            // checkResponseError reports to resultCallback. On success the payload
                            // is in response[1].
                            if (response[0] != null) {
                                DBAckResultUtils.checkResponseError(
                                    response, "", resultCallback
                                )
                                return
                            }
                            // response[1] is expected to be a JSONObject whenever no error was
                            // reported.
                            val ob = response[1] as JSONObject
                            val attrObj = ob.optJSONObject("attributes")
                            val keys = attrObj?.keys()
                            keys?.let {
                                // Copying into a LinkedHashMap keeps the key order of the JSON
                                // object's iterator, and the list is built in that order.
                                val attrMap = LinkedHashMap<String, String>()
                                while (it.hasNext()) {
                                    val next = it.next()
                                    val string = attrObj.getString(next)
                                    attrMap[next] = string
                                }
                                var channelAttribute: GMSChannelAttribute? = null
                                val list = ArrayList<GMSChannelAttribute?>()
                                for ((key, value) in attrMap) {
                                    channelAttribute = GMSChannelAttribute(key, value)
                                    list.add(channelAttribute)
                                }
                                resultCallback.onSuccess(list as List<GMSChannelAttribute>)
                            } ?: let {
                                // A missing or non-object attributes field yields an empty list
                                // rather than a failure.
                                resultCallback.onSuccess(ArrayList())
                            }
                        }
                    }
                })
        }

    }

    /**
     * 通过属性键批量查询频道属性
     *
     * @param channelId
     * @param attributeKeys
     * @param resultCallback
     */
    override fun getChannelAttributesByKeys(
        channelId: String, attributeKeys: List<String>,
        resultCallback: ResultCallback<List<GMSChannelAttribute>>
    ) {
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (!RegexMatches.matches(RegexMatches.CHANNEL_PATTERN, channelId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }

        if (attributeKeys.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }

        // Same channel and key-list checks as the delete call, except that an empty key list
        // reports code -3 here.
        clientRwl.withLock {
            val json = JSONObject()
            json.put("channelId", channelId)
            val attributeKeysJSON = JSONArray(attributeKeys)
            json.put("attributeKeys", attributeKeysJSON)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.GET_CHANNEL_ATTRIBUTES_BY_KEYS,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            if (response[0] != null) {
                                DBAckResultUtils.checkResponseError(
                                    response,
                                    "",
                                    resultCallback
                                )
                                return
                            }
                            val list = ArrayList<GMSChannelAttribute?>()
                            val ob = response[1] as JSONObject
                            var statusObj: JSONObject?
                            if (!ob.has("attributes")) {
                                // A reply without attributes succeeds with an empty list.
                                resultCallback.onSuccess(list as List<GMSChannelAttribute>)
                                return
                            }
                            statusObj = ob.optJSONObject("attributes")
                            ob.optJSONObject("metaInfo")
                            val keys = statusObj?.keys()
                            keys?.let {
                                val attrMap = LinkedHashMap<String, String>()
                                while (it.hasNext()) {
                                    val next = it.next()
                                    val string: String = statusObj!!.getString(next)
                                    attrMap[next] = string
                                }
                                var channelAttribute: GMSChannelAttribute? = null
                                for ((key, value) in attrMap) {
                                    channelAttribute = GMSChannelAttribute(key, value)
                                    list.add(channelAttribute)
                                }
                                resultCallback.onSuccess(list as List<GMSChannelAttribute>)
                            } ?: let {
                                resultCallback.onSuccess(list as List<GMSChannelAttribute>)
                            }
                        }
                    }
                })
        }


    }

    /**
     * 批量查询频道人数
     *
     * @param channelIds     频道id列表
     * @param resultCallback 频道对应的人数集合
     */
    override fun getChannelMemberCount(
        channelIds: List<String>,
        resultCallback: ResultCallback<Map<String, Int>>
    ) {
        // Fails with -1 while disconnected, and with -3 for an empty list or for any id that fails
        // CHANNEL_PATTERN.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "GET_CHANNEL_MEMBER_COUNT_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (channelIds.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "GET_CHANNEL_MEMBER_COUNT_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        } else {
            for (channelId in channelIds) {
                if (!RegexMatches.matches(
                        RegexMatches.CHANNEL_PATTERN,
                        channelId
                    )
                ) {
                    resultCallback
                        .onFailure(
                            ErrorInfo(
                                -3,
                                "GET_CHANNEL_MEMBER_COUNT_ERR_INVALID_ARGUMENT"
                            )
                        )
                    return
                }

            }

        }
        clientRwl.withLock {
            val CHANEL_LIMITS = 32
            // At most 32 ids per request: a list of 33 fails with
            // GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT and sends nothing.
            if (channelIds.size > CHANEL_LIMITS) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            ErrorConstant.GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT_CODE,
                            ErrorConstant.GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT
                        )
                    )
                return
            }
            for (channelId in channelIds) {
                if (!RegexMatches.matches(
                        RegexMatches.CHANNEL_PATTERN,
                        channelId
                    )
                ) {
                    resultCallback
                        .onFailure(
                            ErrorInfo(
                                ErrorConstant.PARAMS_NOT_MATCH_CODE,
                                ErrorConstant.PARAMS_NOT_MATCH_REASON
                            )
                        )
                    return
                }
            }
            val attrsMap = HashMap<String, Any>()
            attrsMap["channelIds"] = channelIds
            val obj = JSONObject(attrsMap)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.GET_CHANNEL_MEMBER_COUNT,
                obj,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            // checkResponseError returns true when it has already reported an
                            // error to resultCallback, so the handler returns without a second
                            // callback.
                            val channelCount = DBAckResultUtils.checkResponseError(
                                response,
                                ErrorInfoMap.TYPE_GetChannelMemberCountError,
                                resultCallback
                            )
                            if (channelCount) return
                            val map = LinkedHashMap<String, Int>()
                            val ob = response[1] as JSONObject
                            // A reply without counts succeeds with an empty map. Ids missing from
                            // counts are simply absent from the result.
                            if (!ob.has("counts")) {
                                resultCallback.onSuccess(map)
                                return
                            }
                            val jb = ob.optJSONObject("counts")
                            val iterator = jb.keys()
                            while (iterator.hasNext()) {
                                val it1 = iterator.next()
                                // optInt yields 0 when a count is not numeric, so a malformed
                                // entry shows up as an empty channel rather than an error.
                                map[it1] = jb.optInt(it1)
                            }
                            resultCallback.onSuccess(map)
                        }
                    }
                })
        }


    }

    /**
     * :设置本地用户属性, 以批量的方式，一次可以对多个属性进行设置
     *
     * @param attrs          需要批量设置的用户属性的列表
     * @param resultCallback 设置用户属性接口的返回结果
     * @apiNote 该方法不可调用过于频繁，
     * 如果用户需要在很短时间内设置大量属性，应该将所有属性放在列表中，用户只需要调用一次该方法即可。
     * 不同用户在同一个频道设置的属性相同时，后更新的会覆盖之前更新的。
     */
    override fun setLocalUserAttributes(
        attrs: List<GMSAttribute>,
        resultCallback: ResultCallback<Void>
    ) {
        // The local-user attribute calls fail with -1 while disconnected, and with -3 for an empty
        // list or any value longer than 8192 chars.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        //属性集合判空
        if (attrs.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        //单个属性长度判断
        for (gmsAttribute in attrs) {
            if (gmsAttribute.value.length > ATTRIBUTE_LENGTH_LIMIT) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -3,
                            "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                        )
                    )
                return
            }
        }
        clientRwl.withLock {
            // The cache is created on first use and updated before the request is sent, so it
            // holds these values whatever the server later answers.
            if (localUserAttributesList == null) {
                localUserAttributesList = HashMap<String, GMSAttribute>()
            }
            for (gmsAttribute in attrs) {
                // Keys already in the cache are replaced. Other cached keys stay, even though the
                // request sends only this batch.
                localUserAttributesList?.put(gmsAttribute.key, gmsAttribute)
            }

            val attrsMap = HashMap<String, Any>()
            for (gmsAttribute in attrs) {
                attrsMap[gmsAttribute.key] = gmsAttribute.value
            }
            val socketMap: MutableMap<String, Any> = HashMap()
            socketMap["attributes"] = attrsMap
            val obj = JSONObject(socketMap)

            // The payload is {attributes: {key: value}}, sent as SET_LOCAL_USER_ATTRIBUTES. The
            // closure receives only resultCallback.
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.SET_LOCAL_USER_ATTRIBUTES,
                obj,
                GMSClientImplLoginStateSetLocalUserAttributesClosure(resultCallback)
            )
        }
    }

    /**
     * 新增或更新本地用户属性
     *
     * @param attrs          属性的键值的集合
     * @param resultCallback 设置用户属性接口的返回结果
     */
    override fun addOrUpdateLocalUserAttributes(
        attrs: List<GMSAttribute>,
        resultCallback: ResultCallback<Void>
    ) {
        // Same validation, caching and payload shape as setLocalUserAttributes. Only the event,
        // ADD_OR_UPDATE_LOCAL_USER_ATTRIBUTES, and the reply closure differ.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (attrs.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        //单个属性长度判断
        for (gmsAttribute in attrs) {
            if (gmsAttribute.value.length > ATTRIBUTE_LENGTH_LIMIT) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -3,
                            "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                        )
                    )
                return
            }
        }
        clientRwl.withLock {
            if (localUserAttributesList == null) {
                localUserAttributesList = HashMap<String, GMSAttribute>()
            }
            for (gmsAttribute in attrs) {
                localUserAttributesList?.put(gmsAttribute.key, gmsAttribute)
            }

            val attrsMap = HashMap<String, Any>()
            for (gmsAttribute in attrs) {
                attrsMap[gmsAttribute.key] = gmsAttribute.value
            }
            val socketMap: MutableMap<String, Any> = HashMap()
            socketMap["attributes"] = attrsMap
            val obj = JSONObject(socketMap)

            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.ADD_OR_UPDATE_LOCAL_USER_ATTRIBUTES,
                obj,
                GMSClientImplLoginStateAddOrUpdateLocalUserAttributesClosure(resultCallback)
            )

        }
    }

    /**
     * 删除指定 keys对应的本地用户属性
     *
     * @param attributeKeys   单个属性的键值的集合
     * @param resultCallback 操作结果回调
     */
    override fun deleteLocalUserAttributesByKeys(
        attributeKeys: List<String>,
        resultCallback: ResultCallback<Void>
    ) {
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        // An empty key list fails with -2. No user id is sent, because the operation targets the
        // logged-in user.
        if (attributeKeys.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val socketMap: MutableMap<String, Any> = HashMap()
            val attributeKeysJSON = JSONArray(attributeKeys)
            socketMap["attributeKeys"] = attributeKeysJSON
            val json = JSONObject(socketMap)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.DELETE_LOCAL_USER_ATTRIBUTES_BY_KEYS,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            // A false result means checkResponseError found no error, and only
                            // then is the local cache trimmed.
                            val result = DBAckResultUtils.checkResponseError(
                                response,
                                ErrorInfoMap.TYPE_deleteLocalUserAttributesByKeys,
                                resultCallback
                            )
                            if (!result) {
                                // The caller hears success before the cache is trimmed, so a
                                // callback that reads the cache synchronously still sees the
                                // deleted keys.
                                resultCallback.onSuccess(null)
                                // Lock order callBackRwl then clientRwl. Code that takes the two
                                // locks in the reverse order would risk a deadlock with this
                                // handler.
                                clientRwl.withLock {
                                    if (localUserAttributesList == null) {
                                        localUserAttributesList = HashMap<String, GMSAttribute>()
                                    }
                                    val iterator: MutableIterator<Map.Entry<String, GMSAttribute>> =
                                        localUserAttributesList?.entries?.iterator() ?: return
                                    // Each cached entry whose key appears in attributeKeys is
                                    // removed, and the labelled continue moves straight to the
                                    // next entry. Example: cache {a, b, c} and keys [b, x] leave
                                    // {a, c}.
                                    lab@ while (iterator.hasNext()) {
                                        val entry = iterator.next()
                                        val deleteKey = entry.key
                                        for (it1 in attributeKeys) {
                                            if (deleteKey == it1) {
                                                iterator.remove()
                                                continue@lab
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                })

        }
    }


    /**
     * 清空本地用户属性
     *
     * @param resultCallback 操作结果回调
     */
    override fun clearLocalUserAttributes(resultCallback: ResultCallback<Void>) {
        // Only a disconnected state is rejected. The request body is an empty JSON object, and the
        // reply goes to the clear closure.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val json = JSONObject()
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.CLEAR_LOCALUSER_ATTRIBUTES,
                json,
                GMSClientImplLoginStateClearLocalUserAttributesClosure(resultCallback)
            )
        }
    }

    /**
     * 获取指定用户所有的属性。
     *
     * @param userId         用户id
     * @param resultCallback 属性键值的列表
     */
    override fun getUserAttributes(
        userId: String,
        resultCallback: ResultCallback<List<GMSAttribute>>
    ) {
        // The target user id must match USERID_PATTERN, otherwise the call fails with -2.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, userId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val json = JSONObject()
            json.put("userId", userId)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.GET_USER_ATTRIBUTES,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            val result = DBAckResultUtils.checkResponseError(
                                response,
                                ErrorInfoMap.TYPE_getUserAttributes,
                                resultCallback
                            )
                            // True means the error was already delivered, so no success follows.
                            if (result) return
                            val list = ArrayList<GMSAttribute?>()
                            val ob = response[1] as JSONObject
                            if (!ob.has("attributes")) {
                                resultCallback.onSuccess(list as List<GMSAttribute>)
                                return
                            }
                            val statusObj = ob.optJSONObject("attributes")
                            // A null key iterator ends with an empty list instead of a failure.
                            val keys: Iterator<String> = statusObj.keys() ?: let {
                                resultCallback.onSuccess(list as List<GMSAttribute>)
                                return
                            }
                            // The values are read with getString and collected in reply order
                            // before being wrapped as GMSAttribute.
                            val attrMap = LinkedHashMap<String, String>()
                            while (keys.hasNext()) {
                                val next = keys.next()
                                val string = statusObj.getString(next)
                                attrMap[next] = string
                            }
                            var channelAttribute: GMSAttribute? = null
                            for ((key, value) in attrMap) {
                                channelAttribute = GMSAttribute(key, value)
                                list.add(channelAttribute)
                            }
                            resultCallback.onSuccess(list as List<GMSAttribute>)
                        }
                    }
                })
        }
    }

    /**
     * 通过属性键批量查询用户属性
     *
     * @param userId         用户ID
     * @param attributeKeys  属性键值集合
     * @param resultCallback GMSAttribute集合
     */
    override fun getUserAttributesByKeys(
        userId: String, attributeKeys: List<String>,
        resultCallback: ResultCallback<List<GMSAttribute>>
    ) {
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "ATTRIBUTE_OPERATION_ERR_TIMEOUT"
                    )
                )
            return
        }
        // Fails with -2 for a bad user id and -3 for an empty key list. The payload carries both
        // userId and attributeKeys.
        if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, userId)) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        if (attributeKeys.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        }
        clientRwl.withLock {
            val socketMap: MutableMap<String, Any> = HashMap()
            val attributeKeysJSON = JSONArray(attributeKeys)
            socketMap["attributeKeys"] = attributeKeysJSON
            socketMap["userId"] = userId
            val json = JSONObject(socketMap)
            dbSocketClient?.sendSocketMsg(DbSocketEvent.GET_USER_ATTRIBUTES_BY_KEYS,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {

                            val result = DBAckResultUtils.checkResponseError(
                                response,
                                ErrorInfoMap.TYPE_getUserAttributesByKeys,
                                resultCallback
                            )
                            if (result) return

                            val ob = response[1] as JSONObject
                            val list = ArrayList<GMSAttribute>()
                            // A reply without attributes yields an empty list. Keys that the
                            // server does not return are simply absent.
                            if (!ob.has("attributes")) {
                                resultCallback.onSuccess(list)
                                return
                            }
                            val statusObj = ob.optJSONObject("attributes")
                            val keys = if (statusObj != null) statusObj.keys() else null
                            keys?.let {
                                val attrMap = LinkedHashMap<String, String>()
                                while (it.hasNext()) {
                                    val next = it.next()
                                    val string = statusObj.getString(next)
                                    attrMap[next] = string
                                }
                                var channelAttribute: GMSAttribute? = null
                                for ((key, value) in attrMap) {
                                    channelAttribute = GMSAttribute(key, value)
                                    list.add(channelAttribute)
                                }
                                resultCallback.onSuccess(list)
                            } ?: let {
                                resultCallback.onSuccess(list)
                            }
                        }
                    }
                })
        }

    }

    /**
     * 按订阅类型查询用户
     *
     * @param state          订阅选项
     * @param resultCallback 用户列表
     */
    override fun queryPeersBySubscriptionOption(
        state: Int,
        resultCallback: ResultCallback<Set<String>>
    ) {
        // Only the disconnected state is checked. state is sent unvalidated as the option number.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_TIMEOUT"
                    )
                )
            return
        }
        clientRwl.withLock {

            val json = JSONObject()
            json.put("option", state)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.QUERY_PEERS_BY_SUBSCRTPTION_OPTION,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            if (response[0] != null) {
                                DBAckResultUtils.checkResponseError(
                                    response,
                                    "",
                                    resultCallback
                                )
                                return
                            }
                            val userIds = HashSet<String?>()
                            val ob = response[1] as JSONObject
                            val userIdsArr: JSONArray

                            // A reply without userIds succeeds with an empty set.
                            if (!ob.has("userIds")) {
                                resultCallback.onSuccess(userIds as Set<String>)
                                return
                            }
                            userIdsArr = ob.optJSONArray("userIds")
                            val length = userIdsArr.length()
                            for (i in 0 until length) {
                                // optString turns non-string entries into their string form, and
                                // duplicates collapse in the HashSet.
                                userIds.add(userIdsArr.optString(i))
                            }
                            resultCallback.onSuccess(userIds as Set<String>)
                        }
                    }
                })
        }

    }

    /**
     * 批量获取用户在线状态
     *
     * @param userIds        用户列表
     * @param resultCallback 返回所有指定用户ID的在线状态
     */
    override fun queryPeersOnlineStatus(
        userIds: Set<String>,
        resultCallback: ResultCallback<Map<String, Boolean>>
    ) {
        //网络断开情况判断
        if (accidentDisConnect) {
            // Fails with -1 while disconnected, and with -3 for an empty set or any id failing
            // USERID_PATTERN.
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "QUERY_PEERS_ONLINE_STATUS_ERR_TIMEOUT"
                    )
                )
            return
        }

        //用户id参数校验
        if (userIds.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "QUERY_PEERS_ONLINE_STATUS_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        } else {
            for (userId in userIds) {
                if (!RegexMatches.matches(
                        RegexMatches.USERID_PATTERN,
                        userId
                    )
                ) {
                    resultCallback
                        .onFailure(
                            ErrorInfo(
                                -3,
                                "QUERY_PEERS_ONLINE_STATUS_ERR_INVALID_ARGUMENT"
                            )
                        )
                    return
                }
            }

        }
        clientRwl.withLock {

            // The set's iteration order decides the JSON array order. The server answers per id,
            // so the order does not affect the result map.
            val userIdList = JSONArray(userIds)

            val json = JSONObject()
            json.put("userIds", userIdList)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.QUERY_PEERS_ONLINE_STATUS,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            if (response[0] != null) {
                                DBAckResultUtils.checkResponseError(
                                    response, "", resultCallback
                                )
                                return
                            }
                            var statusObj: JSONObject
                            val ob = response[1] as JSONObject
                            val map = LinkedHashMap<String, Boolean>()
                            // Without a status object the call still succeeds, with an empty map.
                            // Each value present is read with getBoolean.
                            if (ob.has("status")) {
                                statusObj = ob.getJSONObject("status")
                                val iterator = statusObj.keys()
                                while (iterator.hasNext()) {
                                    val it1 = iterator.next()
                                    map[it1] = statusObj.getBoolean(it1)
                                }
                            }
                            resultCallback.onSuccess(map)
                        }
                    }
                })
        }

    }

    /**
     * 订阅指定用户在线状态
     *
     * @param userIds        用户非重复用户的集合
     * @param resultCallback 向用户反馈是否订阅成功的回调
     */
    override fun subscribePeersOnlineStatus(
        userIds: Set<String>,
        resultCallback: ResultCallback<Void>
    ) {
        // The disconnected gate here reports QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_TIMEOUT.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR_TIMEOUT"
                    )
                )
            return
        }

        if (userIds.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "SUBSCRIPTION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        } else {
            // Between 1 and 512 ids are accepted: 513 ids fail with -2
            // (SUBSCRIPTION_ERR_OVER_LIMIT), and an empty set fails with -3.
            val SIZE_LIMIT = 512
            if (userIds.size > SIZE_LIMIT) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -2,
                            "SUBSCRIPTION_ERR_OVER_LIMIT"
                        )
                    )
                return
            }
            for (userId in userIds) {
                if (!RegexMatches.matches(
                        RegexMatches.USERID_PATTERN,
                        userId
                    )
                ) {
                    resultCallback.onFailure(
                        ErrorInfo(
                            -3,
                            "SUBSCRIPTION_ERR_INVALID_ARGUMENT"
                        )
                    )
                    return
                }
            }
        }
        clientRwl.withLock {

            //缓存订阅情况
            if (subscribeOnlinePeersSet == null) {
                subscribeOnlinePeersSet = HashSet<String>()
            }
            // The cache is replaced, not extended, and this happens before the server answers. A
            // later subscribe for {b} after {a, b} leaves only {b} to replay after a reconnect.
            subscribeOnlinePeersSet?.let {
                it.clear()
                it.addAll(userIds)
            }
            val userIdList = JSONArray(userIds)
            val json = JSONObject()
            json.put("userIds", userIdList)
            // The reply closure gets only resultCallback. The cache keeps the new set even if the
            // server rejects the request.
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.SUBSCRIBE_PEERS_ONLINE_STATUS,
                json,
                GMSClientImplLoginStateSubscribePeersOnlineStatusClosure(resultCallback)
            )
        }
    }

    /**
     * 取消订阅指定用户在线状态
     *
     * @param userIds        用户非重复用户的集合
     * @param resultCallback 向用户反馈是否取消订阅成功的回调
     */
    override fun unsubscribePeersOnlineStatus(
        userIds: Set<String>,
        resultCallback: ResultCallback<Void>
    ) {
        // Only the disconnected, empty and pattern checks apply here. Unlike subscribe, there is
        // no 512-id limit.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "PEER_UNSUBSCRIPTION_STATUS_ERR_TIMEOUT"
                    )
                )
            return
        }
        //用户id参数校验
        if (userIds.size == 0) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "UNSUBSCRIPTION_ERR_INVALID_ARGUMENT"
                    )
                )
            return
        } else {
            for (userId in userIds) {
                if (!RegexMatches.matches(
                        RegexMatches.USERID_PATTERN,
                        userId
                    )
                ) {
                    resultCallback.onFailure(
                        ErrorInfo(
                            -3,
                            "UNSUBSCRIPTION_ERR_INVALID_ARGUMENT"
                        )
                    )
                    return
                }
            }
        }
        clientRwl.withLock {
            val userIdList = JSONArray(userIds)
            val json = JSONObject()
            json.put("userIds", userIdList)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.UN_SUBSCRIBE_PEERS_ONLINE_STATUS,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            // execVoidResult delivers the outcome to resultCallback and returns a
                            // status code. Only REQUEST_SUCCESS_RESPONSE_SUCCESS removes the ids
                            // from the cache.
                            val result = DBAckResultUtils.execVoidResult(response, resultCallback)
                            //删除相关订阅的set
                            if (result == DBAckResultUtils.REQUEST_SUCCESS_RESPONSE_SUCCESS) {
                                // Taken while callBackRwl is held, the same lock order as the
                                // delete-attributes reply.
                                clientRwl.withLock { subscribeOnlinePeersSet?.removeAll(userIds) }
                            }
                        }
                    }
                })
        }
    }

    /**
     * 获取消息邀请
     *
     * @return
     */
    override val GMSCallManager: InvitationManager? get() {
        // Double-checked creation: the outer check skips the lock once the manager exists, and the
        // inner check stops two threads from both creating one.
        if (invitationManagerImpl == null) {
            clientRwl.withLock {
                if (invitationManagerImpl == null) {
                    // The manager is attached to this client, the socket client and the shared
                    // userModelInfo before it is published to the field.
                    invitationManagerImpl = InvitationManagerImpl().also { it.attach(this, dbSocketClient, userModelInfo) }
                }
            }
        }
        return invitationManagerImpl
    }

    /**
     * 获取服务器sdk的相关ip信息
     *
     * @return 调试信息，包含：server, tavernServer, socketConnectID
     */
    override val debugInfo: ClientDebugInfo get() {
        // When logged out, placeholder values are returned: empty strings, a zero timestamp and
        // the SDK version, so callers never receive null.
        if (userModelInfo.isLogout()) {
            return ClientDebugInfo(
                BuildConfig.VERSION_NAME,
                TavernSocket("", "", ""), LoginArguments("", "", 0L)
            )
        }
        // Otherwise the live server addresses and connection id are reported. loginArguments can
        // be null here after logout or between attempts.
        return ClientDebugInfo(
            BuildConfig.VERSION_NAME,
            TavernSocket(
                configReader.apiServer,
                dbSocketClient!!.getTavernServer(),
                dbSocketClient!!.getSocketConnectID()
            ), loginArguments
        )
    }

    /**
     * 订阅指定用户属性变更
     *
     * @param userIds        用户非重复用户的集合
     * @param resultCallback 订阅或取消订阅用户的属性变更的操作结果回调
     * @apiNote 当被订阅的用户属性变更时，订阅用户将会收到通知 [GMSClientListener.onPeersUserAttributesChanged] 。
     */
    override fun subscribePeersUserAttributes(
        userIds: Set<String>,
        resultCallback: ResultCallback<Void>
    ) {

        // Fails with -1 while disconnected, -3 for an empty set or a bad id, and -2 when more than
        // 512 ids are passed.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "PEERS_SUBSCRIPTION_ATTRIBUTES_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (userIds.size == 0) {
            resultCallback.onFailure(
                ErrorInfo(
                    -3,
                    "PEERS_SUBSCRIPTION_ATTRIBUTES_ERR_INVALID_ARGUMENT"
                )
            )
            return
        }
        //数量上限判断
        if (userIds.size > PEERS_ATTRIBUTE_LENGTH_LIMIT) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "PEERS_SUBSCRIPTION_ATTRIBUTES_ERR_OVER_LIMIT"
                    )
                )
            return
        }

        //params check
        for (userId in userIds) {
            if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, userId)) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -3,
                            "PEERS_SUBSCRIPTION_ATTRIBUTES_ERR_INVALID_ARGUMENT"
                        )
                    )
                return
            }
        }
        clientRwl.withLock {

            //解决 a,b 订阅,然后重订B的情况
            //b 订阅的话,a上不报了,b还能收得到
            if (subscribeAttrPeersSet == null)
                subscribeAttrPeersSet = HashSet()
            // Like the online subscription, the cached set becomes exactly this call's ids, and it
            // is what resubscribePeersAttrStatus replays.
            subscribeAttrPeersSet?.let {
                it.clear()
                it.addAll(userIds)
            }
            val userIdList = JSONArray(userIds)
            val json = JSONObject()
            json.put("userIds", userIdList)

            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.SUBSCRIBE_PEERS_USER_ATTRIBUTES,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            // The outcome goes straight to resultCallback, mapped through
                            // TYPE_SubscribePeersAttrs, and the cache is not reverted on failure.
                            DBAckResultUtils.execVoidResult(
                                response,
                                resultCallback,
                                ErrorInfoMap.TYPE_SubscribePeersAttrs
                            )
                        }
                    }
                })
        }

    }

    /**
     * 取消订阅指定用户属性变更
     *
     * @param userIds        用户非重复用户的集合
     * @param resultCallback 订阅或取消订阅用户的属性变更的操作结果回调
     */
    override fun unSubscribePeersUserAttributes(
        userIds: Set<String>,
        resultCallback: ResultCallback<Void>
    ) {
        // Same gates as subscribePeersUserAttributes, but with the UNSUBSCRIPTION reason names.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "PEERS_UNSUBSCRIPTION_ATTRIBUTES_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (userIds.size == 0) {
            resultCallback.onFailure(
                ErrorInfo(
                    -3,
                    "PEERS_UNSUBSCRIPTION_ATTRIBUTES_ERR_INVALID_ARGUMENT"
                )
            )
            return
        }
        //数量上限判断
        if (userIds.size > PEERS_ATTRIBUTE_LENGTH_LIMIT) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "PEERS_UNSUBSCRIPTION_ATTRIBUTES_ERR_OVER_LIMIT"
                    )
                )
            return
        }

        //params check
        for (userId in userIds) {
            if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, userId)) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -3,
                            "PEERS_UNSUBSCRIPTION_ATTRIBUTES_ERR_INVALID_ARGUMENT"
                        )
                    )
                return
            }
        }
        clientRwl.withLock {
            val userIdList = JSONArray(userIds)
            val json = JSONObject()
            json.put("userIds", userIdList)

            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.UN_SUBSCRIBE_PEERS_USER_ATTRIBUTES,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            val result = DBAckResultUtils.execVoidResult(response, resultCallback)
                            //删除相关订阅的set
                            if (result == DBAckResultUtils.REQUEST_SUCCESS_RESPONSE_SUCCESS) {
                                // The ids leave the attribute cache only after a confirmed
                                // success, taking clientRwl inside callBackRwl.
                                clientRwl.withLock { subscribeAttrPeersSet?.removeAll(userIds) }
                            }
                        }
                    }
                })
        }

    }

    /**
     * 获取指定用户属性列表。
     *
     * @param userIds        用户非重复用户的集合 (用户id总数量 <= 512)
     * @param resultCallback 用户属性的回调
     */
    override fun getPeersUserAttributes(
        userIds: Set<String>,
        resultCallback: ResultCallback<Map<String, List<GMSAttribute>>>
    ) {
        // Fails with -1 while disconnected, -3 for an empty set or a bad id, and -2 above 512 ids.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "GET_PEERS_ATTRIBUTES_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (userIds.size == 0) {
            resultCallback.onFailure(
                ErrorInfo(
                    -3,
                    "GET_PEERS_ATTRIBUTES_ERR_INVALID_ARGUMENT"
                )
            )
            return
        }
        //数量上限判断
        if (userIds.size > PEERS_ATTRIBUTE_LENGTH_LIMIT) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "GET_PEERS_ATTRIBUTES_ERR_OVER_LIMIT"
                    )
                )
            return
        }

        //params check
        for (userId in userIds) {
            if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, userId)) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -3,
                            "GET_PEERS_ATTRIBUTES_ERR_INVALID_ARGUMENT"
                        )
                    )
                return
            }
        }
        clientRwl.withLock {
            val userIdList = JSONArray(userIds)
            val json = JSONObject()
            json.put("userIds", userIdList)

            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.GET_PEERS_USER_ATTRIBUTES,
                json,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            if (response[0] != null) {
                                DBAckResultUtils.checkResponseError(
                                    response,
                                    "",
                                    resultCallback
                                )
                                return
                            }
                            val ob = response[1] as JSONObject
                            // The reply maps each user id to an object with its own result code
                            // and attributes. A missing attributes field yields an empty map.
                            val users = ob.optJSONObject("attributes")
                            val keys = users?.keys()
                            val userAttributes =
                                LinkedHashMap<String, MutableList<GMSAttribute>>()
                            keys?.let {
                                while (keys.hasNext()) {
                                    val userId = keys.next()
                                    val singleUserAttributes = users.optJSONObject(userId)
                                    val attrsList = ArrayList<GMSAttribute>()
                                    singleUserAttributes?.let {
                                        // Only users whose result is 0 and who have an attributes
                                        // object are included. Users with any other result are
                                        // omitted instead of reported as failures.
                                        val result = singleUserAttributes.getInt("result")
                                        if (result == 0) {
                                            //获取成功
                                            val realAttrs =
                                                singleUserAttributes.optJSONObject("attributes")
                                            realAttrs?.let {
                                                val attrKeys = realAttrs.keys()
                                                while (attrKeys.hasNext()) {
                                                    val key = attrKeys.next()
                                                    val value = realAttrs.getString(key)
                                                    attrsList.add(GMSAttribute(key, value))
                                                }
                                                // A user is added even when their attributes object
                                                // is empty, so an empty list means success with no
                                                // attributes and an absent key means a per-user
                                                // failure.
                                                userAttributes[userId] = attrsList
                                            }
                                        }

                                    }
                                }
                            }
                            resultCallback.onSuccess(userAttributes)
                        }
                    }
                })
        }

    }

    /**
     * 按属性键获取指定用户属性列表。
     *
     * @param userIds        用户非重复用户的集合 (用户id总数量 <= 512)
     * @param keys           属性键集合
     * @param resultCallback 用户属性的回调
     */
    override fun getPeersUserAttributesByKeys(
        userIds: Set<String>,
        keys: Set<String>,
        resultCallback: ResultCallback<Map<String, List<GMSAttribute>>>
    ) {
        // An empty userIds or keys set fails with -3 before the count and pattern checks run.
        if (accidentDisConnect) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -1,
                        "GET_PEERS_ATTRIBUTES_BY_KEYS_ERR_TIMEOUT"
                    )
                )
            return
        }
        if (userIds.isEmpty() || keys.isEmpty()) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -3,
                        "GET_PEERS_ATTRIBUTES_BY_KEYS_INVALID_ARGUMENT"
                    )
                )
            return
        }
        //数量上限判断
        if (userIds.size > PEERS_ATTRIBUTE_LENGTH_LIMIT) {
            resultCallback
                .onFailure(
                    ErrorInfo(
                        -2,
                        "GET_PEERS_ATTRIBUTES_BY_KEYS_ERR_OVER_LIMIT"
                    )
                )
            return
        }

        //params check
        for (userId in userIds) {
            if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, userId)) {
                resultCallback
                    .onFailure(
                        ErrorInfo(
                            -3,
                            "GET_PEERS_ATTRIBUTES_BY_KEYS_ERR_INVALID_ARGUMENT"
                        )
                    )
                return
            }
        }
        clientRwl.withLock {
            val params = JSONObject()
            val userIdList = JSONArray(userIds)
            val attributeKeys = JSONArray(keys)
            params.put("userIds", userIdList)
            params.put("attributeKeys", attributeKeys)
            dbSocketClient?.sendSocketMsg(
                DbSocketEvent.GET_PEERS_USER_ATTRIBUTES_BY_KEYS,
                params,
                object : DBAck {
                    override fun call(vararg response: Any?) {
                        callBackRwl.withLock {
                            if (response[0] != null) {
                                DBAckResultUtils.checkResponseError(
                                    response,
                                    "",
                                    resultCallback
                                )
                                return
                            }
                            val ob = response[1] as JSONObject
                            val users = ob.optJSONObject("attributes")
                            // The per-user parsing matches getPeersUserAttributes: only entries
                            // with result 0 and an attributes object end up in the map.
                            val keys = if (users != null) users.keys() else null
                            val userAttributes =
                                LinkedHashMap<String, MutableList<GMSAttribute>>()
                            keys?.let {
                                while (keys.hasNext()) {
                                    val userId = keys.next()
                                    val singleUserAttributes = users.optJSONObject(userId)
                                    val attrsList = ArrayList<GMSAttribute>()
                                    singleUserAttributes?.let {
                                        val result = singleUserAttributes.getInt("result")
                                        if (result == 0) {
                                            //获取成功
                                            val realAttrs =
                                                singleUserAttributes.optJSONObject("attributes")
                                            realAttrs?.let {
                                                val attrKeys = realAttrs.keys()
                                                while (attrKeys.hasNext()) {
                                                    val key = attrKeys.next()
                                                    val value = realAttrs.getString(key)
                                                    attrsList.add(GMSAttribute(key, value))
                                                }
                                                userAttributes[userId] = attrsList
                                            }
                                        }
                                    }
                                }
                            }
                            resultCallback.onSuccess(userAttributes)
                        }
                    }
                })
        }
    }

    /**
     * 初始化事件监听
     */
    private fun initSocketEvent() {

        // This object is registered as the LoginStateCallback, so every socket state change runs
        // onStateChange. clearSocketEvent removes it again.
        dbSocketClient?.registerLoginStateListener(this@GMSClientImplLoginState)
        //接收peer消息
        dbSocketClient?.registerEventListener(
            DbSocketEvent.MESSAGE_TO_PEER_RECEIVED,
            object : EventInterface(TAG) {
                // Receives one payload carrying a msgs array. Each element is delivered as its own
                // onMessageReceived call, in array order.
                override fun invoke(obj: Array<out Any?>) {
                    callBackRwl.withLock {
                        val jsonObject = obj[0] as JSONObject
                        LogUtils.i("MessageToPeerReceived", jsonObject)
                        if (jsonObject == null) return
                        var ob: JSONObject?
                        var jsonArray = jsonObject.optJSONArray("msgs") ?: return
                        val size = jsonArray.length()
                        if (size <= 0) return
                        for (i in 0 until size) {
                            ob = jsonArray.getJSONObject(i)
                            if (null == ob) continue
                            val fromUserId = ob.optString("fromUserId")
                            val contentObj = ob.optJSONObject("content")
                            val serverTime = ob.optLong("serverReceivedTs")
                            val option = ob.optJSONObject("option")
                            // isOffline stays null when option is absent and then becomes false in
                            // the delivered message.
                            val isOffline = option?.optBoolean("offline")
                            var buffer: ByteBuffer? = null
                            val msgTxt = contentObj?.optString("text")
                            // Binary content is used only when the value is already a ByteArray.
                            // Otherwise the message carries a null buffer and just the text, which
                            // defaults to "".
                            val msgBinary = contentObj?.opt("binary") as? ByteArray
                            msgBinary?.let {
                                // The buffer is sized to the payload and flipped after put, so the
                                // receiver gets position 0 and limit equal to the byte count.
                                // Example: 5 bytes give position 0 and limit 5.
                                buffer =
                                    ByteBufferUtils.getFixSizeByteBuffer(msgBinary.size)
                                buffer!!.put(msgBinary)
                                //界定长度
                                buffer!!.flip()
                            }
                            gmsClientListener?.onMessageReceived(
                                GMSMessage(
                                    text = msgTxt ?: "",
                                    serverReceivedTs = serverTime,
                                    isOfflineMessage = isOffline ?: false,
                                    buffer = buffer
                                ), fromUserId!!
                            )

                        }

                    }
                }


            })

        //在线状态改变
        dbSocketClient?.registerEventListener(
            DbSocketEvent.PEERS_ONLINE_STATUS_CHANGED,
            object : EventInterface(TAG) {
                // Only changed statuses are forwarded, and a push in which every status is
                // unchanged produces no callback.
                override fun invoke(obj: Array<out Any?>) {
                    callBackRwl.withLock {
                        val ob = obj[0] as JSONObject
                        if (ob.has("status")) {

                            // Created here because checkContainsPeersOnlineStatusChange
                            // dereferences the map with !!, so it must exist before the first
                            // check.
                            if (peersOnlineStatusChangeMap == null) {
                                peersOnlineStatusChangeMap = LinkedHashMap<String, Int>()
                            }

                            val map = LinkedHashMap<String, Int>()
                            val statusObj = ob.optJSONObject("status")
                            statusObj?.let {
                                val keys = statusObj.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val value = statusObj.getInt(key)
                                    //key:value 判断重复
                                    if (!checkContainsPeersOnlineStatusChange(key, value)) {
                                        // Example: stored {u1: 1} and push {u1: 1, u2: 0} forward
                                        // only {u2: 0}. Afterwards the stored map is {u1: 1, u2:
                                        // 0}.
                                        map[key] = value
                                        peersOnlineStatusChangeMap!![key] = value
                                    }

                                }
                                if (map.isNotEmpty()) {
                                    gmsClientListener?.onPeersOnlineStatusChanged(map)
                                    LogUtils.i("peers_online_status_changed", map)
                                }
                            }
                        }
                    }
                }
            })
        //用户 属性 变化
        dbSocketClient?.registerEventListener(
            DbSocketEvent.PEERS_ATTRIBUTES_CHANGED, object : EventInterface(TAG) {
                // Each user entry is an object whose first key holds the attribute map, and the
                // remaining keys of that user object are ignored.
                override fun invoke(obj: Array<out Any?>) {
                    callBackRwl.withLock {
                        val ob = obj[0] as JSONObject
                        if (ob.has("attributes")) {
                            val userAttributes =
                                LinkedHashMap<String, MutableList<GMSAttributeWithState>>()
                            val users = ob.optJSONObject("attributes")
                            users?.let {
                                val userIds = users.keys()
                                while (userIds.hasNext()) {
                                    val userId = userIds.next()
                                    val singleUserAttribute = users.optJSONObject(userId)
                                    //meta data 不需要
                                    val userAttrs =
                                        singleUserAttribute.keys().next().toString()
                                    // optJSONObject returns null when the first key's value is not
                                    // an object, and that user then gets no entry in the result.
                                    val attrObj = singleUserAttribute.optJSONObject(userAttrs)
                                    val attrsList = ArrayList<GMSAttributeWithState>()
                                    attrObj?.let {
                                        val keys = attrObj.keys()
                                        while (keys.hasNext()) {
                                            val key = keys.next()
                                            val value = attrObj.getString(key)
                                            // A value equal to this marker string is reported with
                                            // an empty value and the third constructor argument
                                            // true. Any other value is passed through unchanged.
                                            if (value == "!!&@#DELETED#@&!!") {
                                                attrsList.add(
                                                    GMSAttributeWithState(
                                                        key, "", true
                                                    )
                                                )
                                            } else {
                                                attrsList.add(
                                                    GMSAttributeWithState(
                                                        key,
                                                        value
                                                    )
                                                )
                                            }

                                        }
                                        userAttributes[userId] = attrsList
                                    }
                                }
                                // Listeners are only called when at least one user produced an
                                // attribute object.
                                if (userAttributes.isNotEmpty()) {
                                    gmsClientListener?.onPeersUserAttributesChanged(
                                        userAttributes
                                    )
                                    LogUtils.i(
                                        "peers_attributes_changed",
                                        userAttributes
                                    )
                                }
                            }
                        }
                    }
                }


            })

    }

    /**
     * 根据dbsocketclient 里面的eventntag 进行remove eventlistener
     */
    private fun clearSocketEvent() {
        // Undoes both registrations made by initSocketEvent: the login-state callback and every
        // event listener tagged with TAG.
        dbSocketClient!!.unRegisterLoginStateListener(this@GMSClientImplLoginState)
        dbSocketClient!!.removeEventListenerByTag(TAG)
    }

    /**
     * 检查在线状态是否与已记录的相同
     * @param userId:String 用户ID
     * @param status:Int  在线状态
     * @return true: 状态未变化 false: 状态有变化
     */
    private fun checkContainsPeersOnlineStatusChange(userId:String, status:Int):Boolean{
        // Returns true only when the user already has a stored, non-null status equal to the new
        // one. Example: stored {u1: 1} gives true for (u1, 1), false for (u1, 0), and false for
        // (u2, 1) because u2 is absent.
        if(!peersOnlineStatusChangeMap!!.containsKey(userId)){
            //不包含直接返回
            return false
        }else{
            if(peersOnlineStatusChangeMap!![userId] != null){
                val statusMap = peersOnlineStatusChangeMap!![userId]
                if(statusMap == null || statusMap != status){
                    return false
                }
            }
        }
        return if(peersOnlineStatusChangeMap!![userId] != null){
            true
        }else{
            false
        };
    }

    /**
     *
     * 查看监听回调
     */
    override fun onStateChange(state: Int, info: String) {


        /**
         * 1.返回初始化连接板
         */
        if (state == LoginStateCallback.STATE_IDEL) {
            // STATE_IDEL resets the disconnect flag and tells the proxy the client is idle. No
            // listener is notified.
            accidentDisConnect = false
            gmsClientProxy.updateState(false)
            return
        } /**
         * 2.登录成功,重连成功
         */
        else if (state != LoginStateCallback.STATE_IDEL && (state and LoginStateConstant.STATE_CONSTANT) <= LoginStateCallback.STATE_RECONNECT_SUCCESS) {
            // Any masked state up to STATE_RECONNECT_SUCCESS counts as connected. The idle case is
            // excluded first because it would also pass the masked comparison.
            gmsClientProxy.updateState(true)
            accidentDisConnect = false

            LogUtils.i(LogUtils.LOG_TYPE_SERVER_EVENT_LOGIN, "login success:$state")
            gmsClientListener?.onConnectionStateChanged(
                CONNECTION_STATE_CONNECTED,
                CONNECTION_CHANGE_REASON_LOGIN_SUCCESS
            )

            // A first login completes the pending login callback. Any other connected state is a
            // reconnect, which restores cached state instead.
            if ((state and LoginStateConstant.STATE_CONSTANT) == LoginStateCallback.STATE_LOGINED) {
                onLoginSuccess()
            } else {
                // Replays the local attribute cache and both subscription sets, then clears
                // invitation state.
                resetUserAttributes()
                resubscribePeersOnlineStatus()
                resubscribePeersAttrStatus()
                //1.重置邀请状态
                invitationManagerImpl?.clear()
            }
        } /**
         * 3.断开监听
         */
        else if ((state and LoginStateConstant.STATE_CONSTANT) == LoginStateCallback.STATE_DISCONNECT) {
            // accidentDisConnect is raised before dealDisconnectError runs, so requests made from
            // listener callbacks fail fast.
            LogUtils.e(LogUtils.LOG_TYPE_SERVER_EVENT_LOGIN, info, "state:$state")
            accidentDisConnect = true
            gmsClientProxy.updateState(true)
            dealDisconnectError(info)
        } /**
         * 4.login 失败
         */
        else if ((state and LoginStateConstant.STATE_CONSTANT) == LoginStateCallback.STATE_LOGIN_Failed) {
            // A failed login tears down the session, reports LOGIN_TIMEOUT when info is "timeout"
            // and LOGIN_FAILURE otherwise, then fails the pending login with code -2.
            LogUtils.e(LogUtils.LOG_TYPE_SERVER_EVENT_LOGIN, info, " --state:$state")
            accidentDisConnect = false
            beKickedOff()
            gmsClientProxy.updateState(false)
            gmsClientListener?.onConnectionStateChanged(
                CONNECTION_STATE_DISCONNECTED,
                if (info == "timeout") CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT else CONNECTION_CHANGE_REASON_LOGIN_FAILURE
            )
            onLoginFailed(ErrorInfo(-2, if (info == "timeout") "LOGIN_ERR_TIMEOUT" else info))
        }
    }


    /**
     * loginCallback is cleared after use, so only the first matching state change reaches the
     * caller's result.
     */
    private fun onLoginSuccess() {
        loginCallback?.onSuccess(null)
        loginCallback = null
    }

    /**
     * Also reached from dealDisconnectError for token and app-forbidden errors. Without a pending
     * login it does nothing.
     */
    private fun onLoginFailed(errorInfo: ErrorInfo) {
        loginCallback?.onFailure(errorInfo)
        loginCallback = null
    }

    /**
     * 自动订阅在线用户
     */
    internal fun resubscribePeersOnlineStatus() {
        // Only a non-empty cache is replayed. The replay goes through the public subscribe call,
        // so the disconnect and validation checks apply again.
        subscribeOnlinePeersSet?.let {
            if (it.size > 0) {
                //独立出来,set可能并发修改
                val ids = HashSet<String>()
                ids.addAll(it)
                subscribePeersOnlineStatus(ids, GMSClientImplLoginStateResubscribePeersOnlineStatusClosure(this))
            }
        }
    }

    /**
     * 订阅属性状态
     */
    internal fun resubscribePeersAttrStatus() {
        // Same replay for attribute subscriptions. The copy guards against the clear-then-addAll
        // in subscribePeersUserAttributes.
        subscribeAttrPeersSet?.let {
            if (it.size > 0) {
                val ids = HashSet<String>()
                ids.addAll(it)
                subscribePeersUserAttributes(ids, GMSClientImplLoginStateResubscribePeersAttrStatusClosure(this))
            }
        }
    }

    /**
     * 处理SDK异常
     *
     * @param info
     */
    private fun dealDisconnectError(info: String) {
        /** 8.被踢  **/
        if (isKickOff(info)) {
            // The info string is matched in a fixed order: kick-off, server disconnect, server
            // exit, session expiry, token errors, app forbidden. The first match returns, and any
            // other reason is treated as a network error that notifies DISCONNECTED/INTERRUPTED
            // and keeps the caches for the reconnect replay.
            beKickedOff()
            gmsClientListener?.onConnectionStateChanged(
                CONNECTION_STATE_DISCONNECTED,
                CONNECTION_CHANGE_REASON_REMOTE_LOGIN
            )
            return
        }

        /** 9.服务器断开Tavern **/
        if (isServerDisconnect(info)) {
            // The server dropping the connection is handled like a kick-off, with cleanup, but it
            // is reported with reason INTERRUPTED.
            beKickedOff()
            gmsClientListener?.onConnectionStateChanged(
                CONNECTION_STATE_DISCONNECTED,
                CONNECTION_CHANGE_REASON_INTERRUPTED
            )
            return
        }

        /** 10.服务器宕机 **/
        if (isServerExit(info)) {
            // A server exit causes no local cleanup. The socket client is asked to announce
            // RECONNECTING.
            dbSocketClient?.notifyConnectionState(
                CONNECTION_STATE_RECONNECTING,
                CONNECTION_CHANGE_REASON_INTERRUPTED
            )
            return
        }

        /** 11.Session过期 **/
        if (isSessionExpire(info)) {
            // Session expiry also skips local cleanup, and the DISCONNECTED/INTERRUPTED notice is
            // raised through the socket client.
            dbSocketClient?.notifyConnectionState(
                CONNECTION_STATE_DISCONNECTED,
                CONNECTION_CHANGE_REASON_INTERRUPTED
            )
            return
        }

        /** 12.token失效 **/
        if (isTokenError(info)) {
            // An expired token only triggers onTokenExpired, leaving the session and caches in
            // place for renewToken. Every other token error ends the session and fails a pending
            // login with code -1.
            if (LoginStateConstant.STATE_SERVER_TOKENEXPIRED_REASON == info) {
                gmsClientListener?.onTokenExpired()
            } else {
                beKickedOff()
                gmsClientListener?.onConnectionStateChanged(
                    CONNECTION_STATE_DISCONNECTED,
                    CONNECTION_CHANGE_REASON_TOKEN
                )
                onLoginFailed(ErrorInfo(-1, info))
            }
            return
        }

        /** 13.app被封禁 **/
        if (isAppForbidden(info)) {
            // A forbidden app ends the session, reports LOGIN_FAILURE and fails a pending login
            // with code 2 and LOGIN_ERR_REJECTED.
            beKickedOff()
            gmsClientListener?.onConnectionStateChanged(
                CONNECTION_STATE_DISCONNECTED,
                CONNECTION_CHANGE_REASON_LOGIN_FAILURE
            )
            onLoginFailed(ErrorInfo(2, "LOGIN_ERR_REJECTED"))
            return
        }

        /**  网络错误  */
        gmsClientListener?.onConnectionStateChanged(
            CONNECTION_STATE_DISCONNECTED,
            CONNECTION_CHANGE_REASON_INTERRUPTED
        )

    }

    /**
     * 重连成功时重置属性
     */
    internal fun resetUserAttributes() {
        // Runs after a reconnect. It resends every cached local attribute through
        // setLocalUserAttributes, which takes clientRwl again; ReentrantLock allows that.
        clientRwl.withLock {
            localUserAttributesList?.let {
                if (it.size > 0) {
                    // The list comes from the cache values, so setLocalUserAttributes rewrites the
                    // same entries and the cache contents stay unchanged.
                    setLocalUserAttributes(it.values.toList(), GMSClientImplLoginStateResetUserAttributesClosure(this))
                }
            }
        }
    }

    /**
     * Five reason strings count as token errors. Of these, only STATE_SERVER_TOKENEXPIRED_REASON
     * keeps the session alive in dealDisconnectError.
     */
    private fun isTokenError(info: String): Boolean {
        return LoginStateConstant.STATE_SERVER_TOKENEXPIRED_REASON == info || LoginStateConstant.STATE_SERVER_TOKENINVALED_REASON == info || LoginStateConstant.STATE_SERVER_TOKENFAIL_REASON == info || LoginStateConstant.STATE_SERVER_TOKEN_InvalidAppid_REASON == info
                || LoginStateConstant.STATE_SERVER_TOKEN_InvalArgs_REASON == info
    }

    private fun isAppForbidden(info: String): Boolean {
        return LoginStateConstant.STATE_SERVER_APP_FORBIDDEN_REASON == info
    }

    private fun isServerDisconnect(info: String): Boolean {
        return LoginStateConstant.STATE_SERVER_DISCONNECT_REASON == info
    }

    private fun isServerExit(info: String): Boolean {
        return LoginStateConstant.STATE_SERVER_EXIT_REASON == info
    }

    private fun isSessionExpire(info: String): Boolean {
        return LoginStateConstant.STATE_SESSION_EXPIRE_REASON == info
    }

    private fun isKickOff(info: String): Boolean {
        return LoginStateConstant.STATE_KICK_OFF_REASON == info
    }

    /**
     * 更新token
     */
    override fun renewToken(params: LoginParams, resultCallback: ResultCallback<Void>) {
        // Like login, the client's appId overrides the caller's value before the request is built.
        params.appid = appId
        dbSocketClient?.let {
            // forceUpdateQuery returning true is the only success path, and only then are the
            // stored login arguments replaced. A false result or a null socket client fails with
            // code -1.
            if (it.forceUpdateQuery(params)) {
                loginArguments = LoginArguments(params.uid, params.token, params.timeStamp)
                resultCallback.onSuccess(null)
                return
            }
        }
        resultCallback.onFailure(ErrorInfo(-1, "update token error"))
    }


}
