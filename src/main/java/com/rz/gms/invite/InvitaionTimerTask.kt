/*
 * Wraps an invitation in a Runnable that marks it failed as expired when run, unless it was
 * already handled. Both constructors set the invitation and the failure callback before calling
 * init, because init reads them to build the runnable. The one-argument constructor passes a
 * callback that ignores failures. Whoever schedules the runnable is expected to set dealInTime
 * once the invitation is answered in time.
 */
package com.rz.gms.invite

import com.rz.gms.ErrorInfo
import com.rz.gms.callback.ResultCallbackFail
import com.rz.gms.utils.LogUtils

/**
 * invitation请求超时task
 */
class InvitaionTimerTask {
    var invitation: Invitation
    var failedCallback: ResultCallbackFail
    lateinit var runnable: InvitaionTimerRunnable

    /**
     * 创建一个InvitationTimerTask
     * @param  invitation Invitation sdk类
     * @param  failedCallback call out的状态接口
     */
    constructor(invitation: Invitation,failedCallback: ResultCallbackFail) {
        this.invitation = invitation
        this.failedCallback = failedCallback
        init()
    }

    /**
     * 创建一个InvitationTimerTask
     * @param  invitation Invitation sdk类
     */
    constructor(invitation: Invitation) {
        this.invitation = invitation
        this.failedCallback = object: ResultCallbackFail{
            override fun onFailure(errorInfo: ErrorInfo) {
            }
        }
        init()
    }

    fun init(){
        runnable = InvitaionTimerRunnable(invitation,failedCallback)
    }

    class InvitaionTimerRunnable(
        var invitation: Invitation,
        var failedCallback: ResultCallbackFail): Runnable {
        var isDone = false
        val ERROR = InvitationFailureReason.INVITATION_ERR_INVITATION_EXPIRE
        val TIME_LIMIT = 60000L
        var dealInTime = false
        /**
         * Optional: when null, run still fails the invitation and calls failedCallback, but
         * notifies no listener.
         */
        var listener : GMSInvitationEventListener?= null

         /**
          * 超时处理: 未及时处理时将邀请置为失败并通知失败回调与监听者
          */
        override fun run() {
            // Whether or not this branch runs, both flags end true, so a second call to run does
            // nothing.
            if(!dealInTime){
                invitation.state=InviteState.INVITATION_STATE_FAILURE
                failedCallback.onFailure(ErrorInfo(InviteResult.INVITATION_API_CALL_ERR_FAILURE, ERROR))

                if(listener != null ){
                    LogUtils.e("invitation onFailure ","invitation:$invitation" + " reason:" + InvitationFailureReason.INVITATION_ERR_INVITATION_EXPIRE)
                    listener?.onFailure(invitation,InvitationFailureReason(InvitationFailureReason.INVITATION_ERR_INVITATION_EXPIRE))
                }

            }
            dealInTime=true
            isDone =true

        }
    }
}
