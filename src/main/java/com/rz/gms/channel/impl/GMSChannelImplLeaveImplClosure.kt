/*
 * Acknowledgement handler for a leave request: the server reply goes through DBAckResultUtils to
 * resultCallback under the leave-channel error type, and the channel state is then set from the
 * result code.
 */
package com.rz.gms.channel.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.DBAckResultUtils
import kotlin.concurrent.withLock

/**
 *<p>
 *     描述: 离开来自某个频道回复后，服务端回复的处理
 *</p>
 */
internal class GMSChannelImplLeaveImplClosure(
    private val impl: GMSChannelImpl,
    private val resultCallback: ResultCallback<Void?>
) : DBAck {
    override fun call(vararg it: Any?) {
        impl.callBackRwl.withLock {
            DBAckResultUtils.execVoidResult(it, resultCallback,
                ErrorInfoMap.TYPE_LeaveChannelError) { result ->
                when (result) {
                    // Codes 0 and 6 mark the channel idle; any other code puts it back to joined.
                    0, 6 ->
                        impl.setChannelState(impl.STATE_IDEL)
                    else -> impl.setChannelState(impl.STATE_JOINED)
                }
            }
        }
    }
}
