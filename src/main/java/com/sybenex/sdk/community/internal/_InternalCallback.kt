package com.sybenex.sdk.community.internal

import com.sybenex.sdk.community.CCallback

/**
 * The callback the bridge to the mobile SDK hands results to; the same shape as [CCallback].
 */
interface _InternalCallback<T> : CCallback<T>
