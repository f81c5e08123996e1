/*
 * Checks getKoinOrGlobal: a ComponentCallbacks that is also a KoinComponent gets the Koin its
 * getKoin returns, even while a global Koin runs, and a plain one gets the global Koin that
 * startKoin registered.
 */
package koin

import android.content.ComponentCallbacks
import android.content.res.Configuration
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication

class ComponentCallbacksKtTest {
    private open class Callbacks : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {}
        override fun onLowMemory() {}
    }

    @Test
    fun ownKoinForKoinComponentElseGlobal() {
        val own = koinApplication { }.koin
        val component = object : Callbacks(), KoinComponent {
            override fun getKoin(): Koin = own
        }
        val global = startKoin { }.koin
        try {
            assertSame(own, component.getKoinOrGlobal())
            assertSame(global, Callbacks().getKoinOrGlobal())
        } finally {
            // In finally, so the global Koin is stopped even when an assertion fails, and a later
            // startKoin does not fail on one already running.
            stopKoin()
        }
    }
}
