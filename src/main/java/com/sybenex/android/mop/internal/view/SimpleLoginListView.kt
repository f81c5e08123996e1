/*
 * Caps a ListView's measured size at orientation-dependent dp limits before the normal ListView
 * measure runs. Each onMeasure re-reads the orientation, so the caps follow rotation.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.ListView
import com.sybenex.android.mop.extensions.dpToPx
import kotlin.math.roundToInt

class SimpleLoginListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr) {
    /**
     * Pixel caps filled by setMaxArea on every measure; both are 0 until the first measure.
     */
    private var maxWidth = 0
    private var maxHeight = 0

    private fun setMaxArea() {
        val orientation = resources.configuration.orientation

        // 방향에 따른 최대 크기 설정
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxWidth = 388f.dpToPx(context).roundToInt()
            maxHeight = 204f.dpToPx(context).roundToInt()
        } else {
            maxWidth = 348f.dpToPx(context).roundToInt()
            maxHeight = 530f.dpToPx(context).roundToInt()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMaxArea()

        // The width is replaced by maxWidth, unless the parent offers less, in which case the
        // offer is kept. The mode is kept.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // A size of 0, as often sent with UNSPECIFIED, is not in 1 until maxWidth, so it too
        // becomes maxWidth.
        val modifiedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
            if (widthSize in 1 until maxWidth) widthSize else maxWidth,
            MeasureSpec.getMode(widthMeasureSpec)
        )

        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var modifiedHeightMeasureSpec = heightMeasureSpec
        // Height is capped only when the offer is larger than maxHeight, and its mode is kept.
        // With density 1 in portrait, an offer of 800 becomes 530, while an offer of 400 stays.
        if (maxHeight in 1 until heightSize) {
            modifiedHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec))
        }

        super.onMeasure(modifiedWidthMeasureSpec, modifiedHeightMeasureSpec)
    }
}
