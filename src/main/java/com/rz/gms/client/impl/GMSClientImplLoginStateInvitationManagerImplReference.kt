/*
 * Implements a bound mutable reference to GMSClientImplLoginState.invitationManagerImpl; get and
 * set cast receiver, the state given at construction, and read or write that property.
 */
package com.rz.gms.client.impl

import com.rz.gms.invite.impl.InvitationManagerImpl
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to the login state's invitationManagerImpl property.
internal class GMSClientImplLoginStateInvitationManagerImplReference constructor(state: GMSClientImplLoginState) :
    MutablePropertyReference0(state) {
    override val name: String
        get() = "invitationManagerImpl"

    /**
     * This is the JVM getter descriptor for the property, returning InvitationManagerImpl.
     */
    override fun getSignature(): String = "getInvitationManagerImpl()Lcom/rz/gms/invite/impl/InvitationManagerImpl;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GMSClientImplLoginState::class.java)

    override fun get(): Any? = (receiver as GMSClientImplLoginState).invitationManagerImpl

    /**
     * A value that is neither an InvitationManagerImpl nor null throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as GMSClientImplLoginState).invitationManagerImpl = value as InvitationManagerImpl?
    }
}
