/*
 * Checks session recovery against a StandIn that is stopped and restarted on the same port. After
 * the restart, the client must sign in again by itself. It must also bring back its user
 * attributes, both peer subscriptions and its channel membership. The second test logs in with a
 * timestamp two days old, renews the token when told it expired, and checks that a reconnect then
 * uses the renewed token. Each test owns its server, so stopping it does not touch the shared one.
 */
package com.rz.gms.client

import com.rz.gms.PeerOnlineState
import com.rz.gms.PeerSubscriptionOption
import com.rz.gms.Result
import com.rz.gms.StandIn
import com.rz.gms.User
import com.rz.gms.bean.LoginParams
import com.rz.gms.call
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.connect.Connect
import com.rz.gms.connect.bean.LoginArguments
import com.rz.gms.user.GMSAttribute
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class ConnectionTest {

    @Test
    fun afterAServerRestartTheClientSignsInAgainAndRestoresItsSession() {
        // A server of its own, because this test stops it.
        var server = StandIn()
        val a = User("lost-a", server).login()
        call<Void> { a.client.setLocalUserAttributes(listOf(GMSAttribute("mood", "calm")), it) }
        call<Void> { a.client.subscribePeersOnlineStatus(setOf("lost-b"), it) }
        call<Void> { a.client.subscribePeersUserAttributes(setOf("lost-b"), it) }
        val channel = a.client.createChannel("room-lost", a.events)!!
        call<Void?> { channel.join(it) }

        server.close()
        // the stand-in tells its sessions serverExit as it stops
        a.events.next { it == Connect.CONNECTION_STATE_RECONNECTING to Connect.CONNECTION_CHANGE_REASON_INTERRUPTED }
        // The same port, so the client's configured URL reaches the new server.
        server = StandIn(server.port)
        try {
            // 20 seconds leaves room for reconnect attempts.
            a.events.next(20) { it == Connect.CONNECTION_STATE_CONNECTED to Connect.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS }
            // a request of a's own comes after what the SDK sent on reconnecting
            assertEquals(setOf("lost-b"),
                call<Set<String>> { a.client.queryPeersBySubscriptionOption(PeerSubscriptionOption.USER_ATTRIBUTES, it) })

            val b = User("lost-b", server).login()
            // a hears b come online, so its online-status subscription was restored.
            assertEquals(mapOf("lost-b" to PeerOnlineState.ONLINE), a.events.next { it is Map<*, *> && "lost-b" in it })
            // b reads a's attribute from the new server, so a's attributes were set again.
            assertEquals(listOf("mood" to "calm"),
                call<List<GMSAttribute>> { b.client.getUserAttributes(a.id, it) }!!.map { it.key to it.value })
            call<Void> { b.client.setLocalUserAttributes(listOf(GMSAttribute("game", "go")), it) }
            assertEquals(mapOf("lost-b" to mapOf("game" to "go")), a.events.next { it is Map<*, *> && "lost-b" in it })
            val bChannel = b.client.createChannel("room-lost", b.events)!!
            call<Void?> { bChannel.join(it) }
            assertEquals(setOf(a.id, b.id), call<MutableList<String>?> { bChannel.getChannelMembers(it) }!!.toSet())
            // a hears b join, so a's channel is a member again after the reconnect.
            assertEquals("joined" to GMSChannelMember("room-lost", b.id), a.events.next { it is Pair<*, *> && it.first == "joined" })
        } finally {
            server.close()
        }
    }

    @Test
    fun anExpiredTokenIsRenewed() {
        var server = StandIn()
        try {
            val a = User("token-a", server)
            val login = Result<Void>()
            // 2 * 24 * 3600 * 1000 = 172,800,000 ms, two days back. The login does not finish yet,
            // and a hears tokenExpired.
            a.client.login(LoginParams("token", a.id, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L), login)
            a.events.next { it == "tokenExpired" }
            val renewed = System.currentTimeMillis()
            call<Void> { a.client.renewToken(LoginParams("token2", a.id, renewed), it) }
            // The original login completes only after the renewal.
            login.get()
            a.events.next { it == Connect.CONNECTION_STATE_CONNECTED to Connect.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS }
            call<Void> { a.client.setLocalUserAttributes(listOf(GMSAttribute("k", "v")), it) }
            assertEquals(LoginArguments(a.id, "token2", renewed), a.client.debugInfo.loginArguments)

            // a reconnect sends the renewed token, not the expired one
            server.close()
            server = StandIn(server.port)
            // The assertion inside the matcher fails the test if tokenExpired arrives before the
            // connected state.
            a.events.next(20) {
                assertNotEquals("tokenExpired", it)
                it == Connect.CONNECTION_STATE_CONNECTED to Connect.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS
            }
            call<Void> { a.client.setLocalUserAttributes(listOf(GMSAttribute("k", "w")), it) }
        } finally {
            server.close()
        }
    }
}
