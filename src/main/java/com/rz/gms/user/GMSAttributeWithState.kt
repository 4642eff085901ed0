/*
 * Attribute that also carries a delete flag, false by default, and shows it in toString.
 */
package com.rz.gms.user

class GMSAttributeWithState(key: String, value: String, var isDelete: Boolean = false) :
    GMSAttribute(key, value) {

    override fun toString(): String {
        return "GMSAttributeWithState(key=$key, value=$value, isDelete=$isDelete)"
    }
}
