/*
 * Login details, all nullable; the timestamp accepts any numeric type, not only Long.
 */
package com.rz.gms.connect.bean

data class LoginArguments(
    val userId: String?,
    val token: String?,
    val timestamp: Number?
)
