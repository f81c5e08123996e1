/*
 * Fails only when the argument is null; its message names the argument and its JSON form goes
 * through Utils.getJsonEscapedString.
 */
package com.sybenex.android.mop.internal.validate

import com.sybenex.android.mop.Utils

class NotNullValidator(name: String, value: Any?) : AbstractValidator<Any?>(name, value) {

    override fun isValid(): Boolean {
        return value != null
    }

    override fun getDisplayErrorMessage(): String {
        return "Argument $name cannot be null."
    }

    override fun getJsonValue(): Any? {
        return Utils.getJsonEscapedString(value)
    }
}
