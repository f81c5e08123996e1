/*
 * Every read goes through fromJson, which recurses through jsonToMap and toList, so a nested tree
 * is converted in full; writing relies on JSONObject.wrap.
 */
package com.sybenex.android.mop.utils

import android.util.LongSparseArray
import org.json.JSONArray
import org.json.JSONObject

/**
 * Conversions between org.json values and Java collections. Nested objects become maps, arrays
 * become lists and JSONObject.NULL becomes null, in both directions.
 */
object JsonUtils {

    @JvmStatic
    fun jsonToMap(json: JSONObject): MutableMap<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (key in json.keys()) {
            // opt gives the raw value and fromJson converts it, e.g. {"a":[1,{"b":null}]} becomes
            // a → [1, {b → null}].
            map[key] = fromJson(json.opt(key))
        }
        return map
    }

    /**
     * A null map gives an empty object; entries with a null key are left out.
     */
    @JvmStatic
    fun mapToJson(map: Map<String?, *>?): JSONObject {
        val json = JSONObject()
        // wrap turns a null value into JSONObject.NULL and turns collections and maps into JSON; a
        // value it cannot wrap is stored as its toString() text.
        map?.forEach { (key, value) -> if (key != null) json.put(key, JSONObject.wrap(value) ?: value.toString()) }
        return json
    }

    @JvmStatic
    fun longSparseArrayToJson(array: LongSparseArray<String>): JSONObject {
        val json = JSONObject()
        for (i in 0 until array.size()) {
            // Keys become decimal text, e.g. 42 → "42"; index order follows LongSparseArray's
            // ascending key order.
            json.put(array.keyAt(i).toString(), array.valueAt(i))
        }
        return json
    }

    /**
     * Only the object entries are kept. The list is mutable, and a null array gives an empty one.
     */
    @JvmStatic
    fun toJsonObjectList(array: JSONArray?): MutableList<JSONObject> {
        val list = ArrayList<JSONObject>()
        if (array != null) {
            for (i in 0 until array.length()) {
                // Elements that are not objects are skipped, so [{…}, 3, null] gives a one-element
                // list.
                array.optJSONObject(i)?.let { list.add(it) }
            }
        }
        return list
    }

    @JvmStatic
    fun toList(array: JSONArray): MutableList<Any?> {
        val list = ArrayList<Any?>()
        for (i in 0 until array.length()) {
            list.add(fromJson(array.opt(i)))
        }
        return list
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> jsonToMap(value)
        is JSONArray -> toList(value)
        JSONObject.NULL -> null
        else -> value
    }
}
