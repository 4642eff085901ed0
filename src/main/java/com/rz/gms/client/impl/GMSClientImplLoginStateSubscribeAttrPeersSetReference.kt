/*
 * A mutable property reference bound to one login state, which is stored as the receiver, for its
 * subscribeAttrPeersSet. Its get and set cast the receiver back to the state and read or replace
 * the property directly.
 */
package com.rz.gms.client.impl

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the login state's subscribeAttrPeersSet property.
internal class GMSClientImplLoginStateSubscribeAttrPeersSetReference constructor(state: GMSClientImplLoginState) :
    MutablePropertyReference0(state) {
    override val name: String
        get() = "subscribeAttrPeersSet"

    /**
     * This is the JVM getter descriptor: it takes no arguments and returns a java.util.HashSet.
     */
    override fun getSignature(): String = "getSubscribeAttrPeersSet()Ljava/util/HashSet;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GMSClientImplLoginState::class.java)

    override fun get(): Any? = (receiver as GMSClientImplLoginState).subscribeAttrPeersSet

    /**
     * Null is accepted. A value that is not a HashSet throws ClassCastException. Element types are
     * not checked at runtime.
     */
    override fun set(value: Any?) {
        (receiver as GMSClientImplLoginState).subscribeAttrPeersSet = value as HashSet<String>?
    }
}
