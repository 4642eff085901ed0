package com.rz.gms.client.impl

import java.util.HashMap

import com.rz.gms.user.GMSAttribute
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound mutable reference to [GMSClientImplLoginState.localUserAttributesList]. */
internal class GMSClientImplLoginStateResetUserAttributesClosure(state: GMSClientImplLoginState) : MutablePropertyReference0(state) {
    override val name: String
        get() = "localUserAttributesList"

    override fun getSignature(): String = "getLocalUserAttributesList()Ljava/util/HashMap;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GMSClientImplLoginState::class.java)

    override fun get(): Any? = (receiver as GMSClientImplLoginState).localUserAttributesList

    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as GMSClientImplLoginState).localUserAttributesList = value as HashMap<String, GMSAttribute>?
    }
}
