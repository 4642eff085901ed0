/*
 * Holds one optional API server address; null means none was supplied.
 */
package com.rz.gms.connect.bean

data class EnvConfig(val apiServer: String?)
