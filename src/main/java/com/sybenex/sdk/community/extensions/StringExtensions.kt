package com.sybenex.sdk.community.extensions

/**
 * Null becomes an empty string, for callers that must hand on a non-null value.
 */
fun String?.returnNonNull(): String = this ?: ""
