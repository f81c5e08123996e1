package com.sybenex.android.mop.utils

import android.text.TextUtils

/**
 * Creates an [Uri] with [String] format, using parameters as query string
 */
class UriBuilder private constructor() {
    private var path = ""
    private var anchor = ""
    /**
     * LinkedHashMap keeps parameters in insertion order in the output. Setting a key again
     * replaces its earlier values.
     */
    private val params: MutableMap<String, Array<out Any?>?> = LinkedHashMap()
    private var ignoreEmptyValues = true

    companion object {
        /**
         * Creates and returns a new [UriBuilder]
         */
        @JvmStatic
        fun create(): UriBuilder {
            return UriBuilder()
        }
    }

    /**
     * Sets the key and values of a parameter to append to the query string
     *
     * @param key a key of a parameter
     * @param values values of the parameter
     */
    fun param(key: String, vararg values: Any?): UriBuilder {
        params[key] = values
        return this
    }

    /**
     * Sets the base path of the [Uri]
     *
     * @param path a base path of the [Uri]
     */
    fun path(path: String?): UriBuilder {
        // Splits at the first '#'. For example, "a/b#top" becomes path "a/b" and anchor "#top",
        // and the anchor is appended after the query string.
        if (path != null && path.contains("#")) {
            this.anchor = path.substring(path.indexOf("#"))
            this.path = path.substring(0, path.indexOf("#"))
        } else {
            this.path = path ?: ""
        }

        return this
    }

    /**
     * Returns the built [Uri] with [String] format
     */
    override fun toString(): String {
        val result = StringBuilder(this.path)
        // Starts with '?' unless the path already holds '?' after index 0. For example, path
        // "x?a=1" makes the first parameter "&k=v".
        var useQuestionMark = TextUtils.indexOf(this.path, "?") <= 0

        for ((key, values) in params) {
            // A null values array becomes a single empty string, which is dropped while
            // ignoreEmptyValues is true.
            if (values == null) {
                params[key] = arrayOf("")
            }

            // Each value repeats the key, so param("k", 1, 2) gives "?k=1&k=2".
            for (value in params[key]!!) {
                val nonNullValue = value ?: ""

                // Null values count as empty. Keys and values are appended as given, without
                // encoding.
                if (!ignoreEmptyValues || nonNullValue.toString() != "") {
                    if (useQuestionMark) {
                        result.append("?")
                    } else {
                        result.append("&")
                    }
                    result.append(key)
                    result.append("=")
                    result.append(nonNullValue.toString())

                    useQuestionMark = false
                }
            }
        }

        result.append(this.anchor)

        return result.toString()
    }

    /**
     * Sets parameters from a [Map] to append to the query string
     *
     * @param map a [Map]
     */
    fun param(map: Map<String, Array<String>>): UriBuilder {
        this.params.putAll(map)
        return this
    }

    /**
     * Set whether to ignore parameters with empty value. Default: true if not used
     *
     * @param value `true` to ignore parameters with empty value, `false` otherwise
     */
    fun setIgnoreEmptyValues(value: Boolean): UriBuilder {
        this.ignoreEmptyValues = value

        return this
    }
}
