/*
 * Builds a new JSONObject from each map entry; a null value leaves its key out.
 */
package com.rz.gms.utils

import org.json.JSONObject

object JsonObjectUtils {

    fun putParams(paramsMap: Map<String, Any?>): JSONObject {
        val js = JSONObject()
        paramsMap.forEach {
            js.put(it.key, it.value)
        }
        return js
    }


}
