// Stand-in for koin-android's KoinApplication.androidContext (the koin-android AAR is not served):
// binds the given Context, and the Application when it is one, in the application's Koin.
package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.dsl.module

/**
 * Unlike koin-android, this stub logs nothing at info level.
 */
fun KoinApplication.androidContext(androidContext: Context): KoinApplication {
    modules(module {
        single<Context> { androidContext }
        if (androidContext is Application) single<Application> { androidContext }
    })
    return this
}
