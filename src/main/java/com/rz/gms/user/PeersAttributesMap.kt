/*
 * Pairs an integer result code with the list of attributes returned alongside it.
 */
package com.rz.gms.user

data class PeersAttributesMap(
    val result: Int, val attributes: List<GMSAttribute>
)
