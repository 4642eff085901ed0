package com.rz.gms.connect

import kotlin.jvm.JvmField

/**
 * State codes step by 5 from 1, and reason codes step by 5 from 0x0 to 0x28 (0 to 40), so values
 * like 5, 10 and 15 exist in both sets. Keep state and reason apart when comparing. Only
 * CONNECTION_STATE_DISCONNECTED is a plain Java field; Java reads the others through getters.
 */
object Connect{
     /**
       * disconnected 未连接
       */
        @JvmField val CONNECTION_STATE_DISCONNECTED=1


        /**
         * connecting 正在连接
         */
        val CONNECTION_STATE_CONNECTING=5


        /**
         * connected 成功连接
         */
        val CONNECTION_STATE_CONNECTED=10


        /**
         * reconnecting 正在重连
         */
        val CONNECTION_STATE_RECONNECTING=15

        /**
         * logining 正在登录。
         */
        val CONNECTION_CHANGE_REASON_LOGINING=0x0

        /**
         * reconect logining 重连登录。
         */
        val CONNECTION_CHANGE_REASON_RECONECT_LOGINING=0x5

        /**
         * login success 登录成功。
         */
        val CONNECTION_CHANGE_REASON_LOGIN_SUCCESS=0x0a

        /**
         * login fail 登录失败。
         */
        val CONNECTION_CHANGE_REASON_LOGIN_FAILURE=0x0f

        /**
         * login timeout 登录超时。
         */
        val CONNECTION_CHANGE_REASON_LOGIN_TIMEOUT=0x14

        /**
         * interrupted 网络中断。
         */
        val CONNECTION_CHANGE_REASON_INTERRUPTED=0x19

        /**
         * logout 用户注销。
         */
        val CONNECTION_CHANGE_REASON_LOGOUT=0x1e

        /**
         * remote login 远程登录。
         */
        val CONNECTION_CHANGE_REASON_REMOTE_LOGIN=0x23

        /**
         * token incorrect  token错误。
         */
        val CONNECTION_CHANGE_REASON_TOKEN=0x28
}
