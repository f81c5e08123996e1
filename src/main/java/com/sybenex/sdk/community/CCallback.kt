/*
 * Single-method callback interface that hands one result of type T back to the caller.
 */
package com.sybenex.sdk.community

interface CCallback<T> {
    fun onResult(result: T)
}
