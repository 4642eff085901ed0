/*
 * Carries call invitations between the local user and peers over the socket client given to
 * attach. Sending and answering go out through invitationOp as INVITATION_OP commands, and they
 * change an invitation's state only after the server's ack returns without error. Incoming
 * INVITATION_NOTIFY events are handled in onInvitationNotify. pendingInvitations ties each ARRIVED
 * invitation to its timer task: startTimer adds entries, and a successful answer, a closing
 * notification or clear removes them and stops the timer. Ack handlers and notifications both run
 * while holding loginState.callBackRwl.
 */
package com.rz.gms.invite.impl

import com.rz.gms.ResultCallback
import com.rz.gms.client.impl.GMSClientImplLoginState
import com.rz.gms.connect.DBAck
import com.rz.gms.connect.DbSocketClient
import com.rz.gms.connect.DbSocketEvent
import com.rz.gms.connect.EventInterface
import com.rz.gms.connect.UserModel
import com.rz.gms.error.ErrorInfoMap
import com.rz.gms.invite.GMSInvitationEventListener
import com.rz.gms.invite.InvitaionTimerTask
import com.rz.gms.invite.Invitation
import com.rz.gms.invite.InvitationApiCallError
import com.rz.gms.invite.InvitationManager
import com.rz.gms.invite.InvitationNotifyType
import com.rz.gms.invite.InviteState
import com.rz.gms.invite.InviteType
import com.rz.gms.invite.timer.Timers
import com.rz.gms.utils.DBAckResultUtils
import com.rz.gms.utils.LogUtils
import com.rz.gms.utils.RegexMatches
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.withLock
import org.json.JSONObject

/**
 * InvitationManager 实现: 邀请操作以 invitationOp 命令发送，对端的 InvitationNotify 事件交给 GMSInvitationEventListener，
 * 未在 60s 内得到回应的邀请以 INVITATION_ERR_INVITATION_EXPIRE 结束。
 */
class InvitationManagerImpl : InvitationManager() {

    private val TAG = InvitationManagerImpl::class.java.simpleName
    private lateinit var loginState: GMSClientImplLoginState
    private var dbSocketClient: DbSocketClient? = null
    private var listener: GMSInvitationEventListener? = null

    // 等待回应的邀请及其超时task
    internal val pendingInvitations = ConcurrentHashMap<Invitation, InvitaionTimerTask>()

    /**
     * Must run before the other methods, which rely on the loginState, socket client and
     * userModelInfo set here; userModelInfo is dereferenced with !! throughout. The notify
     * listener is registered only when a socket client is given.
     */
    fun attach(loginState: GMSClientImplLoginState, dbSocketClient: DbSocketClient?, userModelInfo: UserModel) {
        this.loginState = loginState
        this.dbSocketClient = dbSocketClient
        this.userModelInfo = userModelInfo
        dbSocketClient?.registerEventListener(DbSocketEvent.INVITATION_NOTIFY, object : EventInterface(TAG) {
            override fun invoke(obj: Array<out Any?>) {
                // A notification whose first argument is missing or is not a JSONObject is dropped
                // silently.
                loginState.callBackRwl.withLock { (obj.getOrNull(0) as? JSONObject)?.let { onInvitationNotify(it) } }
            }
        })
    }

    /**
     * 结束所有等待中的邀请及其超时task
     */
    fun clear() {
        // Each pending invitation is marked failed and its timer stopped, and no listener callback
        // is made for them.
        for (task in pendingInvitations.values) {
            stopTimer(task)
            task.invitation.state = InviteState.INVITATION_STATE_FAILURE
        }
        pendingInvitations.clear()
    }

    override fun setEventListener(listener: GMSInvitationEventListener) {
        this.listener = listener
        // Timers already running were given the old listener in startTimer, so each one is
        // repointed; timers started later pick up the field.
        pendingInvitations.values.forEach { it.runnable.listener = listener }
    }

    override fun createImpl(invitee: String, requestInfo: String?): Invitation? {
        if (!RegexMatches.matches(RegexMatches.USERID_PATTERN, invitee)) {
            return null
        }
        val invitation = Invitation(userModelInfo!!.userInfo.uid, userModelInfo!!)
        invitation.invitee = invitee
        // A null requestInfo is accepted and left unset, but a non-null one must pass
        // setRequestInfo or no invitation is returned.
        if (requestInfo != null && invitation.setRequestInfo(requestInfo) != InvitationApiCallError.INVITATION_API_CALL_ERR_OK) {
            return null
        }
        return invitation
    }

    override fun sendImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int {
        if (!isSelf(invitation.inviter)) return InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY
        if (invitation.invitee.isNullOrEmpty()) return InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT
        if (invitation.state != InviteState.INVITATION_STATE_IDLE) return InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_STATE
        // Returning OK only means the request was handed on. ARRIVED and the timer follow the
        // server's ack, so a failed ack leaves the invitation IDLE.
        return invitationOp(InviteType.SEND, invitation, result) {
            invitation.state = InviteState.INVITATION_STATE_ARRIVED
            startTimer(invitation)
        }
    }

    override fun cancelImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int {
        if (!isSelf(invitation.inviter)) return InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY
        return answer(InviteType.CANCEL, InviteState.INVITATION_STATE_CANCELED, invitation, result)
    }

    override fun acceptImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int {
        if (!isSelf(invitation.invitee)) return InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY
        return answer(InviteType.ACCEPT, InviteState.INVITATION_STATE_ACCEPTED, invitation, result)
    }

    override fun refuseImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int {
        if (!isSelf(invitation.invitee)) return InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY
        return answer(InviteType.REFUSE, InviteState.INVITATION_STATE_REFUSED, invitation, result)
    }

    /**
     * 结束一个已送达的邀请: 取消、接受或拒绝
     */
    private fun answer(type: String, endState: Int, invitation: Invitation, result: ResultCallback<Invitation>): Int {
        // Only an ARRIVED invitation can be cancelled, accepted or refused; one that has already
        // ended returns INVALID_STATE.
        if (invitation.state != InviteState.INVITATION_STATE_ARRIVED) {
            return InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_STATE
        }
        return invitationOp(type, invitation, result) {
            pendingInvitations.remove(invitation)?.let { stopTimer(it) }
            invitation.state = endState
        }
    }

    private fun invitationOp(type: String, invitation: Invitation, result: ResultCallback<Invitation>, onSent: () -> Unit): Int {
        val json = JSONObject().put("type", type).put("invitation", invitation.getJsonObject())
        dbSocketClient?.sendSocketMsg(DbSocketEvent.INVITATION_OP, json, object : DBAck {
            override fun call(vararg args: Any?) {
                loginState.callBackRwl.withLock {
                    // When checkResponseError reports an error, this bare return leaves call
                    // itself, which the inline withLock permits, and the lock is still released;
                    // onSent and onSuccess then never run.
                    if (DBAckResultUtils.checkResponseError(args, ErrorInfoMap.TYPE_invitationOp, result)) return
                    onSent()
                    result.onSuccess(invitation)
                }
            }
        })
        return InvitationApiCallError.INVITATION_API_CALL_ERR_OK
    }

    private fun onInvitationNotify(ob: JSONObject) {
        // The wire type is matched against each enum name in lower case, so "accepted" selects
        // ACCEPTED; any other type, or a missing invitation object, ends handling here.
        val type = InvitationNotifyType.values().firstOrNull { it.name.lowercase() == ob.optString("type") } ?: return
        val json = ob.optJSONObject("invitation") ?: return
        val received = Invitation(json.optString("inviter"), userModelInfo!!)
        received.invitee = json.optString("invitee")
        received.requestInfo = json.optString("requestInfo", null)
        received.responseInfo = json.optString("responseInfo", null)
        LogUtils.i(LogUtils.LOG_TYPE_INVITATION, type, received)
        if (type == InvitationNotifyType.ARRIVED) {
            received.state = InviteState.INVITATION_STATE_ARRIVED
            // A received invitation is tracked too: it gets a timer and a pending entry before the
            // listener hears of it.
            startTimer(received)
            listener?.onArrived(received)
            return
        }
        // 其余通知结束一个等待中的邀请
        val task = pendingInvitations[received] ?: return
        val invitation = task.invitation
        if (invitation.state != InviteState.INVITATION_STATE_ARRIVED) return
        pendingInvitations.remove(invitation)
        stopTimer(task)
        when (type) {
            InvitationNotifyType.CANCELED -> {
                invitation.state = InviteState.INVITATION_STATE_CANCELED
                listener?.onCanceled(invitation)
            }
            InvitationNotifyType.ACCEPTED -> {
                invitation.state = InviteState.INVITATION_STATE_ACCEPTED
                // responseInfo is copied only for accepted and refused notifications; a
                // cancellation keeps the stored value.
                invitation.responseInfo = received.responseInfo
                listener?.onAccepted(invitation)
            }
            InvitationNotifyType.REFUSED -> {
                invitation.state = InviteState.INVITATION_STATE_REFUSED
                invitation.responseInfo = received.responseInfo
                listener?.onRefused(invitation)
            }
            InvitationNotifyType.ARRIVED -> {}
        }
    }

    private fun startTimer(invitation: Invitation) {
        val task = InvitaionTimerTask(invitation)
        task.runnable.listener = listener
        // put returns any task already held for an equal invitation, and that timer is stopped, so
        // a repeated ARRIVED for the same invitation replaces its timer rather than adding a
        // second one.
        pendingInvitations.put(invitation, task)?.let { stopTimer(it) }
        Timers.getInstance().postRunnableDelay(task.runnable, task.runnable.TIME_LIMIT)
    }

    private fun stopTimer(task: InvitaionTimerTask) {
        task.runnable.dealInTime = true
        Timers.getInstance().removeRunnable(task.runnable)
    }

    private fun isSelf(userId: String?): Boolean = userId != null && userId == userModelInfo!!.userInfo.uid
}
