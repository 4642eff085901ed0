package com.rz.gms

/**
 * Properties are var, so a shared instance can be changed after construction.
 */
data class ErrorInfo( //点对点消息错误响应内容
        var errorCode: Int, //错误码
        var errorMsg: String //错误描述
)
