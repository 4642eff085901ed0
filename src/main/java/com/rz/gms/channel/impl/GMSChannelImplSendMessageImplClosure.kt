/*
 * Forwards the server reply to a channel message send to resultCallback via DBAckResultUtils under
 * the send-message error type, taking no lock and changing no channel state.
 */
package com.rz.gms.channel.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.DBAckResultUtils

/**
 *<p>
 *     描述: 发送频道消息服务端回调处理
 *</p>
 */
internal class GMSChannelImplSendMessageImplClosure(private val resultCallback: ResultCallback<Void?>) : DBAck {
    override fun call(vararg it: Any?) {
        DBAckResultUtils.execVoidResult(it,
            resultCallback,ErrorInfoMap.TYPE_SendChannelMessageError)
    }
}
