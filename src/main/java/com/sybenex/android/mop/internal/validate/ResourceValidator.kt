/*
 * Checks that a string names an existing Android resource by trying each registered resource type
 * in order through ResourceUtils. A Context must be set with setContext before isValid, otherwise
 * validation fails and the error message asks for it. Resource types are added with the chained
 * addResourceType or addResourceTypes.
 */
package com.sybenex.android.mop.internal.validate

import android.content.Context
import com.sybenex.android.mop.utils.ResourceUtils

class ResourceValidator(name: String, value: String) : AbstractValidator<String>(name, value) {
    enum class RESOURCE_TYPE {
        STRING, INTEGER, DRAWABLE, MIPMAP, LAYOUT, ID, DIMEN, ARRAY
    }

    /**
     * Types are kept in insertion order, duplicates included; an empty list means no lookup runs
     * and the value is invalid.
     */
    private val types: MutableList<RESOURCE_TYPE> by lazy { mutableListOf() }
    private var context: Context? = null
    override fun getDisplayErrorMessage(): String {
        return if (context != null) {
            "Can not find resource for $name($value). "
        } else {
            "Context is null. Please call 'setContext()' before validate."
        }
    }

    override fun isValid(): Boolean {
        return if (context != null) {
            // Each lookup overwrites resourceId, and zero means not found; the loop stops at the
            // first type that returns nonzero, so with [STRING, DRAWABLE] a name found as a string
            // never reaches the drawable lookup.
            var resourceId = 0
            for (type in types) {
                when (type) {
                    RESOURCE_TYPE.STRING -> {
                        resourceId = ResourceUtils.getStringResId(context!!, value)
                    }
                    RESOURCE_TYPE.INTEGER -> {
                        // Its result is judged by the same nonzero test as the id lookups.
                        resourceId = ResourceUtils.getInteger(context!!, value)
                    }
                    RESOURCE_TYPE.DRAWABLE -> {
                        resourceId = ResourceUtils.getDrawableResId(context!!, value)
                    }
                    RESOURCE_TYPE.MIPMAP -> {
                        resourceId = ResourceUtils.getMipmapResId(context!!, value)
                    }
                    RESOURCE_TYPE.LAYOUT -> {
                        resourceId = ResourceUtils.getLayoutResId(context!!, value)
                    }
                    RESOURCE_TYPE.ID -> {
                        resourceId = ResourceUtils.getIdResId(context!!, value)
                    }
                    RESOURCE_TYPE.DIMEN -> {
                        resourceId = ResourceUtils.getDimenResId(context!!, value)
                    }
                    RESOURCE_TYPE.ARRAY -> {
                        resourceId = ResourceUtils.getArrayResId(context!!, value)
                    }
                }
                if (resourceId != 0) {
                    break
                }
            }
            return resourceId != 0

        } else {
            false
        }
    }

    fun addResourceType(type: RESOURCE_TYPE): ResourceValidator {
        types.add(type)
        return this
    }


    fun addResourceTypes(types: List<RESOURCE_TYPE>): ResourceValidator {
        this.types.addAll(types)
        return this
    }

    fun setContext(context: Context): ResourceValidator {
        this.context = context
        return this
    }
}
