/*
 * Checks how the SDK's own startKoin, a top-level function that shadows Koin's, joins the
 * process-wide Koin context. When no context exists it starts one with its modules, binding the
 * application context even when handed an Activity. When the game has already started a context,
 * it adds its modules to that one. Each test calls stopKoin first because GlobalContext survives
 * across tests.
 */
package com.sybenex.sdk.community

import android.app.Application
import android.content.Context
import com.sybenex.sdk.community.config.usecase.CheckMaintenanceUseCase
import com.sybenex.sdk.community.config.usecase.GetConfigUseCase
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.koin.core.context.startKoin as startOwnKoin

@RunWith(RobolectricTestRunner::class)
class CommunitySdkKoinTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The SDK starts Koin once, bound to the application context, with its modules. */
    @Test
    fun startsKoinOnceWithTheSdkModules() {
        stopKoin()
        startKoin(Robolectric.buildActivity(android.app.Activity::class.java).get())
        val koin = GlobalContext.get()
        // A second start must leave the first Koin in place rather than replace it.
        startKoin(app)
        assertSame(koin, GlobalContext.get())
        assertSame(app, koin.get<Context>())
        assertNotNull(koin.get<GetConfigUseCase>())
    }

    /** When the game runs its own Koin, the SDK's modules join it. */
    @Test
    fun joinsTheKoinTheGameStarted() {
        stopKoin()
        val own = startOwnKoin { }.koin
        startKoin(app)
        assertSame(own, GlobalContext.get())
        assertNotNull(own.get<CheckMaintenanceUseCase>())
    }
}
