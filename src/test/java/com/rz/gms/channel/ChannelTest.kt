/*
 * Channel tests against the shared server. Two users join one channel, see join and count events,
 * and exchange text and binary messages. Then they leave and release, and afterwards a released
 * channel hears no more joins. A logout is reported to others as a Disconnect leave. Calls made
 * out of order fail with specific codes. Channel attributes are set, updated, deleted and cleared,
 * with or without notifying members, and member counts are checked against a limit. User ids are
 * prefixed per test because the server is shared.
 */
package com.rz.gms.channel

import com.rz.gms.User
import com.rz.gms.call
import com.rz.gms.channel.bean.ChannelAttributeOptions
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.fail
import java.nio.ByteBuffer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ChannelTest {

    /**
     * The user's Events is the channel listener, and join blocks until the server answers.
     */
    private fun User.join(channelId: String): GMSChannel =
        client.createChannel(channelId, events)!!.also { channel -> call<Void?> { channel.join(it) } }

    /**
     * Channel messages arrive as GMSChannelMember to GMSMessage. Peer messages have a String
     * first, so this skips them. Returns the sender id and the message.
     */
    private fun User.nextChannelMessage() = events.next { it is Pair<*, *> && it.second is GMSMessage && it.first is GMSChannelMember }
        .let { it as Pair<*, *> }.let { (it.first as GMSChannelMember).userId to it.second as GMSMessage }

    /** release() leaves the channel first and lets go of it once the server has answered; this waits for that. */
    private fun GMSChannel.releaseAndWait() {
        release()
        // An empty getId() is taken to mean released. Polling at 10 ms up to 1000 times allows
        // about 10 seconds.
        repeat(1000) { if (getId().isEmpty()) return else Thread.sleep(10) }
        throw AssertionError("not released")
    }

    @Test
    fun membersJoinTalkAndLeave() {
        val a = User("chan-a").login()
        val b = User("chan-b").login()
        val channelA = a.join("room-1")
        // Asking again for the same channel id returns the same object.
        assertSame(channelA, a.client.createChannel("room-1", a.events))
        val channelB = b.join("room-1")
        assertEquals("joined" to GMSChannelMember("room-1", b.id), a.events.next { it is Pair<*, *> && it.first == "joined" })
        // Matches count 2 only, passing over any earlier count of 1.
        assertEquals("count" to 2, a.events.next { it is Pair<*, *> && it.first == "count" && it.second == 2 })
        // The member order is not relied on, so the lists are compared as sets.
        assertEquals(setOf(a.id, b.id), call<MutableList<String>?> { channelB.getChannelMembers(it) }!!.toSet())

        call<Void?> { channelA.sendMessage(a.client.createMessage("hi room"), it) }
        assertEquals(a.id to "hi room", b.nextChannelMessage().let { it.first to it.second.text })
        val bytes = byteArrayOf(9, -9)
        // The heap buffer is left at position 2 unflipped, so sending trims it to the 2 written
        // bytes.
        call<Void?> { channelA.sendMessage(a.client.createMessage(ByteBuffer.allocate(2).put(bytes)), it) }
        val buffer = b.nextChannelMessage().second.buffer!!
        assertArrayEquals(bytes, ByteArray(buffer.remaining()).also { buffer.get(it) })
        // a direct buffer larger than its bytes, sent twice
        val direct = a.client.createMessage(ByteBuffer.allocateDirect(8).put(bytes))
        repeat(2) {
            call<Void?> { channelA.sendMessage(direct, it) }
            val sent = b.nextChannelMessage().second.buffer!!
            assertArrayEquals(bytes, ByteArray(sent.remaining()).also { sent.get(it) })
        }

        call<Void?> { channelB.leave(it) }
        // An explicit leave is reported as Quit.
        assertEquals(GMSChannelMember("room-1", b.id) to MemberLeftReason.Quit, a.events.next { it is Pair<*, *> && it.second is MemberLeftReason })
        assertEquals("count" to 1, a.events.next { it is Pair<*, *> && it.first == "count" })
        channelB.releaseAndWait()
        channelA.releaseAndWait()
        // Both channels are released, so a must hear no join even though b is in the room again.
        b.join("room-1")
        a.events.none { it is Pair<*, *> && it.first == "joined" }
    }

    @Test
    fun aMemberWhoseConnectionEndsLeavesWithDisconnect() {
        val a = User("chan-drop-a").login()
        val b = User("chan-drop-b").login()
        a.join("room-drop")
        b.join("room-drop")
        // Logging out ends b's connection, and a hears b leave with reason Disconnect.
        call<Void> { b.client.logout(it) }
        assertEquals(GMSChannelMember("room-drop", b.id) to MemberLeftReason.Disconnect,
            a.events.next { it is Pair<*, *> && it.second is MemberLeftReason })
    }

    @Test
    fun channelCallsOutOfTurnFail() {
        val a = User("chan-errors-a").login()
        val channel = a.client.createChannel("room-errors", a.events)!!
        // Before a join, both send and leave fail with not-in-channel codes.
        assertEquals("CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL", fail<Void?> { channel.sendMessage(a.client.createMessage("hi"), it) }.errorMsg)
        assertEquals("LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL", fail<Void?> { channel.leave(it) }.errorMsg)
        call<Void?> { channel.join(it) }
        assertEquals("JOIN_CHANNEL_ERR_ALREADY_JOINED", fail<Void?> { channel.join(it) }.errorMsg)
        // A message with neither text nor bytes is refused.
        assertEquals("CHANNEL_MESSAGE_ERR_INVALID_MESSAGE", fail<Void?> { channel.sendMessage(a.client.createMessage(), it) }.errorMsg)
        // A channel id with spaces gets no channel object at all.
        assertNull(a.client.createChannel("no spaces", a.events))
    }

    @Test
    fun channelAttributes() {
        val a = User("chanattr-a").login()
        val b = User("chanattr-b").login()
        // Only b joins. a changes attributes without being a member, so the member count for
        // room-attr is 1 below.
        b.join("room-attr")
        val notify = ChannelAttributeOptions(true)
        val attributes = { call<List<GMSChannelAttribute>> { a.client.getChannelAttributes("room-attr", it) }!!.associate { it.key to it.value } }

        // With notify true, b's listener gets the full attribute set as one map.
        call<Void> { a.client.setChannelAttributes("room-attr", listOf(GMSChannelAttribute("topic", "go"), GMSChannelAttribute("rule", "19x19")), notify, it) }
        assertEquals(mapOf("topic" to "go", "rule" to "19x19"), b.events.next { it is Map<*, *> })
        // With notify false, b hears nothing, so the change is checked by reading the attributes
        // back.
        call<Void> { a.client.addOrUpdateChannelAttributes("room-attr", GMSChannelAttribute("topic", "chess"), ChannelAttributeOptions(false), it) }
        assertEquals(mapOf("topic" to "chess", "rule" to "19x19"), attributes())
        assertEquals(listOf(GMSChannelAttribute("rule", "19x19")),
            call<List<GMSChannelAttribute>> { a.client.getChannelAttributesByKeys("room-attr", listOf("rule"), it) })
        call<Void> { a.client.deleteChannelAttributesByKeys("room-attr", listOf("rule"), notify, it) }
        assertEquals(mapOf("topic" to "chess"), b.events.next { it is Map<*, *> })
        call<Void> { a.client.clearChannelAttributes("room-attr", notify, it) }
        // A clear notifies members with an empty map.
        assertEquals(emptyMap<String, String>(), b.events.next { it is Map<*, *> })
        assertEquals(emptyMap<String, String>(), attributes())

        assertEquals(mapOf("room-attr" to 1, "room-empty" to 0),
            call<Map<String, Int>> { a.client.getChannelMemberCount(listOf("room-attr", "room-empty"), it) })
        // 0..32 is 33 ids, which exceeds the limit.
        assertEquals("GET_CHANNEL_MEMBER_COUNT_ERR_EXCEED_LIMIT",
            fail<Map<String, Int>> { a.client.getChannelMemberCount((0..32).map { "room$it" }, it) }.errorMsg)
        // An empty key list is an invalid argument.
        assertEquals("ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT",
            fail<Void> { a.client.deleteChannelAttributesByKeys("room-attr", emptyList(), notify, it) }.errorMsg)
    }
}
