package com.rz.gms.invite

/**
 * These lowercase tags are compared by exact string value, so changing a spelling changes which
 * tag matches.
 */
object InviteType {

    /**
     * Invitation send type
     */
    val SEND = "send"

    /**
     * Invitation cancel type
     */
    val CANCEL = "cancel"

    /**
     * Invitation accept type
     */
    val ACCEPT = "accept"

    /**
     * Invitation refuse type
     */
    val REFUSE = "refuse"

}
