/*
 * Checks the connection lifecycle of GMSClient: the state events and debug info after login,
 * logout and the refused send that follows it, a second login of the same id cutting off the
 * first, and a login the server refuses. Connection changes reach the user's events as pairs of
 * state and reason. They are read either in strict order with queue.poll or by skipping ahead with
 * next.
 */
package com.rz.gms.client

import com.rz.gms.StandIn
import com.rz.gms.User
import com.rz.gms.bean.LoginParams
import com.rz.gms.call
import com.rz.gms.connect.Connect
import com.rz.gms.fail
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SignInTest {

    @Test
    fun signInAndOut() {
        val a = User("signin-a").login()
        // login() is expected to leave these two events at the head of the queue, connecting
        // before connected.
        assertEquals(Connect.CONNECTION_STATE_CONNECTING to Connect.CONNECTION_CHANGE_REASON_LOGINING, a.events.queue.poll())
        assertEquals(Connect.CONNECTION_STATE_CONNECTED to Connect.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS, a.events.queue.poll())
        val socket = a.client.debugInfo.tavernSocket!!
        assertEquals(StandIn.shared.url, socket.apiServer)
        assertEquals(StandIn.shared.url, socket.tavernServer)
        assertFalse(socket.connectionId.isNullOrEmpty())
        assertEquals("signin-a", a.client.debugInfo.loginArguments!!.userId)

        call<Void> { a.client.logout(it) }
        // poll rather than next: the disconnect must be the very next event after the two login
        // events.
        assertEquals(Connect.CONNECTION_STATE_DISCONNECTED to Connect.CONNECTION_CHANGE_REASON_LOGOUT, a.events.queue.poll())
        assertEquals("PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN", fail<Void> {
            a.client.sendMessageToPeer("signin-b", a.client.createMessage("hi"), resultCallback = it)
        }.errorMsg)
    }

    @Test
    fun aSecondSignInOfTheSameUserCutsTheFirstOff() {
        val first = User("signin-twice").login()
        // Only the first client is watched; it gets REMOTE_LOGIN and then counts as logged out.
        User("signin-twice").login()
        first.events.next { it == Connect.CONNECTION_STATE_DISCONNECTED to Connect.CONNECTION_CHANGE_REASON_REMOTE_LOGIN }
                assertEquals("LOGOUT_ERR_USER_NOT_LOGGED_IN", fail<Void> { first.client.logout(it) }.errorMsg)
    }

    @Test
    fun aRefusedTokenFailsTheLoginWithTheServersReason() {
        val user = User("signin-refused")
        // An empty token; the server's reason, InvalidToken, comes back in errorMsg after the
        // loginFail prefix.
        val error = fail<Void> { user.client.login(LoginParams("", user.id, System.currentTimeMillis()), it) }
        assertEquals("loginFail: InvalidToken", error.errorMsg)
        // The refusal is also announced as a disconnect with the TOKEN reason.
        user.events.next { it == Connect.CONNECTION_STATE_DISCONNECTED to Connect.CONNECTION_CHANGE_REASON_TOKEN }
        // the client can sign in again after the refusal
        assertTrue(runCatching { user.login() }.isSuccess)
    }
}
