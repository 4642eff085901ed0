/*
 * Implements a bound mutable reference to peersOnlineStatusChangeMap on the
 * GMSClientImplLoginState passed in, whose get and set go through receiver.
 */
package com.rz.gms.client.impl

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the login state's peersOnlineStatusChangeMap property.
internal class GMSClientImplLoginStatePeersOnlineStatusChangeMapReference constructor(state: GMSClientImplLoginState) :
    MutablePropertyReference0(state) {
    override val name: String
        get() = "peersOnlineStatusChangeMap"

    override fun getSignature(): String = "getPeersOnlineStatusChangeMap()Ljava/util/Map;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GMSClientImplLoginState::class.java)

    override fun get(): Any? = (receiver as GMSClientImplLoginState).peersOnlineStatusChangeMap

    /**
     * The cast checks only that value is a Map or null; the String keys and Int values are erased
     * and unchecked here.
     */
    override fun set(value: Any?) {
        (receiver as GMSClientImplLoginState).peersOnlineStatusChangeMap = value as MutableMap<String, Int>?
    }
}
