/*
 * Mutable message holder; all fields default, so a no-argument construction yields an empty,
 * online message.
 */
package com.rz.gms.connect.bean

import java.nio.ByteBuffer

data class GMSMessage(
    var text: String? = null,
    var serverReceivedTs: Long = 0,
    var isOfflineMessage: Boolean = false,
    var buffer: ByteBuffer? = null
)
