package com.sybenex.sdk.community.internal

import com.sybenex.sdk.community.CCallback

/**
 * The callback type of _NcMobileSdkBridge; the same single onResult as CCallback.
 */
interface _InternalCallback<T> : CCallback<T>
