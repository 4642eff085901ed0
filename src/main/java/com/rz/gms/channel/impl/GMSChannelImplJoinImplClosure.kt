/*
 * Acknowledgement handler for a join request: it hands the server's reply to DBAckResultUtils,
 * which reports to resultCallback under the join-channel error type.
 */
package com.rz.gms.channel.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.DBAckResultUtils
import kotlin.concurrent.withLock

/**
 *<p>
 *     描述: 加入频道请求后，服务端回调回的处理
 *</p>
 */
internal class GMSChannelImplJoinImplClosure(
    private val impl: GMSChannelImpl,
    private val resultCallback: ResultCallback<Void?>
) : DBAck {
    override fun call(vararg it: Any?) {
        // Holding callBackRwl keeps this state change from running at the same time as other code
        // that holds the same lock.
        impl.callBackRwl.withLock {
            DBAckResultUtils.execVoidResult(it, resultCallback,
                ErrorInfoMap.TYPE_JoinChannelError) { result ->
                when (result) {
                    // Only result codes 0 and 6 mark the channel joined; any other code leaves its
                    // state as it was.
                    0, 6 ->
                        impl.setChannelState(impl.STATE_JOINED)
                }
            }
        }
    }
}
