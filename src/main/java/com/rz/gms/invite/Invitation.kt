/*
 * Holds one invitation's inviter, invitee, request and response text and state, and checks who may
 * write the text. setRequestInfo and setResponseInfo compare the stored inviter or invitee with
 * the uid in userModelInfo. They accept only text under CONTENT_LIMIT characters and return an
 * InvitationApiCallError code instead of throwing. getJsonObject serializes the same fields, while
 * equals and hashCode use only inviter and invitee.
 */
package com.rz.gms.invite

import com.rz.gms.connect.UserModel
import com.rz.gms.utils.EmptyUtils
import com.rz.gms.utils.LogUtils
import org.json.JSONObject

/**
 * @param inviter 邀请者
 * @param userModelInfo 用户的model
 */
class Invitation constructor(inviter: String,userModelInfo: UserModel): Cloneable {

    internal var inviter: String? = null
    internal var invitee: String? = null
    internal var requestInfo: String? = null
    internal var responseInfo: String? = null
    /**
     * Starts at 0 in init, and InvitaionTimerRunnable overwrites it with INVITATION_STATE_FAILURE
     * on expiry.
     */
    internal var state: Int? = null
    /**
     * 8 * 1024 = 8192, and text must be strictly shorter, so an 8191-character string is accepted
     * and an 8192-character one is rejected.
     */
    internal val CONTENT_LIMIT: Int = 8*1024

    internal var userModelInfo: UserModel? = null

    init {
        this.state = 0
        this.inviter = inviter
        this.userModelInfo = userModelInfo
    }

    /**
     *获取邀请者
     * @return 邀请者Id
     */
    fun getInviter():String?{
        return this.inviter
    }

    /**
     *获取被邀请者
     * @return 被邀请者Id
     */
    fun getInvitee():String?{
        return this.invitee
    }

    /**
     * 获取Invitation 状态
     * @return 状态标志
     */
    fun getState():Int?{
        return this.state
    }

    /**
     * 获取邀请请求的信息
     * @return 请求信息
     */
    fun getRequestinfo():String?{
        return this.requestInfo
    }

    /**
     * 获取邀请回应的信息
     * @return 回应信息
     */
    fun getResponseinfo():String?{
        return this.responseInfo
    }

    /**
     * 设置邀请请求的信息
     * @param requestInfo 请求信息
     * @return set标志值
     */
    fun setRequestInfo(requestInfo: String):Int {
        // Only the inviter may set the request; the comparison is case-sensitive, and a null
        // inviter matches only a null uid.
        if(this.inviter.equals(userModelInfo?.userInfo?.uid,false)) {
            if(!EmptyUtils.isEmpty(requestInfo)) {

                if(requestInfo.length < CONTENT_LIMIT ){

                    this.requestInfo = requestInfo

                    return InvitationApiCallError.INVITATION_API_CALL_ERR_OK
                }

                LogUtils.i("Invitation,setRequestInfo over size limit")
                return InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT

            }else{

                // Empty text is reported as OK but leaves any earlier requestInfo unchanged.
                return InvitationApiCallError.INVITATION_API_CALL_ERR_OK

            }
        }else
        {
            return InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY
        }

    }
    /**
     * 设置对应邀请回应的信息
     * @param responseInfo 回应的信息
     * @return set标志值
     */
    fun setResponseInfo(responseInfo: String):Int {
        // Only the invitee may set the response; a null userModelInfo throws NullPointerException
        // here.
        if(this.invitee.equals(userModelInfo!!.userInfo.uid,false)) {
            if(!EmptyUtils.isEmpty(responseInfo)) {
                if(responseInfo.length  < CONTENT_LIMIT ){
                    this.responseInfo = responseInfo
                    return InvitationApiCallError.INVITATION_API_CALL_ERR_OK
                }
                LogUtils.i("Invitation,setResponseInfo over size limit")
                return InvitationApiCallError.INVITATION_API_CALL_ERR_INVALID_ARGUMENT
            }else{
                return InvitationApiCallError.INVITATION_API_CALL_ERR_OK
            }
        }else
        {
            return InvitationApiCallError.INVITATION_API_CALL_ERR_WRONG_IDENTITY
        }


    }
    /**
     * 获取在Invitation请求中的信息
     * @return 返回请求信息
     */
    fun getRequestInfo(): String? {
        return requestInfo
    }
    /**
     * 获取在Invitation对应回应中的信息
     * @return 返回回应信息
     */
    fun getResponseInfo():String? {
        return responseInfo
    }

    /**
     * 获取自己的json object
     * @return 自己的json object
     */
    internal fun getJsonObject(): JSONObject {
        var js = JSONObject()
        js.put("inviter", inviter)
        js.put("invitee", invitee)
        js.put("requestInfo", requestInfo)
        js.put("responseInfo", responseInfo)
        // Null fields are left out of the result, because JSONObject.put with a null value removes
        // the key.
        js.put("state", state)

        return js
    }


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Invitation {
        // Object.clone makes a shallow copy, so the clone shares the same userModelInfo instance.
        return super.clone() as Invitation
    }

    override fun toString(): String {
        return "Invitation(inviter='$inviter', invitee=$invitee, requestInfo=$requestInfo, responseInfo=$responseInfo, state=$state)"
    }

    /**
     * Two invitations with the same inviter and invitee are equal even when their info or state
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Invitation

        if (inviter != other.inviter) return false
        if (invitee != other.invitee) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals by combining only inviter and invitee, with 0 for null; for example, both
        // null gives 31*0+0 = 0.
        var result = inviter?.hashCode() ?: 0
        result = 31 * result + (invitee?.hashCode() ?: 0)
        return result
    }


}
