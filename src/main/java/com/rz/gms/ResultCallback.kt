/*
 * Callback contract that adds a success method with a nullable result to the failure handling
 * inherited from ResultCallbackFail.
 */
package com.rz.gms

import com.rz.gms.callback.ResultCallbackFail

interface ResultCallback<T> : ResultCallbackFail {

    /**
     * 加载成功
     */
    fun onSuccess(responseInfo: T?)

}
