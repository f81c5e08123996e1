/*
 * Checks that an integer argument lies within optional inclusive bounds set by chained setMin and
 * setMax calls; a bound left unset is not checked.
 */
package com.sybenex.android.mop.internal.validate

class RangeValidator(name: String, value: Int) : AbstractValidator<Int?>(name, value) {
    private var min: Int? = null
    private var max: Int? = null

    override fun getDisplayErrorMessage(): String {
        // Fields are copied to locals so the nullable values can be smart-cast; with min 1 and max
        // 10, a value of 11 yields "Must be between 1 and 10."
        val value = this.value
        val min = this.min
        val max = this.max
        if (value != null) {
            if (min != null && max != null) {
                if (value < min || value > max) {
                    return "Argument $name is $value. Must be between $min and $max."
                }
            }
            if (min != null && min > value) {
                return "Argument $name is $value. Must be greater than or equal to $min."
            }
            if (max != null && max < value) {
                return "Argument $name is $value. Must be less than or equal to $max."
            }
            // Reached when the value is within bounds, so it only restates the value.
            return "Argument $name is $value."
        }
        return "Argument $name cannot be null."
    }

    override fun isValid(): Boolean {
        var valid = true
        val value = this.value
        val min = this.min
        val max = this.max
        // Bounds are inclusive: with min 1, value 1 passes and 0 fails; with neither bound set,
        // any non-null value is valid.
        if (value != null) {
            if (min != null) {
                if (min > value) {
                    valid = false
                }
            }
            if (max != null) {
                if (max < value) {
                    valid = false
                }
            }
            if (min != null && max != null) {
                if (value < min || value > max) {
                    valid = false
                }
            }
        } else {
            valid = false
        }
        return valid
    }

    override fun getDisplayValue(): String {
        return value.toString()
    }

    fun setMin(min: Int): RangeValidator {
        this.min = min
        return this
    }

    fun setMax(max: Int): RangeValidator {
        this.max = max
        return this
    }
}
