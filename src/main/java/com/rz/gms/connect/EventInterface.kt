/*
 * Abstract callback with a mutable tag that receives event arguments as an untyped array.
 */
package com.rz.gms.connect

abstract class EventInterface(var tag: String) {
    abstract fun invoke(obj: Array<out Any?>)
}
