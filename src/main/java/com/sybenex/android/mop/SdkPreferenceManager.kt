/*
 * Stores, reads and clears the game's marketing info as one JSON text in NcPreference. Reading it
 * back turns every key into a string value.
 */
package com.sybenex.android.mop

import org.json.JSONException
import org.json.JSONObject

/**
 * Marketing info the game stores for the SDK, kept in NcPreference as one JSON object of strings.
 */
object SdkPreferenceManager {

    fun setMarketingInfo(marketingInfo: Map<String, String?>): Boolean {
        NcPreference.putMarketingInfo(marketingInfo)
        return true
    }

    /**
     * empty when nothing is stored (the engine bridge writes it out as a JSON object); throws
     * JSONException when the stored text is not a JSON object.
     */
    @Throws(JSONException::class)
    fun getMarketingInfo(): Map<String, String>? {
        val stored = NcPreference.getMarketingInfo()
        if (stored.isNullOrEmpty()) {
            return emptyMap()
        }
        val json = JSONObject(stored)
        // optString turns numbers and booleans into their text, so every map value is a String
        // even when the stored JSON held another type.
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    fun clearMarketingInfo(): Boolean {
        NcPreference.removeMarketingInfo()
        return true
    }
}
