/*
 * Builds an entire multipart/form-data body in memory, then posts it through a lazily created
 * request queue shared by all calls. Text fields are written first and file parts after them,
 * whatever order the two maps hold. The body ends with the closing boundary. Any read failure
 * while building abandons the request: the handler gets onErrorResponse synchronously and nothing
 * is sent.
 */
package com.sybenex.android.mop.apigate

import android.net.Uri
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import com.sybenex.android.volley.Request
import com.sybenex.android.volley.RequestQueue
import com.sybenex.android.volley.Response
import com.sybenex.android.volley.VolleyError
import com.sybenex.android.volley.toolbox.StringRequest
import com.sybenex.android.volley.toolbox.Volley
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Sends a multipart/form-data POST (text fields and files read through the ContentResolver) to an
 * absolute URL, outside the API gate.
 */
object MultiPartClient {

    interface IResponseHandler {
        fun onResponse(response: String)

        fun onErrorResponse(error: VolleyError)
    }

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(NcPlatformSdk.getApplicationContext())
    }

    /**
     * Null values and Uris are left out. A file part is named after the Uri's last path segment.
     */
    @JvmStatic
    fun executeMultiPartRequest(url: String, headers: Map<String, String>?, params: Map<String, String?>,
                                uriParams: Map<String, Uri?>, responseHandler: IResponseHandler) {
        // A random UUID makes it unlikely that the boundary text also appears inside a field value
        // or a file.
        val boundary = "ncmop-" + UUID.randomUUID()
        val body = ByteArrayOutputStream()
        try {
            for ((name, value) in params) {
                if (value == null) continue
                // Example: name "a" with value "1" writes --ncmop-<uuid>, CRLF, the
                // Content-Disposition line, a blank line, then 1 and CRLF.
                body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray(Charsets.UTF_8))
            }
            val resolver = NcPlatformSdk.getApplicationContext().contentResolver
            for ((name, uri) in uriParams) {
                if (uri == null) continue
                // A Uri with no path segment uses the field name as its file name, and a null
                // result from Utils.getMimeType falls back to application/octet-stream.
                val fileName = uri.lastPathSegment ?: name
                val contentType = Utils.getMimeType(fileName) ?: "application/octet-stream"
                body.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\n" +
                        "Content-Type: $contentType\r\n\r\n").toByteArray(Charsets.UTF_8))
                val input = resolver.openInputStream(uri) ?: throw IOException("cannot read $uri")
                // use closes the stream even when copying fails, and the IOException then reaches
                // the catch below.
                input.use { it.copyTo(body) }
                body.write("\r\n".toByteArray(Charsets.UTF_8))
            }
            body.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
        } catch (e: IOException) {
            responseHandler.onErrorResponse(VolleyError(e))
            return
        }

        val request = object : StringRequest(Request.Method.POST, url,
            Response.Listener<String> { responseHandler.onResponse(it) },
            Response.ErrorListener { responseHandler.onErrorResponse(it) }) {
            override fun getBodyContentType(): String = "multipart/form-data; boundary=$boundary"

            override fun getBody(): ByteArray = body.toByteArray()

            // The caller's headers replace the default set, and a null map sends none.
            // Content-Type still comes from getBodyContentType.
            override fun getHeaders(): Map<String, String> = headers ?: emptyMap()
        }
        request.setShouldCache(false)
        requestQueue.add(request)
    }
}
