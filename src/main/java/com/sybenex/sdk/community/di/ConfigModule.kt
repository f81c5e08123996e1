/*
 * Koin modules wire the config feature's use cases, API helper and repository layers. Every
 * binding is a factory, so each resolution builds a new instance, and each get() is resolved by
 * type from whatever modules are loaded together.
 */
package com.sybenex.sdk.community.di

import com.sybenex.sdk.community.config.api.ConfigApiHelper
import com.sybenex.sdk.community.config.api.ConfigApiHelperImpl
import com.sybenex.sdk.community.config.repository.ConfigLocalDataSource
import com.sybenex.sdk.community.config.repository.ConfigRemoteDataSource
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.config.usecase.CheckMaintenanceUseCase
import com.sybenex.sdk.community.config.usecase.GetConfigUseCase
import org.koin.dsl.module

/**
 * 컨피그 관련 DI 모듈 제공 파일
 */

val configModule = module {
    factory { GetConfigUseCase(get(), get()) }
    factory { CheckMaintenanceUseCase(get(), get()) }

}

val configApiHelperModule = module {
    // Bound under the interface type, so requests for ConfigApiHelper receive this implementation.
    factory<ConfigApiHelper> { ConfigApiHelperImpl(get()) }
}

val configRepositoryModule = module {
    factory { ConfigLocalDataSource() }
    factory { ConfigRemoteDataSource(get(), get()) }
    factory { ConfigRepository(get(), get()) }
}
