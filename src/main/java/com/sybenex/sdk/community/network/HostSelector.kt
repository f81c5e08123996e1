/*
 * Rewrites outgoing OkHttp requests so that a URL built against baseUrl goes to the currently
 * selected host instead. The selection starts as baseUrl and can be changed through url, and
 * intercept reads it on every request.
 */
package com.sybenex.sdk.community.network

import android.webkit.URLUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

internal open class HostSelector(val baseUrl: String) : Interceptor {
    private var _url = baseUrl.toHttpUrl()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val selectedUrl = _url.toUri().toString()
        val requestUrl = request.url.toUri().toString()
        // A request that already targets exactly the selected URL is passed through untouched.
        if (requestUrl.equals(selectedUrl, ignoreCase = true)) {
            return chain.proceed(request)
        }
        val selectedUrlWithSlash = if (selectedUrl.last() != '/') "$selectedUrl/" else selectedUrl

        // Replaces the baseUrl text inside the full request URL. If the result does not parse, the
        // original request is sent.
        val newRequest = request.url.newBuilder(request.url.toString().replace(baseUrl, selectedUrlWithSlash))
                ?.build()
                ?.let { newRequestUrl ->
                    request.newBuilder()
                            .url(newRequestUrl)
                            .build()
                }

        return if (newRequest != null) chain.proceed(newRequest) else chain.proceed(request)
    }

    var url: String
        get() = _url.toString()
        set(value) {
            val http = URLUtil.isHttpUrl(value)
            val https = URLUtil.isHttpsUrl(value)
            val mapping = when {
                http || https -> value
                else -> "http://$value"
            }
            _url = mapping.toHttpUrl()
        }
}
