/*
 * Checks a DBAck reply with DBAckResultUtils.checkResponseError and calls onSuccess(null) only
 * when that check returns false.
 */
package com.rz.gms.client.impl

import com.rz.gms.ResultCallback
import com.rz.gms.connect.DBAck
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.utils.DBAckResultUtils

internal class GMSClientImplLoginStateDeleteChannelAttributesByKeysClosure constructor(private val resultCallback: ResultCallback<Void>?) : DBAck {
    override fun call(vararg args: Any?) {
        // With a null callback, the elvis return leaves call before any checking.
        val result = DBAckResultUtils.checkResponseError(
            args,
            ErrorInfoMap.TYPE_deleteChannelAttributesByKeys,
            resultCallback ?: return
        )
        if (!result) {
            resultCallback?.onSuccess(null)
        }
    }
}
