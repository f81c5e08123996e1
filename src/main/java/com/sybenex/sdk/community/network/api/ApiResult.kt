/*
 * Wraps a nullable result and an optional error message; success means a non-null result.
 */
package com.sybenex.sdk.community.network.api

/**
 * API 결과 객체
 */
data class ApiResult<T>(
        val result: T? = null,
        val errorMessage: String? = null
) {
    val isSuccessful: Boolean
        get() = result != null
}
