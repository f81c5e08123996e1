/*
 * Rejects an argument that is null or empty, accepting strings, JSON objects and arrays, lists and
 * maps through separate constructors.
 */
package com.sybenex.android.mop.internal.validate

import com.sybenex.android.mop.Utils
import org.json.JSONArray
import org.json.JSONObject

class NotEmptyValidator : AbstractValidator<Any?> {

    constructor(name: String, value: String?) : super(name, value)

    constructor(name: String, value: JSONArray?) : super(name, value)

    constructor(name: String, value: JSONObject?) : super(name, value)

    constructor(name: String, value: List<Any?>?) : super(name, value)

    constructor(name: String, value: Map<String, Any?>) : super(name, value)

    override fun isValid(): Boolean {
        // A null value matches no `is` branch and falls to else, so it fails; the Map and List
        // checks match any Java map or list, not only mutable ones.
        return when (value) {
            is String -> value != null && value.isNotEmpty()
            is JSONObject -> value != null && value.length() != 0
            is JSONArray -> value != null && value.length() != 0
            is MutableMap<*, *> -> value != null && value.isNotEmpty()
            is MutableList<*> -> value != null && value.isNotEmpty()
            else -> false
        }
    }

    override fun getDisplayErrorMessage(): String {
        return "Argument $name cannot be null or empty."
    }

    override fun getDisplayValue(): String {
        return if (value != null) {
            value.toString()
        } else {
            "null"
        }
    }

    /**
     * The JSON form passes through Utils.getJsonEscapedString rather than the raw value.
     */
    override fun getJsonValue(): Any? {
        return Utils.getJsonEscapedString(value)
    }

}
