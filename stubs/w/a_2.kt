// Stand-in: the minified name under which internal/view/LoginItemView.kt calls DrawableCompat.wrap.
package w

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object a_2 {
    @JvmStatic
    fun i(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable)
}
