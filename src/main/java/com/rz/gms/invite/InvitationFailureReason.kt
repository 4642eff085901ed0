/*
 * Wraps a failure reason string, and the companion constants are the known values passed to
 * onFailure and ErrorInfo.
 */
package com.rz.gms.invite

import kotlin.jvm.JvmField

//通过这个标志,可以识别Failure具体原因。
class InvitationFailureReason(var reason : String) {
    companion object {
        @JvmField val INVITATION_ERR_UNKNOWN  = "INVITATION_ERR_UNKNOWN"
        @JvmField val INVITATION_ERR_INVITATION_EXPIRE  = "INVITATION_ERR_INVITATION_EXPIRE"
        @JvmField val INVITATION_ERR_NOT_LOGGED_IN = "INVITATION_ERR_NOT_LOGGED_IN"
    }
}
