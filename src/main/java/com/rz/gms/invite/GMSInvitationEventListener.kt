package com.rz.gms.invite

/**
 * 一个Invitation请求的对端收到的事件
 */
interface GMSInvitationEventListener {

     /**
      *收到一个invitation邀请请求
      * @param invitation Invitation class
      */
     fun onArrived(invitation: Invitation)

     /**
      *邀请人取消了invitation请求
      * @param invitation Invitation class
      */
     fun onCanceled(invitation: Invitation)

     /**
      *被邀请人接收了invitation请求
      * @param invitation Invitation class
      */
     fun onAccepted(invitation: Invitation)

     /**
      *被邀请人拒绝了invitation请求
      * @param invitation Invitation class
      */
     fun onRefused(invitation: Invitation)

     /**
      *invitation请求失败
      * @param invitation Invitation class
      * @param reason 失败原因
      */
     fun onFailure(invitation: Invitation, reason: InvitationFailureReason)
}
