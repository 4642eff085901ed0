/*
 * Defines a numeric login-state code derived from the callback's idle state, plus reason strings
 * for kicks, disconnects, session expiry and login failures, all exposed to Java as static fields.
 */
package com.rz.gms.constant

import com.rz.gms.callback.LoginStateCallback

object LoginStateConstant {

    /**
     * Shifting left by 7 multiplies the idle state by 128, so this is one less than that product.
     */
    @JvmField
    val STATE_CONSTANT: Int = (LoginStateCallback.STATE_IDEL shl 7) - 1
    @JvmField
    val STATE_KICK_OFF_REASON: String = "KickOff".trim()
    @JvmField
    val STATE_SERVER_DISCONNECT_REASON: String = "io server disconnect".trim()
    @JvmField
    val STATE_CLIENT_DISCONNECT_REASON: String = "io client disconnect".trim()
    @JvmField
    val STATE_SERVER_EXIT_REASON: String = "serverExit".trim()
    @JvmField
    val STATE_SESSION_EXPIRE_REASON: String = "ExpireSession".trim()
    /**
     * 对应状态错误码，登录token过期
     */
    @JvmField
    val STATE_SERVER_TOKENEXPIRED_REASON: String = "loginFail: ExpiredToken".trim()
    @JvmField
    val STATE_SERVER_TOKENINVALED_REASON: String = "loginFail: InvalidToken".trim()
    @JvmField
    val STATE_SERVER_TOKENFAIL_REASON: String = "loginFail: AuthFail".trim()
    @JvmField
    val STATE_SERVER_TOKEN_InvalidAppid_REASON: String = "loginFail: InvalidAppId".trim()
    @JvmField
    val STATE_SERVER_TOKEN_InvalArgs_REASON: String = "loginFail: InvalidArgument".trim()
    @JvmField
    val STATE_SERVER_APP_FORBIDDEN_REASON: String = "loginFail: AppForbidden".trim()
}
