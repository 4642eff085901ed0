/*
 * Mutable key-value pair used as a user attribute, with a readable toString.
 */
package com.rz.gms.user

open class GMSAttribute(var key: String, var value: String) {

    override fun toString(): String {
        return "GMSAttribute(key=$key, value=$value)"
    }
}
