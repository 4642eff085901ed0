/*
 * Checks invitations between two signed-in users through each client's GMSCallManager: sending,
 * accepting, refusing, canceling, expiry by the posted timer task, and the rules on who may act on
 * an invitation and in which state. calls() registers the user's events as the manager's listener,
 * so callbacks land there as pairs of a kind and an Invitation. next(kind) skips to the first pair
 * of that kind. Operations that take a callback also return an InvitationApiCallError, so refusals
 * are asserted from that value without waiting.
 */
package com.rz.gms.invite

import com.rz.gms.Result
import com.rz.gms.User
import com.rz.gms.call
import com.rz.gms.fail
import com.rz.gms.invite.impl.InvitationManagerImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class InvitationTest {

    /**
     * Sets events as the listener on each call; every test calls it once per user before any
     * invitation is sent.
     */
    private fun User.calls(): InvitationManager = client.GMSCallManager!!.also { it.setEventListener(events) }

    private fun User.next(kind: String) = (events.next { it is Pair<*, *> && it.first == kind } as Pair<*, *>).second as Invitation

    @Test
    fun invitationsAreAcceptedRefusedAndCanceled() {
        val a = User("invite-a").login()
        val b = User("invite-b").login()
        val aCalls = a.calls()
        val bCalls = b.calls()

        val first = aCalls.create(b.id, "play go?")!!
        call<Invitation> { aCalls.send(first, it) }
        val arrived = b.next("arrived")
        assertEquals(listOf(a.id, b.id, "play go?"), listOf(arrived.getInviter(), arrived.getInvitee(), arrived.getRequestInfo()))
        // The invitee may set the response info, so b gets OK, while the inviter's attempt in the
        // rules test gets WRONG_IDENTITY.
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_OK, arrived.setResponseInfo("yes"))
        call<Invitation> { bCalls.accept(arrived, it) }
        val accepted = a.next("accepted")
        assertEquals("yes", accepted.getResponseInfo())
        // The accept also updates the inviter's own object: first, never passed to accept, now
        // reads ACCEPTED.
        assertEquals(InviteState.INVITATION_STATE_ACCEPTED, first.getState())

        call<Invitation> { aCalls.send(aCalls.create(b.id)!!, it) }
        call<Invitation> { bCalls.refuse(b.next("arrived"), it) }
        assertEquals(InviteState.INVITATION_STATE_REFUSED, a.next("refused").getState())

        val third = aCalls.create(b.id)!!
        call<Invitation> { aCalls.send(third, it) }
        val toCancel = b.next("arrived")
        call<Invitation> { aCalls.cancel(third, it) }
        assertEquals(InviteState.INVITATION_STATE_CANCELED, b.next("canceled").getState())
        // toCancel was taken before the cancel, yet it now reads CANCELED too.
        assertEquals(InviteState.INVITATION_STATE_CANCELED, toCancel.getState())
    }

    @Test
    fun anUnansweredInvitationExpires() {
        val a = User("invite-expire-a").login()
        val b = User("invite-expire-b").login()
        val aCalls = a.calls()
        val invitation = aCalls.create(b.id)!!
        call<Invitation> { aCalls.send(invitation, it) }
        // run the 60 s expiry that the manager posted
        (aCalls as InvitationManagerImpl).pendingInvitations[invitation]!!.runnable.run()
        // For expiry the event kind is the failure reason itself.
        assertEquals(invitation, a.next(InvitationFailureReason.INVITATION_ERR_INVITATION_EXPIRE))
        assertEquals(InviteState.INVITATION_STATE_FAILURE, invitation.getState())
        // The expired invitation is in FAILURE state, so cancel is refused as INVALID_STATE.
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_STATE, aCalls.cancel(invitation, Result()))
        // a task given a failure callback reports the expiry there as well
        val failed = Result<Invitation>()
        // A task built with a Result reports the expiry as that Result's error, with the reason as
        // errorMsg.
        InvitaionTimerTask(aCalls.create(b.id)!!, failed).runnable.run()
        assertEquals(InvitationFailureReason.INVITATION_ERR_INVITATION_EXPIRE, failed.error().errorMsg)
    }

    @Test
    fun invitationOpsFromTheWrongSideOrStateAreRefused() {
        val a = User("invite-rules-a").login()
        val b = User("invite-rules-b").login()
        val aCalls = a.calls()
        val bCalls = b.calls()
        val invitation = aCalls.create(b.id, "hi")!!
        // Before it is sent, cancel is refused on state, and the inviter may not set the response.
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_STATE, aCalls.cancel(invitation, Result()))
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY, invitation.setResponseInfo("no"))
        call<Invitation> { aCalls.send(invitation, it) }
        // A second send is refused on state, and accept belongs to the invitee.
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_STATE, aCalls.send(invitation, Result()))
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY, aCalls.accept(invitation, Result()))
        val arrived = b.next("arrived")
        // The invitee may neither cancel nor change the request info.
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY, bCalls.cancel(arrived, Result()))
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY, arrived.setRequestInfo("changed"))
        call<Invitation> { bCalls.refuse(arrived, it) }
        // Once refused, the invitation cannot be accepted.
        assertEquals(InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_STATE, bCalls.accept(arrived, Result()))

        // the server's answer for a peer who is offline
        val toNobody = aCalls.create("invite-nobody")!!
        // create accepts the id of an offline user; the send then fails with code 4.
        assertEquals(4, fail<Invitation> { aCalls.send(toNobody, it) }.errorCode)
        // An id with a space is refused at create, which returns null.
        assertNull(aCalls.create("no spaces"))
        call<Void> { a.client.logout(it) }
        // After logout the client has no GMSCallManager.
        assertNull(a.client.GMSCallManager)
    }
}
