/*
 * Mutable data holder, so equality, hashCode and copy cover both flags.
 */
package com.rz.gms

data class SendMessageOptions( //点对点发送消息可选参数
        var enableOfflineMessaging: Boolean,  //是否是可离线消息
        var enableHistoricalMessaging: Boolean //是否是有永久历史消息记录
)
