/*
 * Sends a file's whole contents as the body of a PUT, through one request queue that is created on
 * first use from the application context and shared by all calls. The file is read into memory
 * before the request is built. A null or unreadable file never reaches the network: it goes to the
 * handler's onErrorResponse right away, on the calling thread. A success or a network failure
 * comes back to the same handler from the request's listeners.
 */
package com.sybenex.android.mop.apigate

import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.volley.Request
import com.sybenex.android.volley.RequestQueue
import com.sybenex.android.volley.Response
import com.sybenex.android.volley.VolleyError
import com.sybenex.android.volley.toolbox.StringRequest
import com.sybenex.android.volley.toolbox.Volley
import java.io.File
import java.io.IOException

/**
 * Uploads one file as the raw body of a PUT, with its MIME type as Content-Type, to an absolute
 * upload URL (the one a file-token call hands out).
 */
object MimeTypeClient {

    interface IResponseHandler {
        fun onResponse(response: String)

        fun onErrorResponse(error: VolleyError)
    }

    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(NcPlatformSdk.getApplicationContext())
    }

    /**
     * size (the caller's byte limit) and metaData are not needed to send the file.
     */
    @JvmStatic
    fun executeMimeTypeRequest(uploadUrl: String, size: String, mimeType: String?, file: File?,
                               responseHandler: IResponseHandler, metaData: MetaData?) {
        val bytes = try {
            // readBytes loads the entire file at once, so the body is exactly the file's length; a
            // null file is turned into an IOException so it takes the same error path.
            file?.readBytes() ?: throw IOException("no file to upload")
        } catch (e: IOException) {
            responseHandler.onErrorResponse(VolleyError(e))
            return
        }

        val request = object : StringRequest(Request.Method.PUT, uploadUrl,
            Response.Listener<String> { responseHandler.onResponse(it) },
            Response.ErrorListener { responseHandler.onErrorResponse(it) }) {
            // A null mimeType falls back to application/octet-stream, which Volley sends as the
            // Content-Type header.
            override fun getBodyContentType(): String = mimeType ?: "application/octet-stream"

            override fun getBody(): ByteArray = bytes
        }
        // Each upload is sent fresh, and its response is neither stored in nor served from the
        // cache.
        request.setShouldCache(false)
        requestQueue.add(request)
    }
}
