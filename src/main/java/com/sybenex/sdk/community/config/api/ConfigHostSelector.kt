/*
 * Hands HostSelector the same BASE_URL constant that ConfigApiHelperImpl builds its request URLs
 * from; networkModule keeps one instance.
 */
package com.sybenex.sdk.community.config.api

import com.sybenex.sdk.community.network.HostSelector

/**
 * Sends config requests, written against BASE_URL, to the host set through CConfigLoader.url.
 */
internal class ConfigHostSelector : HostSelector(BASE_URL) {
    companion object {
        /** Placeholder host of the config API until the game sets its server. */
        const val BASE_URL = "http://localhost/"
    }
}
