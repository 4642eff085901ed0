package com.rz.gms.error

/**
 * 错误参数对应的错误说明常量
 */

object ErrorConstant {
    /** 单人消息发送错误  */
    val PEER_MESSAGE_ERR_OVERLIMIT = 1000

    /** 消息内容超长  */
    val PEER_MESSAGE_ERR_OVERLIMIT_MESSAGE = "PEER_MESSAGE_ERR_OVERLIMIT"

    /** 单人消息无效  */
    val PEER_MESSAGE_ERR_INVALID_MESSAGE_CODE = 1005

    /** 单人消息无效  */
    val PEER_MESSAGE_ERR_INVALID_MESSAGE = "PEER_MESSAGE_ERR_INVALID_MESSAGE"

    /** 频道消息发送错误  */
    val CHANNEL_MESSAGE_ERR_INVALID_MESSAGE_CODE = 1000

    /** 频道消息无效  */
    val CHANNEL_MESSAGE_ERR_INVALID_MESSAGE = "CHANNEL_MESSAGE_ERR_INVALID_MESSAGE"

    /** 消息内容超长  */
    val CHANNEL_MESSAGE_ERR_OVERLIMIT = 1005

    /** 消息内容超长  */
    val CHANNEL_MESSAGE_ERR_OVERLIMIT_MESSAGE = "CHANNEL_MESSAGE_ERR_OVERLIMIT"

    /** 获取频道内用户数超过限制  */
    val GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT_CODE = 1005

    /** 获取频道内用户数超过限制  */
    val GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT =
            "GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT"

    /** 参数不匹配  */
    val PARAMS_NOT_MATCH_CODE = 1010

    /** 参数不匹配  */
    val PARAMS_NOT_MATCH_REASON = "params not matches rules"
}
