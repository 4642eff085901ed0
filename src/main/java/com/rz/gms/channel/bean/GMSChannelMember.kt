package com.rz.gms.channel.bean

/**
 *@Description: 频道成员实体
 */
data class GMSChannelMember(
    var channelId: String,
    var userId: String
)
