/*
 * Koin singletons: one Gson, and Dispatchers.IO bound under the CoroutineDispatcher type that the
 * use cases ask for.
 */
package com.sybenex.sdk.community.di

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

/**
 * What every feature shares: the JSON reader and the dispatcher for blocking work.
 */
val appModule = module {
    single { Gson() }
    single<CoroutineDispatcher> { Dispatchers.IO }
}
