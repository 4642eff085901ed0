/*
 * Implements a bound mutable reference to the login state's localUserAttributesList, reading and
 * writing it through receiver cast to GMSClientImplLoginState.
 */
package com.rz.gms.client.impl

import com.rz.gms.user.GMSAttribute
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the login state's localUserAttributesList property.
internal class GMSClientImplLoginStateLocalUserAttributesListReference constructor(state: GMSClientImplLoginState) :
    MutablePropertyReference0(state) {
    override val name: String
        get() = "localUserAttributesList"

    override fun getSignature(): String = "getLocalUserAttributesList()Ljava/util/HashMap;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GMSClientImplLoginState::class.java)

    override fun get(): Any? = (receiver as GMSClientImplLoginState).localUserAttributesList

    /**
     * Only the HashMap type is checked at runtime; the erased key and value types are not, so
     * wrong entries surface later at use.
     */
    override fun set(value: Any?) {
        (receiver as GMSClientImplLoginState).localUserAttributesList = value as HashMap<String, GMSAttribute>?
    }
}
