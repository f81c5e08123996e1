/*
 * The OkHttpClient singleton adds the ConfigHostSelector as an application interceptor, so every
 * request it sends passes through the selector first.
 */
package com.sybenex.sdk.community.di

import com.sybenex.sdk.community.config.api.ConfigHostSelector
import okhttp3.OkHttpClient
import org.koin.dsl.module

/**
 * One host selector, shared by CConfigLoader.url and the HTTP client that it steers.
 */
val networkModule = module {
    single { ConfigHostSelector() }
    single { OkHttpClient.Builder().addInterceptor(get<ConfigHostSelector>()).build() }
}
