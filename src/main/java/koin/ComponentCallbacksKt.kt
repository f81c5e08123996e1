package koin

import android.content.ComponentCallbacks

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * 获取组件自身的Koin，否则获取全局Koin
 */
fun ComponentCallbacks.getKoinOrGlobal(): Koin {
    return if (this is KoinComponent) {
        getKoin()
    } else {
        // Used by any component that is not a KoinComponent.
        GlobalContext.get()
    }
}
