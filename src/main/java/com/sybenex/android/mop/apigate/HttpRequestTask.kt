/*
 * Base for tasks that carry request parameters and report through a listener.
 */
package com.sybenex.android.mop.apigate

internal abstract class HttpRequestTask(val params:NcJSONObject) {
    protected abstract fun process(listener: BaseHttpRequest.Listener)
}
