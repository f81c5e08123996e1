/*
 * Registers the SDK's Koin modules, first starting a global Koin context only when none exists
 * yet. startKoin must run before any SDK KoinComponent, such as CConfigLoader, first touches an
 * injected member.
 */
package com.sybenex.sdk.community

import android.content.Context
import com.sybenex.sdk.community.di.appModule
import com.sybenex.sdk.community.di.configApiHelperModule
import com.sybenex.sdk.community.di.configModule
import com.sybenex.sdk.community.di.configRepositoryModule
import com.sybenex.sdk.community.di.contiApiHelperModule
import com.sybenex.sdk.community.di.contiModule
import com.sybenex.sdk.community.di.contiRepositoryModule
import com.sybenex.sdk.community.di.networkModule
import com.sybenex.sdk.community.utils.CLog
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

val communitySdkKoinModule = listOf(
    appModule,
    networkModule,

    configModule,
    configApiHelperModule,
    configRepositoryModule,

    contiModule,
    contiApiHelperModule,
    contiRepositoryModule
)

fun startKoin(context: Context) {

    CLog.force("CommunitySdkKoin", "Welcome to CommunitySDK (2.1.3.0)")

    // 중복으로 실행되는 경우 에러 발생함.
    if (GlobalContext.getOrNull() == null) {
        // Binds the application context rather than the passed one, so no Activity is held by the
        // container.
        startKoin {
            androidContext(context.applicationContext)
        }
    }
    // Runs on every call, including when the host app had already started Koin itself.
    loadKoinModules(communitySdkKoinModule)

}
