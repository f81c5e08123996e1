/*
 * Shows nothing until setIconDesign is called. Each call looks the drawable up by name and tints
 * it with the colour NcStyle holds at that moment.
 */
package com.sybenex.android.mop.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.utils.ResourceUtils

/**
 * An ImageView that shows one of the SDK's icons (drawable "ncmop_ic_" + the type's name in lower
 * case), tinted with NcStyle's icon colour.
 */
@SuppressLint("AppCompatCustomView")
class NcIconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    fun setIconDesign(type: IconType) {
        // lowercase() ignores the device locale, so DROP_DOWN always becomes ncmop_ic_drop_down.
        setImageResource(ResourceUtils.getDrawableResId(context, "ncmop_ic_" + type.name.lowercase()))
        // SRC_IN keeps the icon's shape from its alpha and paints it in the one icon colour.
        setColorFilter(NcStyle.get().iconColor, PorterDuff.Mode.SRC_IN)
    }

    enum class IconType {
        CLOSE,
        COUNTRY,
        DELETE,
        DROP_DOWN,
        EDIT,
        LEFT,
        RIGHT,
        SIMPLE_LOGIN_EDIT
    }
}
