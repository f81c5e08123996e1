/*
 * Draws a five-star rating bar in which a touch sets how many stars are lit, and exposes the
 * result as ratingPoint. Stars sit in equal cells, each one bitmap wide plus padding on both
 * sides, centered horizontally by onMeasure. The last touch x is kept, and onDraw turns it into
 * lit stars, writing ratingPoint as a side effect. onMeasure must run before the first draw, since
 * it places the cells and seeds the touch position with DEFAULT_RATING. In right-to-left layouts,
 * stars are counted from the right end.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.extensions.dpToPx
import com.sybenex.android.mop.utils.ResourceUtils
import kotlin.math.roundToInt

class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val ORIENTATION_WIDTH = 0
        private const val ORIENTATION_HEIGHT = 1
        private const val RATING_COUNT = 5
        private const val DEFAULT_RATING = 3
    }

    /**
     * Cell sizes come from the on bitmap as loaded in init and are not updated when
     * setRatingBitmap swaps the bitmaps.
     */
    private var ratingOnBitmap: Bitmap
    private var ratingOffBitmap: Bitmap
    /**
     * Written by onDraw as the count of lit stars, 1 to 5, and 0 until the first draw. Assigning
     * it directly changes nothing drawn until a configuration change makes onMeasure rebuild the
     * touch position from it.
     */
    var ratingPoint: Int = 0
    private val ratingWidth: Int
    private val ratingHeight: Int
    private val ratingRealWidth: Int
    private val ratingPadding: Int

    /**
     * Left edge of the first cell; it is negative when the measured width is smaller than five
     * cells.
     */
    private var firstRatingStartX: Int = 0
    private var lastTouchX: Float = 0.0f
    private var isFirst: Boolean = true

    private var configurationChanged: Boolean = false

    init {
        ratingOnBitmap = ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_on")
        ratingOffBitmap = ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_off")
        ratingWidth = ratingOnBitmap.width
        ratingHeight = ratingOnBitmap.height
        ratingPadding = 10f.dpToPx(context).roundToInt()
        ratingRealWidth = ratingWidth + ratingPadding + ratingPadding
    }

    /**
     * Returns the x at the middle of the given star's cell in LTR, or half a cell to its left in
     * RTL. Example with 100 px cells starting at 50 and 10 px padding: rating 3 gives 50 + 200 +
     * 50 = 300 in LTR and 50 + 200 - 50 = 200 in RTL. onDraw maps both back to 3 lit stars.
     */
    private fun calculateRatingPointToTouchX(rating: Int): Float {
        var addPadding = ratingRealWidth / 2

        if (ResourceUtils.isRtl()) {
            addPadding *= -1
        }

        return (firstRatingStartX + ratingRealWidth * (rating - 1) + addPadding).toFloat()
    }

    /**
     * AT_MOST ignores the offered size and asks for the content size: five cells wide, or the
     * bitmap height plus vertical padding. EXACTLY takes the offered size. For UNSPECIFIED the
     * spec itself is returned, which equals its size because that mode's bits are zero.
     */
    private fun getAdaptedSize(orientation: Int, measureSpec: Int): Int {
        var result = measureSpec
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        when (mode) {
            MeasureSpec.AT_MOST -> {
                when (orientation) {
                    ORIENTATION_WIDTH -> {
                        result = ratingRealWidth * RATING_COUNT
                    }
                    else -> {
                        result =
                            ratingHeight + paddingTop + paddingBottom
                    }
                }
            }
            MeasureSpec.EXACTLY -> {
                result = size
            }
        }
        return result
    }

    /**
     * Returns a mutable ARGB_8888 copy on which the source is drawn again through a SRC_IN filter.
     * The star's pixels take buttonConfirmColor while its transparent areas stay clear.
     */
    fun getBackgroundTint(bitmap: Bitmap): Bitmap {
        val paint = Paint()
        paint.colorFilter =
            PorterDuffColorFilter(NcStyle.get().buttonConfirmColor, PorterDuff.Mode.SRC_IN)

        val bitmapResult = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true)
        val canvasResult = Canvas(bitmapResult)
        canvasResult.drawBitmap(bitmap, 0.0f, 0.0f, paint)
        return bitmapResult
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Stars up to the touched position are drawn "on", and the first star is always on
        if (ResourceUtils.isRtl()) {
            // In RTL the loop runs from the last star down. Star i is lit when the touch x is left
            // of its bitmap's left edge plus one padding, and ratingPoint becomes 5 - i. The
            // smallest lit i comes last, so the highest count wins, and the last star is always
            // lit.
            for (i in RATING_COUNT - 1 downTo 0) {
                val startLeft = firstRatingStartX + ratingRealWidth * i
                val bitmapLeft = startLeft + ratingPadding
                val bitmap: Bitmap
                if (lastTouchX < (bitmapLeft + ratingPadding) || (i == RATING_COUNT - 1 && lastTouchX >= (bitmapLeft + ratingPadding))) {
                    ratingPoint = RATING_COUNT - i
                    bitmap = ratingOnBitmap
                } else {
                    bitmap = ratingOffBitmap
                }
                canvas.drawBitmap(
                    bitmap,
                    bitmapLeft.toFloat(),
                    paddingTop.toFloat(),
                    null
                )
            }
        } else {
            for (i in 0 until RATING_COUNT) {
                val startLeft = firstRatingStartX + ratingRealWidth * i
                val bitmapLeft = startLeft + ratingPadding
                val bitmap: Bitmap
                // Star i is lit when the touch x is past its cell's left edge. For example, with
                // cells starting at 50, 150, 250, 350 and 450, a touch at 260 lights stars 0 to 2
                // and leaves ratingPoint at 3.
                if (lastTouchX > bitmapLeft - ratingPadding || (i == 0 && lastTouchX <= bitmapLeft - ratingPadding)) {
                    ratingPoint = i + 1
                    bitmap = ratingOnBitmap
                } else {
                    bitmap = ratingOffBitmap
                }

                canvas.drawBitmap(
                    bitmap,
                    bitmapLeft.toFloat(),
                    paddingTop.toFloat(),
                    null
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getAdaptedSize(ORIENTATION_WIDTH, widthMeasureSpec)
        val height = getAdaptedSize(ORIENTATION_HEIGHT, heightMeasureSpec)

        // Centers the five cells in the measured width; this must come before any touch position
        // is derived from the cells.
        firstRatingStartX = (width - ratingRealWidth * RATING_COUNT) / 2

        // Only the first measure seeds the touch at DEFAULT_RATING, so later measures keep the
        // user's choice.
        if (isFirst) {
            lastTouchX =
                calculateRatingPointToTouchX(
                    DEFAULT_RATING
                )
            isFirst = false
        }

        // After a configuration change, the width and so the cell positions may differ; the stored
        // ratingPoint is turned back into a touch x within the new cells.
        if (configurationChanged) {
            lastTouchX =
                calculateRatingPointToTouchX(ratingPoint)
            configurationChanged = false
        }

        setMeasuredDimension(width, height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every event of a gesture, including moves, updates the touch x and redraws; returning
        // true keeps the gesture coming to this view.
        event?.apply {
            lastTouchX = x
            invalidate()
        }

        return true
    }

    /**
     * Tints the current on bitmap, so each call tints the bitmap that the previous call produced.
     * It also reloads the off bitmap for DARK or for any other theme value. Nothing is redrawn
     * here; the new bitmaps show on the next draw.
     */
    fun setRatingBitmap(themeTypeValue: Int) {
        ratingOnBitmap = getBackgroundTint(ratingOnBitmap)
        ratingOffBitmap = if (themeTypeValue == NcStyle.Type.DARK.typeValue) {
            ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_off")
        } else {
            ResourceUtils.getBitmapFromResource(context, "ncmop_ic_star_off_light")
        }
    }

    /**
     * Only sets the flag; the touch position is rebuilt in the next onMeasure.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        configurationChanged = true
    }
}
