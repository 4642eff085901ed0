/*
 * Checks user attributes: setting, merging, deleting and clearing a user's own attributes, and
 * reading them from a peer whole, by key and for several peers. It also checks that a throwing
 * callback blocks no later answer, and the errors for bad arguments or offline users. Attribute
 * lists are compared as key-to-value maps through asMap, so order is ignored and a null list
 * counts as empty.
 */
package com.rz.gms.client

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.User
import com.rz.gms.call
import com.rz.gms.fail
import com.rz.gms.user.GMSAttribute
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UserAttributesTest {

    /** A callback that throws whatever it is told. */
    private class Throwing<T> : ResultCallback<T> {
        override fun onSuccess(responseInfo: T?) = throw IllegalStateException("onSuccess")
        override fun onFailure(errorInfo: ErrorInfo) = throw IllegalStateException("onFailure")
    }

    /**
     * If keys repeat, associate keeps the last value.
     */
    private fun List<GMSAttribute>?.asMap() = orEmpty().associate { it.key to it.value }

    private fun User.attributesOf(peer: User) = call<List<GMSAttribute>> { client.getUserAttributes(peer.id, it) }.asMap()

    @Test
    fun localAttributesAreReadBackByPeers() {
        val a = User("attr-a").login()
        val b = User("attr-b").login()
        call<Void> { a.client.setLocalUserAttributes(listOf(GMSAttribute("mood", "calm"), GMSAttribute("game", "go")), it) }
        assertEquals(mapOf("mood" to "calm", "game" to "go"), b.attributesOf(a))

        // addOrUpdate merges: mood is overwritten, level is added, and game, not named here, is
        // kept.
        call<Void> { a.client.addOrUpdateLocalUserAttributes(listOf(GMSAttribute("mood", "glad"), GMSAttribute("level", "3")), it) }
        assertEquals(mapOf("mood" to "glad", "game" to "go", "level" to "3"), b.attributesOf(a))
        // A key the user lacks, here none, is left out rather than returned empty.
        assertEquals(mapOf("level" to "3"),
            call<List<GMSAttribute>> { b.client.getUserAttributesByKeys(a.id, listOf("level", "none"), it) }.asMap())

        call<Void> { a.client.deleteLocalUserAttributesByKeys(listOf("game"), it) }
        val peers = call<Map<String, List<GMSAttribute>>> { b.client.getPeersUserAttributes(setOf(a.id, b.id), it) }!!
        // b, who has no attributes, maps to an empty list and is not left out, unlike the offline
        // peer in attributesErrorPaths.
        assertEquals(mapOf(a.id to mapOf("mood" to "glad", "level" to "3"), b.id to emptyMap()), peers.mapValues { it.value.asMap() })
        val byKeys = call<Map<String, List<GMSAttribute>>> { b.client.getPeersUserAttributesByKeys(setOf(a.id), setOf("mood"), it) }!!
        assertEquals(mapOf("mood" to "glad"), byKeys[a.id].asMap())

        call<Void> { a.client.clearLocalUserAttributes(it) }
        assertEquals(emptyMap<String, String>(), b.attributesOf(a))
    }

    @Test
    fun aCallbackThatThrowsStopsNoLaterAnswer() {
        val a = User("attr-throw-a").login()
        // The outcome is seen only through the later read: the set must take effect although its
        // onSuccess throws.
        a.client.setLocalUserAttributes(listOf(GMSAttribute("k", "v")), Throwing())
        assertEquals(mapOf("k" to "v"), a.attributesOf(a))
        // After onFailure throws, the following read must still be answered.
        a.client.getUserAttributes("attr-nobody", Throwing())
        assertEquals(mapOf("k" to "v"), a.attributesOf(a))
    }

    @Test
    fun attributesErrorPaths() {
        val a = User("attr-errors-a").login()
        // a user who is not signed in has no attributes to read
        val error = fail<List<GMSAttribute>> { a.client.getUserAttributes("attr-nobody", it) }
        // Reading an offline user fails with code 6.
        assertEquals(6, error.errorCode)
        // arguments the SDK refuses before sending
        assertEquals("ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT", fail<Void> { a.client.setLocalUserAttributes(emptyList(), it) }.errorMsg)
        assertEquals("ATTRIBUTE_OPERATION_ERR_INVALID_ARGUMENT",
            fail<Void> { a.client.addOrUpdateLocalUserAttributes(listOf(GMSAttribute("k", "v".repeat(8 * 1024 + 1))), it) }.errorMsg)
        // a peer that is not online is left out of getPeersUserAttributes
        assertEquals(emptyMap<String, Any>(),
            call<Map<String, List<GMSAttribute>>> { a.client.getPeersUserAttributes(setOf("attr-nobody"), it) })
    }
}
