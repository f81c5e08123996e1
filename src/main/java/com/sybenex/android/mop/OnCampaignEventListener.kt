/*
 * Callback contract that receives one string value sent from a campaign page.
 */
package com.sybenex.android.mop

/**
 * Receives the custom values that campaign pages send through ncmop://custom_value links.
 */
interface OnCampaignEventListener {
    fun onCustomValueEvent(customValue: String)
}
