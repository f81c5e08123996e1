// Stand-in for androidx.core-ktx's bundleOf (AAR not served): the value types the code passes.
package androidx.core.os

import android.os.Bundle
import java.io.Serializable

fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
    for ((key, value) in pairs) {
        // Parcelable values that are not Serializable throw here; androidx bundleOf stores them.
        when (value) {
            null, is String -> putString(key, value as String?)
            is Serializable -> putSerializable(key, value)
            else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName} for key \"$key\"")
        }
    }
}
