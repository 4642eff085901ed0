/*
 * Covers a client that never signs in. Each call checked fails at once with the NOT_LOGGED_IN code
 * for that kind of call. No call manager exists yet, and the tavern server is empty. A login whose
 * user id has spaces fails its argument check before any connection is made.
 */
package com.rz.gms.client

import com.rz.gms.SendMessageOptions
import com.rz.gms.bean.LoginParams
import com.rz.gms.channel.bean.ChannelAttributeOptions
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.fail
import com.rz.gms.newClient
import com.rz.gms.user.GMSAttribute
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** What a client answers before it signs in: no server is needed. */
class GMSClientLoggedOutTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own client.
     */
    private val client = newClient("http://127.0.0.1:9")
    private val options = ChannelAttributeOptions(false)

    @Test
    fun callsBeforeSignInFailWithNotLoggedIn() {
        assertEquals("PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN", fail<Void> {
            client.sendMessageToPeer("b", client.createMessage("hi"), SendMessageOptions(false, false), it)
        }.errorMsg)
        assertEquals("ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN", fail<Void> {
            client.setChannelAttributes("c", listOf(GMSChannelAttribute("k", "v")), options, it)
        }.errorMsg)
        assertEquals("ATTRIBUTE_OPERATION_ERR_USER_NOT_LOGGED_IN", fail<Void> {
            client.setLocalUserAttributes(listOf(GMSAttribute("k", "v")), it)
        }.errorMsg)
        assertEquals("GET_CHANNEL_MEMBER_COUNT_ERR_USER_NOT_LOGGED_IN",
            fail<Map<String, Int>> { client.getChannelMemberCount(listOf("c"), it) }.errorMsg)
        assertEquals("PEER_QUERY_ONLINE_ERR_USER_NOT_LOGGED_IN",
            fail<Map<String, Boolean>> { client.queryPeersOnlineStatus(setOf("b"), it) }.errorMsg)
        assertEquals("PEER_SUBSCRIPTION_STATUS_ERR_USER_NOT_LOGGED_IN",
            fail<Void> { client.subscribePeersOnlineStatus(setOf("b"), it) }.errorMsg)
        assertEquals("GET_PEERS_ATTRIBUTES_ERR_USER_NOT_LOGGED_IN",
            fail<Map<String, List<GMSAttribute>>> { client.getPeersUserAttributes(setOf("b"), it) }.errorMsg)
        assertEquals("LOGOUT_ERR_USER_NOT_LOGGED_IN", fail<Void> { client.logout(it) }.errorMsg)
        // Before sign-in there is no call manager, and the debug info shows an empty tavern
        // server.
        assertNull(client.GMSCallManager)
        assertEquals("", client.debugInfo.tavernSocket!!.tavernServer)
    }

    @Test
    fun loginRefusesAnInvalidUserId() {
        // The user id is checked before anything is sent.
        val error = fail<Void> { client.login(LoginParams("token", "not a valid id", System.currentTimeMillis()), it) }
        assertEquals("LOGIN_ERR_INVALID_ARGUMENT", error.errorMsg)
    }
}
