/*
 * MediaRoom reads these when a room joins, so a change applies to rooms started afterwards, not to
 * rooms already running.
 */
package com.sybenex.sdk.community.live

import org.webrtc.RTVCEffect

/**
 * Voice settings shared by every live room: the voice-changer effect and the audio filters.
 */
object PurpleCommunityLive {
    var effect: RTVCEffect.Type = RTVCEffect.Type.NONE
    var useDenoiseFilter = false
    var useFilter = false
    var factor = 1f
    var gain = 1f
}
