/*
 * Base for one named argument check: subclasses decide validity and error text, while display and
 * JSON forms default to the held value.
 */
package com.sybenex.android.mop.internal.validate

abstract class AbstractValidator<T>(val name: String, protected val value: T) {
    abstract fun getDisplayErrorMessage(): String
    open fun getDisplayValue(): String {
        return if (value != null) {
            value.toString()
        } else {
            "null"
        }
    }

    abstract fun isValid(): Boolean
    open fun getJsonValue(): Any? {
        return value
    }
}
