/*
 * Listener that PurpleCommunityView.send calls with every event's JSON.
 */
package com.sybenex.sdk.community.view.common.callback

/**
 * Receives each event of the community view as a JSON string.
 */
interface ViewEventCallback {
    fun onResult(params: String)
}
