/*
 * Callback for a session check that reports success or failure without further detail.
 */
package com.sybenex.sdk.community

/**
 * Result of _NcMobileSdkBridge.verifySession: exactly one of the two is called.
 */
interface OnSessionRefreshed {
    fun onSuccess()
    fun onFail()
}
