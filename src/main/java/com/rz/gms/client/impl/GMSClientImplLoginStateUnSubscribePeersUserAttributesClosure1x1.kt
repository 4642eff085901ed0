package com.rz.gms.client.impl

import java.util.HashSet

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound mutable reference to [GMSClientImplLoginState.subscribeAttrPeersSet]. */
internal class GMSClientImplLoginStateUnSubscribePeersUserAttributesClosure1x1(state: GMSClientImplLoginState) : MutablePropertyReference0(state) {
    override val name: String
        get() = "subscribeAttrPeersSet"

    override fun getSignature(): String = "getSubscribeAttrPeersSet()Ljava/util/HashSet;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GMSClientImplLoginState::class.java)

    override fun get(): Any? = (receiver as GMSClientImplLoginState).subscribeAttrPeersSet

    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as GMSClientImplLoginState).subscribeAttrPeersSet = value as HashSet<String>?
    }
}
