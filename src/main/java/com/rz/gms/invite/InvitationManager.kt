package com.rz.gms.invite

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.connect.UserModel

/**
 * 主动约呼叫请求的管理类声明抽象类
 */
abstract class InvitationManager {
    //用户的model
    protected var userModelInfo: UserModel? = null

    /**
     *监听Invitation各种状态请求
     * @param listener Invitation监听接口
     */
    abstract fun setEventListener(listener: GMSInvitationEventListener)

    /**
     *创建一个Invitation的实现接口
     * @param invitee 被邀请人
     * @param requestInfo 邀请时发出的信息
     * @return Invitation 对象 或者是 null
     */
    protected abstract fun createImpl(invitee: String, requestInfo: String? = null): Invitation?
    /**
     *发出Invitation的实现接口
     * @param invitation Invitation对象
     * @param result 发送邀请请求状态
     * @return 错误标志值
     */
    protected abstract fun sendImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int


    /**
     *取消Invitation的实现接口
     * @param invitation Invitation对象
     * @param result 取消邀请请求状态
     */
    protected abstract fun cancelImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int

    /**
     *接收 Invitation的实现接口
     * @param invitation Invitation对象
     * @param result call out Invitation的对应接口
     */
    protected abstract fun acceptImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int

    /**
     *拒绝Invitation的实现接口
     * @param invitation Invitation对象
     * @param result call out的拒绝请求状态
     */
    protected abstract fun refuseImpl(invitation: Invitation, result: ResultCallback<Invitation>): Int

    /**
     * 创建一个invitation的请求方法
     * @param invitee 被邀请者
     * @param requestInfo 请求信息
     */
    fun create(invitee: String, requestInfo: String? = null): Invitation? {
        // A null callback is passed, so a logged-out caller just gets null with no failure
        // notification.
        if (!checkLoginState(null)) {
            return null
        }else{
            return createImpl(invitee,requestInfo)
        }
    }

    /**
     * 发送一个invitation的方法
     * @param invitation invitation SDK 类
     * @param result invitation 请求状态的监听接口
     */
    fun send(invitation: Invitation, result: ResultCallback<Invitation>): Int{

        // When the check fails, result.onFailure has already run before this code returns, so
        // callers see both.
        if (!checkLoginState(result)) {
            return InvitationApiCallError.INVITATION_API_CALL_ERR_USER_NOT_LOGGED_IN
        }else{
            return sendImpl(invitation, result)
        }

    }

    /**
     * 取消一个invitation的请求方法
     * @param invitation invitation SDK 类
     * @param result invitation 取消请求状态的监听接口
     */
    fun cancel(invitation: Invitation, result: ResultCallback<Invitation>):Int{
        if (!checkLoginState(result)) {
            return InvitationApiCallError.INVITATION_API_CALL_ERR_USER_NOT_LOGGED_IN
        }else{
            return cancelImpl(invitation, result)
        }

    }

    /**
     * 接受一个invitation的请求方法
     * @param invitation invitation SDK 类
     * @param result invitation 接收请求状态的监听接口
     */
    fun accept(invitation: Invitation, result: ResultCallback<Invitation>):Int {
        if (!checkLoginState(result)) {
            return InvitationApiCallError.INVITATION_API_CALL_ERR_USER_NOT_LOGGED_IN
        }else{
            return acceptImpl(invitation, result)
        }

    }
    /**
     * 拒绝一个invitation的请求方法
     * @param invitation invitation SDK 类
     * @param result invitation 拒绝请求状态的监听接口
     */
    fun refuse(invitation: Invitation, result: ResultCallback<Invitation>):Int{
            if (!checkLoginState(result)) {
                return InvitationApiCallError.INVITATION_API_CALL_ERR_USER_NOT_LOGGED_IN
            }else{
                return refuseImpl(invitation, result)
            }
    }


    /**
     * A disconnected login counts as logged in and lets every call through. Only a user who is
     * neither disconnected nor logged in is rejected. Throws if userModelInfo was never set.
     */
    private fun checkLoginState(result: ResultCallback<Invitation>?): Boolean {

        if(userModelInfo!!.isLoginDisconnect()) {
            return true
        }

        if (!userModelInfo!!.isLogin()) {
            // Reported with INVITATION_ERR_NOT_LOGGED_IN, which callers can match against the
            // reason string.
            result?.onFailure(ErrorInfo(
                InviteResult.INVITATION_API_CALL_ERR_FAILURE, InvitationFailureReason.INVITATION_ERR_NOT_LOGGED_IN))
            return false
        }
        return true
    }

}
