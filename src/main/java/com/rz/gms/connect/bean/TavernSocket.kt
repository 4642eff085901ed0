/*
 * Socket endpoint details: API server, tavern server and connection id, each nullable.
 */
package com.rz.gms.connect.bean

data class TavernSocket(val apiServer: String?, val tavernServer: String?, val connectionId: String?)
