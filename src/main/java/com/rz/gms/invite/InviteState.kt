package com.rz.gms.invite

/**
 * GMS invitation data Changed API state type definition
 */
object InviteState {
    /**
     * initial state
     */
    val INVITATION_STATE_IDLE = 0

    /**
     * failure
     */
    val INVITATION_STATE_FAILURE = 1

    /**
     * arrived
     */
    val INVITATION_STATE_ARRIVED = 2

    /**
     * canceled
     */
    val INVITATION_STATE_CANCELED = 3

    /**
     * accepted
     */
    val INVITATION_STATE_ACCEPTED = 4

    /**
     * refused
     */
    val INVITATION_STATE_REFUSED = 5
}
