/*
 * Draws its background and text from state lists that each applyButtonType call builds fresh,
 * reading NcStyle's colours at that moment. A style change therefore shows only after the call is
 * repeated.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.extensions.dpToPx

/**
 * A Button whose background and text colours come from NcStyle. It is drawn as a CONFIRM button
 * with four round corners at construction, and rebuilt by each applyButtonType.
 */
@SuppressLint("AppCompatCustomView")
class NcButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {
    companion object {
        private const val RADIUS = 5f
        private const val DISABLED_ALPHA = 0x66
    }

    init {
        gravity = Gravity.CENTER
        isAllCaps = false
        // Gives every button a default look before any caller sets one.
        applyButtonType(ButtonType.CONFIRM, RadiusType.FULL)
    }

    /**
     * Pressed darkens the colour and disabled fades it. The corners follow the button's place:
     * FULL all four, BOTTOM the lower two (a popup's single button), BOTTOM_LEFT / BOTTOM_RIGHT
     * the outer lower corner of a popup's two-button row.
     */
    fun applyButtonType(type: ButtonType, radius: RadiusType) {
        val style = NcStyle.get()
        val color = if (type == ButtonType.CONFIRM) style.buttonConfirmColor else style.buttonCancelColor
        val textColor = if (type == ButtonType.CONFIRM) style.buttonTextColor else style.textTitleColor
        val r = RADIUS.dpToPx(context)
        // cornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. So BOTTOM_LEFT rounds only the last pair and BOTTOM_RIGHT only the third.
        val corners = when (radius) {
            RadiusType.FULL -> floatArrayOf(r, r, r, r, r, r, r, r)
            RadiusType.BOTTOM -> floatArrayOf(0f, 0f, 0f, 0f, r, r, r, r)
            RadiusType.BOTTOM_LEFT -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, r, r)
            RadiusType.BOTTOM_RIGHT -> floatArrayOf(0f, 0f, 0f, 0f, r, r, 0f, 0f)
        }
        fun shape(fill: Int) = GradientDrawable().apply {
            setColor(fill)
            cornerRadii = corners
        }

        // A StateListDrawable uses the first entry that matches. Disabled is listed before
        // pressed, and the empty catch-all comes last, so a disabled button shows the faded colour
        // even while pressed.
        background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), shape(faded(color)))
            addState(intArrayOf(android.R.attr.state_pressed), shape(darker(color)))
            addState(intArrayOf(), shape(color))
        }
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(faded(textColor), textColor)
            )
        )
    }

    /**
     * Replaces the alpha with 0x66, which is 102 of 255, and keeps the RGB channels.
     */
    private fun faded(color: Int) = Color.argb(DISABLED_ALPHA, Color.red(color), Color.green(color), Color.blue(color))

    /**
     * Scales each colour channel to four fifths with integer division and keeps the alpha, so 200
     * becomes 160.
     */
    private fun darker(color: Int) =
        Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5)

    enum class ButtonType {
        CONFIRM,
        CANCEL
    }

    enum class RadiusType {
        FULL,
        BOTTOM,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
