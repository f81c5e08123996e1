/*
 * Rebuilds its background and text colours on each applyEditTextType call, reading NcStyle at that
 * moment. The constructor applies NORMAL, so a field is styled before any caller chooses a type.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.EditText
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.extensions.dpToPx
import kotlin.math.roundToInt

/**
 * An EditText in NcStyle colours: title-coloured text and a content-coloured hint. NORMAL (the
 * default) sits in a box with a thin outline; TRANSPARENT has no background.
 */
@SuppressLint("AppCompatCustomView")
class NcEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    init {
        applyEditTextType(EditTextType.NORMAL)
    }

    fun applyEditTextType(type: EditTextType) {
        val style = NcStyle.get()
        setTextColor(style.textTitleColor)
        setHintTextColor(style.textContentColor)
        background = if (type == EditTextType.NORMAL) {
            GradientDrawable().apply {
                setColor(style.boxColor)
                cornerRadius = 2f.dpToPx(context)
                // The outline is 1 dp rounded to whole pixels but never below 1. Where 1 dp is
                // under half a pixel, it would otherwise round to 0 and vanish.
                setStroke(1f.dpToPx(context).roundToInt().coerceAtLeast(1), style.scrollLineColor)
            }
        } else {
            // A transparent drawable, rather than the theme's default background, leaves no
            // visible outline or underline.
            GradientDrawable().apply { setColor(Color.TRANSPARENT) }
        }
    }

    enum class EditTextType {
        NORMAL,
        TRANSPARENT
    }
}
