/*
 * Covers online status and peer user attribute subscriptions through the shared server. Queries
 * return booleans, while subscriptions report PeerOnlineState changes as b logs in and out. After
 * an unsubscribe, no more events arrive. Attribute changes come as one map per peer, with deleted
 * keys as null. Empty, oversized or malformed arguments are refused with their codes.
 */
package com.rz.gms.client

import com.rz.gms.PeerOnlineState
import com.rz.gms.PeerSubscriptionOption
import com.rz.gms.User
import com.rz.gms.call
import com.rz.gms.fail
import com.rz.gms.user.GMSAttribute
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OnlineStatusTest {

    /**
     * Online-status events carry an Int for the peer, while attribute events carry a nested map,
     * so this skips attribute changes.
     */
    private fun User.nextStatus(peer: User) = events.next { it is Map<*, *> && peer.id in it && it[peer.id] is Int }

    @Test
    fun onlineStatusQueriesAndSubscriptions() {
        val a = User("status-a").login()
        val b = User("status-b")
        // b exists but has not logged in, so it reads false.
        assertEquals(mapOf(a.id to true, b.id to false),
            call<Map<String, Boolean>> { a.client.queryPeersOnlineStatus(setOf(a.id, b.id), it) })

        call<Void> { a.client.subscribePeersOnlineStatus(setOf(b.id), it) }
        // Subscribing reports the peer's current state at once, here OFFLINE.
        assertEquals(mapOf(b.id to PeerOnlineState.OFFLINE), a.nextStatus(b))
        b.login()
        assertEquals(mapOf(b.id to PeerOnlineState.ONLINE), a.nextStatus(b))
        call<Void> { b.client.logout(it) }
        assertEquals(mapOf(b.id to PeerOnlineState.OFFLINE), a.nextStatus(b))

        assertEquals(setOf(b.id), call<Set<String>> { a.client.queryPeersBySubscriptionOption(PeerSubscriptionOption.ONLINE, it) })
        call<Void> { a.client.unsubscribePeersOnlineStatus(setOf(b.id), it) }
        assertEquals(emptySet<String>(), call<Set<String>> { a.client.queryPeersBySubscriptionOption(PeerSubscriptionOption.ONLINE, it) })
        // After unsubscribing, b's next login must bring a no status event.
        b.login()
        a.events.none { it is Map<*, *> && b.id in it }
    }

    @Test
    fun userAttributeSubscriptions() {
        val a = User("subattr-a").login()
        val b = User("subattr-b").login()
        call<Void> { a.client.subscribePeersUserAttributes(setOf(b.id), it) }
        assertEquals(setOf(b.id), call<Set<String>> { a.client.queryPeersBySubscriptionOption(PeerSubscriptionOption.USER_ATTRIBUTES, it) })

        call<Void> { b.client.setLocalUserAttributes(listOf(GMSAttribute("mood", "calm"), GMSAttribute("game", "go")), it) }
        // Both keys set in one call arrive in one event.
        assertEquals(mapOf(b.id to mapOf("mood" to "calm", "game" to "go")), a.events.next { it is Map<*, *> && b.id in it })
        call<Void> { b.client.deleteLocalUserAttributesByKeys(listOf("game"), it) }
        // a deleted key comes as GMSAttributeWithState.isDelete (null here)
        assertEquals(mapOf(b.id to mapOf("game" to null)), a.events.next { it is Map<*, *> && b.id in it })

        call<Void> { a.client.unSubscribePeersUserAttributes(setOf(b.id), it) }
        // Unsubscribed first, so clearing b's attributes must not reach a.
        call<Void> { b.client.clearLocalUserAttributes(it) }
        a.events.none { it is Map<*, *> && b.id in it }
    }

    @Test
    fun subscriptionArgumentsTheSdkRefuses() {
        val a = User("status-errors-a").login()
        assertEquals("SUBSCRIPTION_ERR_INVALID_ARGUMENT", fail<Void> { a.client.subscribePeersOnlineStatus(emptySet(), it) }.errorMsg)
        // 0..512 is 513 ids, which exceeds the subscription limit.
        assertEquals("SUBSCRIPTION_ERR_OVER_LIMIT",
            fail<Void> { a.client.subscribePeersOnlineStatus((0..512).map { "u$it" }.toSet(), it) }.errorMsg)
        // An id with a space is refused.
        assertEquals("QUERY_PEERS_ONLINE_STATUS_ERR_INVALID_ARGUMENT",
            fail<Map<String, Boolean>> { a.client.queryPeersOnlineStatus(setOf("no spaces"), it) }.errorMsg)
    }
}
