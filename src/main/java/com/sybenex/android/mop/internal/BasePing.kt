/*
 * Measures latency to one URL on a background thread through the subclass's getLatency, then
 * passes the value to the optional listener in onPostExecute.
 */
package com.sybenex.android.mop.internal

import android.os.AsyncTask
import android.text.TextUtils
import com.sybenex.android.mop.utils.LogUtils

abstract class BasePing(
    protected open var defaultLatency: Float = -1f,
    protected var listener: OnCompleteListener? = null
) : AsyncTask<String, Void, Float>() {
    interface OnCompleteListener {
        fun onComplete(latency: Float)
    }

    companion object {
        private val TAG = BasePing::class.java.simpleName
        private const val PING_DEFAULT_TIMEOUT = 25000
    }

    protected abstract fun getLatency(url: String?): Float

    protected override fun doInBackground(vararg urls: String): Float {
        val latency: Float
        // Only the first URL is used; an empty one skips measuring and returns defaultLatency,
        // which is -1 unless it is set otherwise.
        val url = urls[0]
        if (TextUtils.isEmpty(url)) {
            latency = defaultLatency
        } else {
            latency = getLatency(url)
            LogUtils.d(TAG, "BasePing url: $url, latency: $latency")
        }
        return latency
    }

    protected override fun onPostExecute(result: Float) {
        // With no listener, the result is dropped.
        if (listener != null) {
            listener!!.onComplete(result)
        }
    }

    /**
     * Gives subclasses the fixed PING_DEFAULT_TIMEOUT value.
     */
    protected val defaultTimeout: Int
        protected get() = PING_DEFAULT_TIMEOUT
}
