/*
 * Holds the login token, uid and timestamp set at construction, and an appid left null until
 * assigned.
 */
package com.rz.gms.bean

class LoginParams(
    token: String,
    uid: String,
    timeStamp: Long
) {

    /**
     * token
     */
    var token: String

    /**
     * uid
     */
    var uid: String

    var timeStamp: Long

    var appid: String? = null

    init {
        this.token = token
        this.uid = uid
        this.timeStamp = timeStamp
    }
}
