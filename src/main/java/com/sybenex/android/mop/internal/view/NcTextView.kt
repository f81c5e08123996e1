/*
 * Sets a TextView's color from the shared NcStyle according to a TextType, optionally as a
 * pressed/unpressed color state list. The constructor applies the TITLE color. Each applyTextType
 * call stores the type and re-reads NcStyle, so later style changes show only after it is called
 * again.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.TextView
import com.sybenex.android.mop.NcStyle

@SuppressLint("AppCompatCustomView")
class NcTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var textType: TextType = TextType.TITLE

    init {
        setTextColor(generateTextColor())
    }

    private fun generateTextColor(): Int {
        return when (textType) {
            TextType.TITLE -> NcStyle.get().textTitleColor
            TextType.CONTENT -> NcStyle.get().textContentColor
            TextType.POINT -> NcStyle.get().textPointColor
            TextType.ERROR -> NcStyle.get().errorTextColor
        }
    }

    /**
     * Pressed views show color. The second row, the negated pressed state, covers every other
     * state with the current type's color, so textType must be set before this list is built.
     */
    private fun buildTextColorStateList(color: Int): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_pressed)
            ),
            intArrayOf(
                color,
                generateTextColor()
            )
        )
    }

    fun applyTextType(textType: TextType) {
        this.textType = textType
        setTextColor(generateTextColor())
    }

    @JvmOverloads
    fun applyTextType(textType: TextType, stateful: Boolean, color: Int? = null) {
        if (stateful) {
            this.textType = textType
            setTextColor(buildTextColorStateList(color ?: NcStyle.get().buttonConfirmColor))
        } else {
            applyTextType(textType)
        }
    }

    enum class TextType {
        TITLE,
        CONTENT,
        POINT,
        ERROR
    }
}
