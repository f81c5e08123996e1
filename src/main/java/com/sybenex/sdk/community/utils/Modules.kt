/*
 * Pairs each SDK module with a fully qualified class name, and UNKNOWN carries the literal name
 * "UNKNOWN" rather than a class.
 */
package com.sybenex.sdk.community.utils

enum class Modules(val className: String) {
    BOARD("com.sybenex.sdk.community.board.CommunityBoard"),
    UI("com.sybenex.sdk.community.ui.CommunityUI"),
    VIEW("com.sybenex.sdk.community.view.PurpleCommunityView"),
    LIVE("com.sybenex.sdk.community.live.PurpleCommunityLive"),
    PLATFORM_SDK("com.sybenex.android.mop.NcPlatformSdk"),
    UNKNOWN("UNKNOWN"),
}
