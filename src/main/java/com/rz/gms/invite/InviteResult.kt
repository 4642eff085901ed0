package com.rz.gms.invite

/**
 * Result codes run from 0 to 4, and only 0 means the call succeeded. Every other value is a
 * distinct kind of failure.
 */
object InviteResult {
    /**
     * GMS invitation messaging API result: ok
     */
    val INVITATION_API_CALL_ERR_OK = 0

    /**
     * GMS invitation messaging API result: failure
     */
    val INVITATION_API_CALL_ERR_FAILURE = 1

    /**
     * GMS invitation messaging API result: invalid argument
     */
    val INVITATION_API_CALL_ERR_INVALID_ARGUMENT = 2

    /**
     * GMS invitation messaging API result: invalid state
     */
    val INVITATION_API_CALL_ERR_INVALID_STATE = 3

    /**
     * GMS invitation messaging API result: peer offline
     */
    val INVITATION_API_CALL_ERR_PEER_OFFLINE = 4
}
