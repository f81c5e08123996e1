/*
 * Sets its colours once, at construction, from the NcStyle in effect at that time; later style
 * changes do not reach an existing box.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.CheckBox
import com.sybenex.android.mop.NcStyle

/**
 * A CheckBox tinted from NcStyle: the confirm colour when checked, the content colour otherwise.
 */
@SuppressLint("AppCompatCustomView")
class NcCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.checkboxStyle
) : CheckBox(context, attrs, defStyleAttr) {

    init {
        val style = NcStyle.get()
        // The first matching state wins, so checked comes first and the empty array is the
        // fallback.
        buttonTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(style.buttonConfirmColor, style.textContentColor)
        )
        setTextColor(style.textContentColor)
    }
}
