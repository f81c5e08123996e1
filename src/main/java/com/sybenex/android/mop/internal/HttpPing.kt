/*
 * Measures HTTP latency for BasePing. getLatency opens a connection to the URL, times the wait for
 * the response status and returns that span in milliseconds when the status is 200. Any other
 * status, or any exception, is logged and gives -1.
 */
package com.sybenex.android.mop.internal

import com.sybenex.android.mop.utils.LogUtils

import java.net.HttpURLConnection
import java.net.URL

class HttpPing(
    timeout: Float,
    listener: BasePing.OnCompleteListener
) : BasePing(timeout, listener) {
    override fun getLatency(url: String?): Float {
        // -1 is the failure value; it is only replaced when the server answers 200.
        var responseTimeMs = -1f
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection?
            connection?.connectTimeout = defaultTimeout
            connection?.readTimeout = defaultTimeout
            val startMs = System.currentTimeMillis()
            // Reading responseCode sends the request and blocks until the status line arrives, so
            // the timed span covers both connecting and the first response.
            val responseCode = connection?.responseCode
            if (responseCode != null && responseCode == HttpURLConnection.HTTP_OK) {
                responseTimeMs = System.currentTimeMillis().let { (it - startMs).toFloat() }
            } else {
                LogUtils.w(TAG, "Http BasePing not Http_OK : $responseCode")
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "Http BasePing Exception : " + e.message)
        } finally {
            connection?.disconnect()
        }
        return responseTimeMs
    }

    companion object {
        private val TAG = HttpPing::class.java.simpleName
    }
}
