/*
 * toJsonString writes the four fields under domain, uri, error and message, with the domain as its
 * enum name, e.g. {"domain":"MEDIA","error":-1,...}; MediaRoom uses -1 when no HTTP status is
 * known.
 */
package com.sybenex.sdk.community.live

import org.json.JSONObject

/**
 * What failed in a live room: the domain of the failure, the room's server URL, a code and a text.
 */
class PurpleCommunityLiveError(
    @JvmField val domain: Domain,
    @JvmField val uri: String,
    @JvmField val error: Int,
    @JvmField val message: String
) {
    enum class Domain {
        /** Joining or talking to the media server. */
        SIGNALING,

        /** The room's media once joined. */
        MEDIA
    }

    fun toJsonString(): String =
        JSONObject().put("domain", domain.name).put("uri", uri).put("error", error).put("message", message).toString()
}
