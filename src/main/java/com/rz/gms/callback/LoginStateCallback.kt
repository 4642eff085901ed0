/*
 * Reports login state changes as an Int code with info text.
 */
package com.rz.gms.callback

interface LoginStateCallback {
    /**
     * @param state  {@link #STATE_LOGINED }
     */
    fun onStateChange(state :Int, info:String)
    companion object
    {
    val STATE_IDEL = 1
    // 1 shl 2 is 4; the later codes are 8, 16, 32 and 64.
    val STATE_LOGINED =STATE_IDEL shl 2
    val STATE_RECONNECT_SUCCESS=STATE_IDEL shl 3
    val STATE_DISCONNECT=STATE_IDEL shl 4
    val STATE_LOGIN_Failed=STATE_IDEL shl 5
    val STATE_LOGIN_KICK_OFF=STATE_IDEL shl 6


    }
}

fun main() {
}
