/*
 * Receives an ErrorInfo when an operation fails, with no success path.
 */
package com.rz.gms.callback

import com.rz.gms.ErrorInfo

interface ResultCallbackFail {
    fun onFailure(errorInfo: ErrorInfo)

}
