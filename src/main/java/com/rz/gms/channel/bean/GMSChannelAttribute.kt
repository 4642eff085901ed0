package com.rz.gms.channel.bean

/**
 *@Description: GMS Channel 属性实体
 */
data class GMSChannelAttribute(
    var key: String,
    var value: String
)
