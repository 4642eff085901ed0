/*
 * Forwards each DBAck reply and its callback to DBAckResultUtils.execVoidResult.
 */
package com.rz.gms.client.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.DBAckResultUtils

internal class GMSClientImplLoginStateAddOrUpdateLocalUserAttributesClosure constructor(private val resultCallback: ResultCallback<Void>) : DBAck {
    override fun call(vararg args: Any?) {
        // This is the same three-argument path as the channel closure; only the key differs.
        DBAckResultUtils.execVoidResult(args, resultCallback, ErrorInfoMap.TYPE_AddOrUpdateLocalUserAttributes)
    }
}
