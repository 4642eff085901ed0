package com.rz.gms.channel.bean

/**
 *@Description: 频道属性操作选项，通过此类指定属性操作完成后是否通知频道成员
 */
data class ChannelAttributeOptions(
    var notify:Boolean
)
