package com.rz.gms.channel

import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.connect.bean.GMSMessage

/**
 * 聊天室业务相关的各种监听，比如收消息，成员进出的通知
 */
interface GMSChannelListener {

    /** Notifies all channel members that a new member has joined the channel.
     * Members in the channel will receive this event, but after you join you will
     * not receive a join event for yourself.
     * @param member A GMSChannelMember object representing the new member.
     */
    fun onMemberJoined(member: GMSChannelMember)


    /** Notifies all channel members that a member has left the channel
     * @param member A ChannelMember object representing the user who left.
     * @param  leaveReason  退出聊天室原因
     */
    fun  onMemberLeft(member: GMSChannelMember,leaveReason:MemberLeftReason){

    }

    /** Notifies all channel members that a message was received in the channel.
     * @param gmsMessage The GMSMessage object containing the incoming message.
     * @param member A ChannelMember object associated with the sender of the message.
     */
    fun onMessageReceived(gmsMessage: GMSMessage, member: GMSChannelMember)

    /**
     * onMemberLeft, onAttributesUpdated and onMemberCountUpdated have empty default bodies, so
     * implementers only have to supply onMemberJoined and onMessageReceived.
     */
    fun onAttributesUpdated(attrList:List<GMSChannelAttribute>){

    }
     fun onMemberCountUpdated(count:Int){

    }


}
