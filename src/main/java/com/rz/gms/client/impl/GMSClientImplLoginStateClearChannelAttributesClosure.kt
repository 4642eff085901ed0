/*
 * Reports each DBAck reply to a void callback through DBAckResultUtils.execVoidResult, using its
 * two-argument form with no ErrorInfoMap key.
 */
package com.rz.gms.client.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.utils.DBAckResultUtils

internal class GMSClientImplLoginStateClearChannelAttributesClosure constructor(private val resultCallback: ResultCallback<Void>) : DBAck {
    override fun call(vararg args: Any?) {
        DBAckResultUtils.execVoidResult(args, resultCallback)
    }
}
