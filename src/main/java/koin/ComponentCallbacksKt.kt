package koin

import android.content.ComponentCallbacks

/**
 * 获取组件自身的Koin，否则获取全局Koin
 */
fun ComponentCallbacks.getKoinOrGlobal(): g3.a_2 {
    return if (this is h3.a_2) {
        getKoin()
    } else {
        // Used by any component that is not an h3.a_2.
        i3.b_2.a.get()
    }
}
