/*
 * Extension to copy any JSONObject into an NcJSONObject, named NcJSONObjectKt for Java.
 */
@file:JvmName("NcJSONObjectKt")

package com.sybenex.android.mop.apigate

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.toNcJsonObject(): NcJSONObject {
    return NcJSONObject(this)
}
