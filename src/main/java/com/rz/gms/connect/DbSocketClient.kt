/*
 * Wraps one socket.io Socket for a session. initDBSocket builds the socket from a DbSocketFactory
 * and creates a NetStateCenter that shares it. prepareConnect stores the login parameters and
 * refreshes the factory's URL, and startConnect then connects only when NetStateCenter allows it.
 * Incoming events come back through SocketEventListener to onEventCall, which fans them out to
 * EventInterface callbacks kept in DBSocketEventFactory. Outgoing messages all go out on the
 * "command" event. initDBSocket must run first, since most other methods use lateinit fields that
 * throw if unset.
 */
package com.rz.gms.connect

import com.rz.gms.bean.LoginParams
import com.rz.gms.callback.LoginStateCallback
import com.rz.gms.error.ErrorInfoMap

import io.socket.client.Socket

import org.json.JSONObject

class DbSocketClient:SocketEventListener.Listener{
    private val EVENT="command"
    internal lateinit var netStateCenter: NetStateCenter
    internal lateinit var sSocketInstance: Socket
    private var listener:DbSocketClientListener? = null
    private var userModelInfo:UserModel? = null

    private var dbSocketEventFactory= DBSocketEventFactory()
    private var dbSocketFactory: DbSocketFactory?=null

    /**
     * 初始化参数与socket实例
     */
    @Throws(Exception::class)
    fun initDBSocket(listener: DbSocketClientListener?, _userModelInfo:UserModel) {
       userModelInfo = _userModelInfo
       this.listener = listener
       dbSocketFactory = DbSocketFactory()
       // If the socket is already connected, the existing socket and NetStateCenter are kept, but
       // the listener, user model and factory fields are still replaced.
       if (this::sSocketInstance.isInitialized) {
          if (!this::sSocketInstance.isInitialized) return
          if (sSocketInstance.connected()) return
        }
        //获取新的socket实例
        sSocketInstance = dbSocketFactory?.getSocketInstance()!!
        netStateCenter = NetStateCenter(sSocketInstance, listener, this,_userModelInfo,dbSocketFactory)
    }
    private var loginParams: LoginParams?=null

    /**
     * 准备连接
     */
    fun prepareConnect(loginParams: LoginParams) {
        this.loginParams = loginParams
        // The params are stored before this check, so an empty uid still leaves them in
        // loginParams.
        if (loginParams.uid.isEmpty()) throw NullPointerException("参数userId不能为null")
        netStateCenter.firstConnect = true
        dbSocketFactory?.updateUrl()
        dbSocketFactory?.prepareConnect(loginParams)
    }
    fun startConnect(uid: String,changeURl:Boolean = false) {
        if(changeURl){
            dbSocketFactory?.changeUrlAuto()
        }
        //正式连接 connect
        if (netStateCenter.startConnect(uid)){
            sSocketInstance.connect()
        }
    }
    fun reconnect(){
        // Reuses the last stored loginParams, which stay null if neither prepareConnect nor
        // forceUpdateQuery has run.
        dbSocketFactory?.prepareConnect(loginParams)
        sSocketInstance.connect()
    }
    fun notifyConnectionState(code: Int, reason: Int) {
        listener?.onConnectionStateChanged(code, reason)
    }

    /**
     * Each step is skipped when its field is unset, so this can run before initDBSocket.
     */
    fun disconnect() {
        userModelInfo?.logout()
        if (this::netStateCenter.isInitialized) {
            netStateCenter?.let {
                it.stopReconnectThread()
                it.onStateChange(LoginStateCallback.STATE_IDEL, "logout")
            }
        }
        if (this::sSocketInstance.isInitialized) {
            sSocketInstance?.disconnect()
        }
    }

    /**
     * Unlike disconnect, this does not check netStateCenter, so calling it before initDBSocket
     * throws.
     */
    fun destroy() {
        netStateCenter.release()
        dbSocketFactory?.release()
        ErrorInfoMap.clearErrorInfoMap()
        removeAllEventListeners()
    }

    fun getSocketConnectID(): String {
        return netStateCenter.getConnectId()?:""
    }

    fun getTavernServer(): String {
        return dbSocketFactory?.getTavernServer()?:""
    }

    fun registerEventListener(registerEventType:String,listener:EventInterface) {
        checkObjNull()
        dbSocketEventFactory.addEventInterface(registerEventType, listener)
        // Only one SocketEventListener is attached per event name; later listeners for the same
        // name are only added to the factory.
        if (!sSocketInstance.hasListeners(registerEventType)) {
            sSocketInstance.on(registerEventType,
               SocketEventListener(
                  registerEventType,
                  this
               )
            )
        }
    }

    fun removeEventListenerByTag(tag:String){
        dbSocketEventFactory.removeEventInterfaceByTag(tag)
    }

    private fun removeAllEventListeners() {
        checkObjNull()
        sSocketInstance.off()
        dbSocketEventFactory.clear()
    }

    fun sendSocketMsg(msgType: String?, obj: JSONObject?, ack: DBAck?) {
        checkObjNull()
        // The socket event is always "command", with msgType as its first argument, then obj and
        // ack.
        sSocketInstance.emit(EVENT, msgType, obj, ack)
    }

    private fun checkObjNull() {
        if (!this::sSocketInstance.isInitialized) throw NullPointerException("socket为null,请先初始化后再发送消息")
    }

    override fun onEventCall(event: String?, vararg objects: Any?) {
        dbSocketEventFactory.getEvent(event).apply {
            val listeners=toArray()
            for(index in listeners.indices){
                // Null entries are skipped, and each callback gets the whole objects array.
                val ei=listeners[index] as EventInterface?
                ei?.invoke(objects)
            }
        }

    }

    fun registerLoginStateListener(loginStateCallback: LoginStateCallback) {
        netStateCenter.registerLoginStateListener(loginStateCallback)
    }

    fun unRegisterLoginStateListener(loginStateCallback: LoginStateCallback) {
        netStateCenter.unRegisterLoginStateListener(loginStateCallback)
    }

    fun forceUpdateQuery(params: LoginParams):Boolean{
        loginParams = params
        // Returns true when no factory exists.
        return dbSocketFactory?.reconnectAndUpdateQuery(params)?:true
    }

    fun changeAutoUrl() {
        dbSocketFactory?.changeUrlAuto()
    }
}
