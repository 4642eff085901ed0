package com.rz.gms.channel

/**
 * Each reason string is the same as the constant's name.
 */
enum class MemberLeftReason( val reason:String) {
    /** Unknown reason for user leaving channel*/
    Unknown("Unknown"),

    /** The user quit the channel*/
     Quit("Quit"),

    /** The user was disconnected from the network and left channel*/
     Disconnect("Disconnect") ,
}
