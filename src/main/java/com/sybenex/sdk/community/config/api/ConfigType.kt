/*
 * The constant's name is sent as the store_type query value.
 */
package com.sybenex.sdk.community.config.api

/**
 * The store a build is published to; the config server keeps settings per store.
 */
enum class ConfigType {
    ANDROID,
    GOOGLE,
    ONESTORE,
    GALAXY,
    AMAZON
}
