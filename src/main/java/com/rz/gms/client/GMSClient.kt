package com.rz.gms.client

import com.rz.gms.BuildConfig
import com.rz.gms.GMSManagerJava
import com.rz.gms.JavaLogImpl
import com.rz.gms.ResultCallback
import com.rz.gms.SendMessageOptions
import com.rz.gms.bean.LoginParams
import com.rz.gms.channel.GMSChannel
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.channel.bean.ChannelAttributeOptions
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.connect.bean.ClientDebugInfo
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.connect.bean.Options
import com.rz.gms.invite.InvitationManager
import com.rz.gms.user.GMSAttribute
import com.rz.gms.utils.LogUtils
import java.nio.ByteBuffer
import kotlin.jvm.JvmStatic

/*
 * This class is used to log a user in and out, send peer messages,
 * create channels and manage channel and user attributes.
 */


abstract class GMSClient {
    /**
     * 释放GMSClient实例
     */
    abstract fun release()

    /**
     * 登录GMS服务器
     * @param loginParams login参数
     * @param result 结果回调
     */
    abstract fun login(loginParams: LoginParams, result: ResultCallback<Void>)

    /**
     * 登出GMS服务器
     * @param result 结果回调
     */
    abstract fun logout(result: ResultCallback<Void>)

    /**
     * 创建频道
     * @param channelId 频道ID
     * @param listener 频道回调函数，GMSChannelListener
     * @return GMSChannel 频道代表实例
     */
    abstract fun createChannel(channelId: String, listener: GMSChannelListener): GMSChannel?

    /**
     * 创建文本消息GMSMessage
     * @param text 消息字符串
     * @return GMSMessage 文本消息
     */
    abstract fun createMessage(text: String): GMSMessage

    /**
     * 创建二进制消息GMSMessage
     * @param buffer 二进制Buffer
     * @return GMSMessage 二进制消息
     */
    abstract fun createMessage(buffer: ByteBuffer): GMSMessage

    /**
     * 创建空GMSMessage
     * @return GMSMessage
     */
    abstract fun createMessage(): GMSMessage

    /**
     * 消息发送接口。
     * @param peerId message接收者的userId
     * @param message message有文本，二进制等多种实例
     * @param options SendMessageOptions发送消息会话类型等参数
     * @param resultCallback 发送消息的回调
     */
    abstract fun sendMessageToPeer(
        peerId: String,
        message: GMSMessage,
        options: SendMessageOptions = SendMessageOptions(false,false),
        resultCallback: ResultCallback<Void>
    )

    /**
     * 批量设置频道属性。
     * @param channelId 所在频道号
     * @param attributes 要设置的频道属性列表
     * @param options 此变更参数
     * @param resultCallback 返回设置结果
     */
    abstract fun setChannelAttributes(
        channelId: String,
        attributes: List<GMSChannelAttribute>,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    )
    /**
     * 单独设置或者添加频道属性。
     * @param channelId 所在频道号
     * @param attribute 要设置或添加的频道属性
     * @param options 此变更参数
     * @param resultCallback 返回设置结果
     */
    abstract fun addOrUpdateChannelAttributes(
        channelId: String,
        attribute: GMSChannelAttribute,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    )

    /**
     * 删除指定频道属性。
     * @param channelId 所在频道号
     * @param keys 属性 key 集合。
     * @param options 此变更参数
     * @param resultCallback 返回删除结果
     */
    abstract fun deleteChannelAttributesByKeys(
        channelId: String,
        keys: List<String>,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    )
    /**
     * 清空频道属性。
     * @param channelId 所在频道号
     * @param options 此变更参数
     * @param resultCallback 返回结果
     */
    abstract fun clearChannelAttributes(
        channelId: String,
        options: ChannelAttributeOptions,
        resultCallback: ResultCallback<Void>
    )
    /**
     * 获取所有频道属性。
     * @param channelId 所在频道号
     * @param resultCallback 返回对应属性
     */
    abstract fun getChannelAttributes(
        channelId: String,
        resultCallback: ResultCallback<List<GMSChannelAttribute>>
    )

    /**
     * 获取指定的频道属性。
     * @param channelId 所在频道号
     * @param keys 属性 key 集合。
     * @param resultCallback 返回对应属性
     */
    abstract fun getChannelAttributesByKeys(
        channelId: String,
        keys: List<String>,
        resultCallback: ResultCallback<List<GMSChannelAttribute>>
    )

    /**
     * 获取频道成员总数。
     * @param channelIds 某几个频道号
     * @param resultCallback 返回对应频道成员数量
     */
    abstract fun getChannelMemberCount(
        channelIds: List<String>,
        resultCallback: ResultCallback<Map<String, Int>>
    )

    /**
     * 设置本地用户属性。
     * @param attrs 用户属性的主键/值的集合
     * @param resultCallback 设置结果
     */
    abstract fun setLocalUserAttributes(
        attrs: List<GMSAttribute>,
        resultCallback: ResultCallback<Void>
    )

    /**
     * 添加或更新本地用户属性。本操作会为本用户添加新的属性或更新已有属性。
     * @param attributes 用户属性的主键/值的集合
     * @param resultCallback 添加结果
     */
    abstract fun addOrUpdateLocalUserAttributes(
        attributes: List<GMSAttribute>,
        resultCallback: ResultCallback<Void>
    )

    /**
     * 删除本地用户属性。
     * @param keys 要删除的用户属性 key 集合。
     * @param resultCallback 删除结果
     */
    abstract fun deleteLocalUserAttributesByKeys(
        keys: List<String>,
        resultCallback: ResultCallback<Void>
    )
    /**
     * 清除本地用户属性。
     * @param resultCallback 清除结果
     */
    abstract fun clearLocalUserAttributes(resultCallback: ResultCallback<Void>)

    /**
     * 获取指定用户的全部属性。
     * @param userId 想要获取属性的用户 ID
     * @param resultCallback 获取结果
     */
    abstract fun getUserAttributes(
        userId: String,
        resultCallback: ResultCallback<List<GMSAttribute>>
    )
    /**
     * 获取指定用户的指定属性。
     * @param userId 想要获取属性的用户 ID
     * @param keys 用户属性 key 集合。
     * @param resultCallback 获取结果
     */
    abstract fun getUserAttributesByKeys(
        userId: String,
        keys: List<String>,
        resultCallback: ResultCallback<List<GMSAttribute>>
    )

    /**
     * 查询特定状态的所有被订阅用户列表。
     * @param option 订阅状态的类型
     * @param resultCallback 返回结果
     */
    abstract fun queryPeersBySubscriptionOption(option: Int, resultCallback: ResultCallback<Set<String>>)

    /**
     * 查询用户在线状态。
     * @param userIds 需要查询的用户列表
     * @param resultCallback 返回结果
     */
    abstract fun queryPeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Map<String, Boolean>>)

    /**
     * 订阅指定用户的在线状态。
     * @param userIds 需要订阅状态的用户列表
     * @param resultCallback 返回订阅结果
     */
    abstract fun subscribePeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Void>)

    /**
     * 取消订阅指定用户的在线状态。
     * @param userIds 需要取消订阅状态的用户列表
     * @param resultCallback 返回取消订阅结果
     */
    abstract fun unsubscribePeersOnlineStatus(userIds: Set<String>, resultCallback: ResultCallback<Void>)

    /**
     * 更新token
     * @param params logging in params
     * @param resultCallback 返回结果
     */
    abstract fun renewToken(params: LoginParams, resultCallback: ResultCallback<Void>)


    /**
     * Nullable, so callers must handle a client that exposes no call manager.
     */
    abstract val GMSCallManager:InvitationManager?

    /**
     * Configures the file path to store the logs generated by the engine.
     * @param filePath - File path for the log file.
     */
    fun setLogFile(filePath: String) {
        // Unlike InternalGMSHelper.setLogPath, this does not skip an empty path and does not
        // collect existing log files; the path goes straight to LogUtils.
        LogUtils.init(filePath)
    }


    /**
     * Configures the filter of the log file.
     * @param filter Levels of logs to be saved to the log file, one of the LOG_FILTER_* values.
     */
    fun setLogFilter(filter: Int) : Int{
        // The filter lives in LogUtils, not on this instance, so it affects logging for every
        // client in the process. No check is made that the value is one of the LOG_FILTER_*
        // constants, and 0 is always returned.
        LogUtils.filter=filter
        return 0
    }

    /**
     * Configures the log file size (KB). Currently has no effect and always returns 0.
     * @param fileSizeInKBytes Sets the file size (KB) of the log.
     */
    fun setLogFileSize(fileSizeInKBytes: Int) :Int{
        return 0
    }

    /**
     * Declared as an abstract property, so each implementation decides how the ClientDebugInfo it
     * returns is built on each read.
     */
    abstract val debugInfo:ClientDebugInfo

    /**
     * Takes a Set, so a user id passed twice is sent once; the callback reports only success or
     * failure and carries no attribute data.
     */
    abstract fun subscribePeersUserAttributes(userIds: Set<String>, resultCallback: ResultCallback<Void>)

    /**
     * The name uses a capital S in unSubscribe, unlike unsubscribePeersOnlineStatus, so callers
     * and overrides must match that spelling exactly.
     */
    abstract fun unSubscribePeersUserAttributes(userIds: Set<String>, resultCallback: ResultCallback<Void>)

    /**
     * Fetches attributes for several users in one call and returns them as a map from String to
     * attribute lists, unlike getUserAttributes, which takes a single user.
     */
    abstract fun getPeersUserAttributes(userIds: Set<String>, resultCallback: ResultCallback<Map<String,List<GMSAttribute>>>)

    /**
     * Both the users and the keys are Sets, so duplicates collapse before the request; the result
     * has the same map shape as getPeersUserAttributes.
     */
    abstract fun getPeersUserAttributesByKeys(userIds: Set<String>, keys: Set<String>, resultCallback: ResultCallback<Map<String,List<GMSAttribute>>>)

    /**
     * GMSClient的伴生对象，此伴生对象主要提供create和获取版本号功能
     */
    companion object {
        /* Logging Level */
        //off
        const val LOG_FILTER_OFF = 0x0010
        //info
        const val LOG_FILTER_INFO = 0x0012
        //warning
        const val LOG_FILTER_WARNING = 0x0014
        //error
        const val LOG_FILTER_ERROR = 0x0015
        //Assert
        const val LOG_FILTER_ASSERT = 0x0016

        /**
         * 获取SDK版本接口
         * @return SDK版本字符串， 例如 1.3
         */
        @JvmStatic
        val sdkVersion: String?
            get() = BuildConfig.VERSION_NAME

        /**
         *  This method initializes a GMS Client.
         *
         *  @param appId app id
         *  @param options options parameter
         *  @param gmsClientListener GMSClientListener
         *  @return an instance of GMSClient
         *
         */
        @JvmStatic
        fun createInstance(
            appId: String,
            options: Options?,
            gmsClientListener: GMSClientListener
        ): GMSClient {
            // Installed before the instance is built, so any logging during creation already goes
            // through JavaLogImpl. Every call installs it again, replacing the process-wide log
            // interface.
            LogUtils.setLogInterface(JavaLogImpl())
            // Creation is delegated to GMSManagerJava; the nullable options are passed through
            // unchanged.
            return GMSManagerJava.createGMSInstance(appId, options, gmsClientListener)
        }
    }
}
