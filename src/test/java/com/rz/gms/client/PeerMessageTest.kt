/*
 * Checks peer-to-peer messaging between signed-in users: delivery of text and binary messages,
 * resending and forwarding a binary message, caching for a peer who has not signed in yet, and the
 * errors for an unreachable peer or a message that cannot be sent. Each test signs in users with
 * distinct ids. It sends through call or fail and reads what the receiver got with nextMessage.
 * Deliveries are picked off each user's events as pairs of sender id and GMSMessage, so other
 * events in between are skipped.
 */
package com.rz.gms.client

import com.rz.gms.SendMessageOptions
import com.rz.gms.User
import com.rz.gms.call
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.fail
import java.nio.ByteBuffer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PeerMessageTest {

    /**
     * Returns the next pair in the user's events whose second element is a GMSMessage, as sender
     * id and message; the cast is unchecked because only the second element's type is tested.
     */
    @Suppress("UNCHECKED_CAST")
    private fun User.nextMessage(): Pair<String, GMSMessage> =
        events.next { it is Pair<*, *> && it.second is GMSMessage } as Pair<String, GMSMessage>

    @Test
    fun textAndBinaryMessagesReachThePeer() {
        val a = User("peer-a").login()
        val b = User("peer-b").login()
        // The send must succeed before b's events are read.
        call<Void> { a.client.sendMessageToPeer(b.id, a.client.createMessage("hello"), resultCallback = it) }
        val (from, text) = b.nextMessage()
        assertEquals(a.id, from)
        assertEquals("hello", text.text)
        assertFalse(text.isOfflineMessage)
        // A live delivery carries a positive server timestamp and is not flagged offline, unlike
        // the cached delivery in the offline test.
        assertTrue(text.serverReceivedTs > 0)

        // the SDK flips the buffer it is handed: the bytes are put, not yet flipped
        val bytes = byteArrayOf(1, -2, 127, -128)
        // After put the buffer's position is 4, so remaining is 0; the four bytes only go out if
        // the send flips it to position 0 and limit 4.
        call<Void> { a.client.sendMessageToPeer(b.id, a.client.createMessage(ByteBuffer.allocate(4).put(bytes)), resultCallback = it) }
        val binary = b.nextMessage().second.buffer!!
        // Copies exactly the remaining bytes of the received buffer, so any bytes beyond the four
        // sent would fail the comparison.
        assertArrayEquals(bytes, ByteArray(binary.remaining()).also { binary.get(it) })
    }

    @Test
    fun aBinaryMessageSendsOnlyItsBytesAndCanBeSentAgainOrPassedOn() {
        val a = User("peer-binary-a").login()
        val b = User("peer-binary-b").login()
        val bytes = byteArrayOf(5, 6, 7)
        // The capacity is 8 but only 3 bytes are put, so the peer must receive 3 bytes and not 8:
        // the put position becomes the limit.
        val message = a.client.createMessage(ByteBuffer.allocate(8).put(bytes))
        call<Void> { a.client.sendMessageToPeer(b.id, message, resultCallback = it) }
        val received = b.nextMessage().second
        // the same message again, and the received one passed on as it arrived (already flipped)
        call<Void> { a.client.sendMessageToPeer(b.id, message, resultCallback = it) }
        call<Void> { b.client.sendMessageToPeer(a.id, received, resultCallback = it) }
        // received is read only after b forwarded it, so forwarding must not consume its buffer;
        // the other two are the second copy to b and the forwarded copy to a.
        for (sent in listOf(received, b.nextMessage().second, a.nextMessage().second)) {
            val buffer = sent.buffer!!
            assertArrayEquals(bytes, ByteArray(buffer.remaining()).also { buffer.get(it) })
        }
    }

    @Test
    fun anOfflineMessageReachesThePeerAtItsNextSignIn() {
        val a = User("peer-offline-a").login()
        val b = User("peer-offline-b")
        // With these options, a send to a peer who is not signed in is reported through onFailure
        // as PEER_MESSAGE_ERR_CACHED_BY_SERVER, yet the message is still delivered at b's login.
        val cached = fail<Void> {
            a.client.sendMessageToPeer(b.id, a.client.createMessage("later"), SendMessageOptions(true, false), it)
        }
        assertEquals("PEER_MESSAGE_ERR_CACHED_BY_SERVER", cached.errorMsg)
        b.login()
        val (from, message) = b.nextMessage()
        assertEquals(a.id to "later", from to message.text)
        assertTrue(message.isOfflineMessage)
    }

    @Test
    fun aPeerOfflineWithoutTheOfflineOptionIsUnreachable() {
        val a = User("peer-unreachable-a").login()
        // peer-nobody never signs in, and without the options of the offline test the send fails
        // with code 3.
        val error = fail<Void> { a.client.sendMessageToPeer("peer-nobody", a.client.createMessage("hi"), resultCallback = it) }
        assertEquals(3 to "PEER_MESSAGE_ERR_PEER_UNREACHABLE", error.errorCode to error.errorMsg)
    }

    @Test
    fun theSdkRefusesMessagesItCannotSend() {
        val a = User("peer-refuse-a").login()
        // Three refusals: an id containing a space, a message created with no content, and a text
        // of 32 * 1024 + 1 = 32769 characters, one over 32 KiB.
        assertEquals("PEER_MESSAGE_ERR_INVALID_USERID",
            fail<Void> { a.client.sendMessageToPeer("no spaces", a.client.createMessage("hi"), resultCallback = it) }.errorMsg)
        assertEquals("PEER_MESSAGE_ERR_INVALID_MESSAGE",
            fail<Void> { a.client.sendMessageToPeer("peer-b", a.client.createMessage(), resultCallback = it) }.errorMsg)
        assertEquals("PEER_MESSAGE_ERR_OVERLIMIT",
            fail<Void> { a.client.sendMessageToPeer("peer-b", a.client.createMessage("x".repeat(32 * 1024 + 1)), resultCallback = it) }.errorMsg)
    }
}
