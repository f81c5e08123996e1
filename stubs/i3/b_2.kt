// Stand-in: the minified name under which koin/ComponentCallbacksKt.kt refers to GlobalContext
// (field a is the instance).
package i3

import org.koin.core.context.GlobalContext

object b_2 {
    @JvmField
    val a = GlobalContext
}
