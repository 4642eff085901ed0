/*
 * Turns the two-element response of an asynchronous request into callback calls and status codes.
 * Element 0 holds an error, where the text "CALL API TIME OUT" marks a timeout, or null; when it
 * is null, element 1 must be a JSONObject whose "result" field, read as -1 when missing, is 0 on
 * success. Both methods hold one shared lock while they inspect the response and run callbacks, so
 * callbacks reported from different threads never overlap.
 */
package com.rz.gms.utils

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.callback.ResultCallbackFail
import com.rz.gms.error.ErrorInfoMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONObject

object DBAckResultUtils {
    private var callBackRwl = ReentrantLock()

    /**
     * Negative codes for local outcomes; worked values are -256, -261, -272, -277 (-272 minus 5)
     * and -288 (-256 minus 32).
     */
    val REQUEST_FAILED = -256
    val REQUEST_SUCCESS_RESPONSE_SUCCESS = -261
    val REQUEST_SUCCESS_RESPONSE_FAILED_EXECU_DEFAULT_CALLBACK = -272
    val REQUEST_SUCCESS_RESPONSE_FAILED_EXECU_BY_CALLER =
        REQUEST_SUCCESS_RESPONSE_FAILED_EXECU_DEFAULT_CALLBACK - 5
    val REQUEST_API_TIMEOUT = REQUEST_FAILED - 32

    /**
     * Passes block the same code the callback will see, then reports to resultCallback; it returns
     * -256 on any error in element 0, -261 when result is 0, and otherwise the server's result.
     */
    fun execVoidResult(
        it: Array<out Any?>,
        resultCallback: ResultCallback<out Void?>,
        eventTypeError: String? = null,
        block: ((resultCode: Int) -> Unit) = {},
    ): Int {
        callBackRwl.withLock {
            if (it[0] != null) {
                if (it[0].toString() == "CALL API TIME OUT") {
                    block(REQUEST_API_TIMEOUT)
                    resultCallback.onFailure(ErrorInfo(REQUEST_API_TIMEOUT, "CALL API TIME OUT"))
                } else {
                    block(REQUEST_FAILED)
                    resultCallback.onFailure(ErrorInfo(REQUEST_FAILED, it[0].toString()))
                }
                // A timeout also returns -256 here; only block and the callback see -288.
                return REQUEST_FAILED
            }
            val ob = it[1] as JSONObject
            val result = ob.optInt("result", -1)

            if (result == 0) {
                block(result)
                resultCallback.onSuccess(null)
                return REQUEST_SUCCESS_RESPONSE_SUCCESS
            } else {
                block(result)
                // With no event type, the failure carries the raw result and a generic message;
                // otherwise ErrorInfoMap builds it.
                if (EmptyUtils.isEmpty(eventTypeError)) {
                    resultCallback.onFailure(ErrorInfo(result,"has error"))
                } else {
                    resultCallback.onFailure(
                        ErrorInfoMap.getErrorMsg(eventTypeError!!, result)
                    )
                }
            }
            return result
        }

    }

    /**
     * Returns true after reporting a failure through errCallback and false only when result is 0;
     * a non-timeout error is mapped with code -256 instead of its own text.
     */
    fun checkResponseError(
        responses: Array<out Any?>,
        errorInfoType: String,
        errCallback: ResultCallbackFail,
    ): Boolean {
        callBackRwl.withLock {
            if (responses[0] != null) {
                if (responses[0].toString() == "CALL API TIME OUT") {
                    errCallback.onFailure(ErrorInfo(REQUEST_API_TIMEOUT, "CALL API TIME OUT"))
                } else {
                    errCallback.onFailure(ErrorInfoMap.getErrorMsg(errorInfoType, REQUEST_FAILED))
                }
                return true
            }
            val ob = responses[1] as JSONObject
            if (ob.optInt("result", -1) != 0) {
                errCallback.onFailure(ErrorInfoMap.getErrorMsg(errorInfoType, ob.optInt("result", -1)))
                return true
            }
            return false
        }
    }
}
