/*
 * Shows a close button whose image clicks go to the listener given through setClickListener. The
 * button's margins are set from the screen orientation and status bar height. The button layout is
 * inflated by resource name in the constructor and added as the only child. Each layout pass and
 * each configuration change recomputes the image's top and right margins. In landscape the larger
 * margin goes on the right, and in portrait it goes on top. A flag that flips on every call lets
 * only every second call request a new layout.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.ResourceUtils

class CloseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Inflated with a null root, so it has no layout params until addView in init supplies the
     * parent's defaults.
     */
    private val view: View =
        ResourceUtils.getLayoutInflater(context, "ncmop_view_close", null)
    private val imageView: ImageView =
        view.findViewById(ResourceUtils.getIdResId(context, "img_close"))
    /**
     * Stays null until setClickListener is called, and clicks before then do nothing because of
     * the safe call.
     */
    private var listener: OnCloseImageClickListener? = null
    /**
     * Starts true, so the first margin update requests a layout.
     */
    private var requiredRequestLayoutCalled = true

    init {
        addView(view)
        imageView.setOnClickListener {
            listener?.onClicked()
        }
    }

    private fun setStatusBarMargin(newConfig: Configuration?) {
        val resources = resources
        // Example: if dpToPx gives 48 and the status bar is 72 px tall, statusBarMargin is 120 on
        // a non-notch screen and 48 on a notch screen.
        val defaultMargin = Utils.dpToPx(context, 16f)
        val statusBarMargin = if (!NcEnvironment.get().isNotchScreen) {
            defaultMargin + Utils.getStatusBarHeight(context)
        } else {
            defaultMargin
        }
        // If the params carry no margins, nothing is changed and the flag is not flipped.
        if (imageView.layoutParams is MarginLayoutParams) {
            val params = imageView.layoutParams as MarginLayoutParams
            if (newConfig != null) {
                when {
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                        params.setMargins(0, defaultMargin, statusBarMargin, 0)
                    }
                    // Checks the current resources rather than newConfig; an orientation that is
                    // neither landscape nor portrait leaves the margins as they were.
                    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                        params.setMargins(0, statusBarMargin, defaultMargin, 0)
                    }
                }
            }
            // requestLayout은 두 번 호출될 때마다 한 번만 실행한다
            if (requiredRequestLayoutCalled) {
                // The requested layout runs onLayout again, which calls this method with the flag
                // now false, so that pass only resets the flag and no further layout is requested.
                imageView.requestLayout()
                requiredRequestLayoutCalled = false
            } else {
                requiredRequestLayoutCalled = true
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        setStatusBarMargin(newConfig)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Uses the current configuration, so margins follow orientation even without a
        // configuration change callback.
        setStatusBarMargin(context.resources.configuration)
    }

    fun setClickListener(listener: OnCloseImageClickListener) {
        this.listener = listener
    }

    interface OnCloseImageClickListener {
        fun onClicked()
    }
}
