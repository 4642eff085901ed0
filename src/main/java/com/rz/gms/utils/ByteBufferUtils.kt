/*
 * Allocates heap byte buffers of the requested capacity that read and write in little-endian
 * order.
 */
package com.rz.gms.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

object ByteBufferUtils {

    fun getFixSizeByteBuffer(size: Int): ByteBuffer {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
    }

}
