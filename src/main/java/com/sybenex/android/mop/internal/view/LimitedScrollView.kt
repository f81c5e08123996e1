/*
 * A ScrollView whose measured height never exceeds maxHeight. The parent's offered height is
 * replaced by an AT_MOST maxHeight spec whenever it is larger. For example, a parent offering 800
 * with maxHeight 500 measures against at most 500, while a parent offering 300 keeps its own spec.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class LimitedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Left at 0, any positive parent height exceeds it, so the view measures at most 0 tall until
     * this is set.
     */
    var maxHeight: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the size is compared; the spec's mode is ignored, so an UNSPECIFIED spec with size
        // 0 passes through unchanged.
        val parentHeightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 부모 높이가 maxHeight보다 크면 maxHeight 이하로 제한한다
        super.onMeasure(
            widthMeasureSpec,
            if (parentHeightSize > maxHeight) {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }
        )
    }
}
