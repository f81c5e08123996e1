/*
 * Result of one request; a non-null error marks a failure.
 */
package com.sybenex.android.mop.apigate

data class HttpResponse(var request:BaseHttpRequest?, var data: NcJSONObject?, var error: NcJSONObject?) {
    fun hasError() = error != null
}
