/*
 * Lists the four invitation events, each paired with a lowercase name.
 */
package com.rz.gms.invite

enum class InvitationNotifyType(name: String) {
    ARRIVED("arrived"),
    CANCELED("canceled"),
    ACCEPTED("accepted"),
    REFUSED("refused")
}
