/*
 * Looks up resource ids by name at run time in the given context's own package, with one method
 * per resource type and all of them going through Resources.getIdentifier.
 */
package com.sybenex.sdk.community.utils

import android.content.Context

object RFile {
    private fun getIdentifier(context: Context, name: String, type: String): Int {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0 before using the id.
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    fun array(c: Context, id: String): Int {
        return getIdentifier(c, id, "array")
    }

    fun dimen(c: Context, id: String): Int {
        return getIdentifier(c, id, "dimen")
    }

    fun drawable(c: Context, id: String): Int {
        return getIdentifier(c, id, "drawable")
    }

    fun id(c: Context, id: String): Int {
        return getIdentifier(c, id, "id")
    }

    fun layout(c: Context, id: String): Int {
        return getIdentifier(c, id, "layout")
    }

    fun string(c: Context, id: String): Int {
        return getIdentifier(c, id, "string")
    }

    fun styleable(c: Context, id: String): Int {
        return getIdentifier(c, id, "styleable")
    }
}
