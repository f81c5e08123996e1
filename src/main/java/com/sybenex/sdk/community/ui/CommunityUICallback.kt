/*
 * Listener that CommunityUI.execute calls once per command with its result JSON.
 */
package com.sybenex.sdk.community.ui

/**
 * Receives each result of the community UI as a JSON string.
 */
interface CommunityUICallback {
    fun onResult(params: String)
}
