/*
 * Fills a placeholder RelativeLayout with one login button styled for a provider. Builder finds
 * the placeholder inside a given view by resource id name, and build() calls createUI with the
 * provider name, shape, text and guest flag. createUI inflates an oval or box layout, adds it as a
 * child, then picks the icon and background. The Nintendo and Steam providers use their own
 * pressed and enabled drawables and stop there. Other providers get an icon named from the
 * lowercased id, and the guest flag replaces the background. All resources are looked up by name
 * through ResourceUtils.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcLoginType
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.ResourceUtils.getDrawableResId
import com.sybenex.android.mop.utils.ResourceUtils.getIdResId
import com.sybenex.android.mop.utils.ResourceUtils.getLayoutInflater
import com.sybenex.android.mop.utils.ResourceUtils.setResource

import java.util.Locale

class LoginItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        setResource(context)
    }

    /**
     * Every call adds another inflated child, and nothing removes the ones added earlier.
     */
    private fun createUI(
        id: String,
        shape: Shape?,
        displayText: String?,
        guestEnabled: Boolean,
    ) {
        // Without an inflater service nothing is added, and the placeholder stays empty.
        if (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null) {
            // A null shape takes the box path, the same as SQUARE.
            val itemView: View = if (shape == Shape.OVAL) {
                getLayoutInflater(context, "ncmop_view_login_item_oval", null)
            } else {
                getLayoutInflater(context, "ncmop_view_login_item", null)
            }

            // Adding first gives the inflated view RelativeLayout params, which the cast in the
            // oval branch relies on.
            addView(itemView)

            // p pairs the icon image with the background layout. Only the oval branch forces full
            // width, and only the box branch shows displayText.
            val p = if (shape == Shape.OVAL) {
                val layoutParams: RelativeLayout.LayoutParams = itemView.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                itemView.layoutParams = layoutParams
                val iconImageView = itemView.findViewById<View>(getIdResId(context, "login_item_button_icon_image")) as ImageView
                val backgroundLinear = itemView.findViewById<View>(getIdResId(context, "login_item_background")) as NcLinearLayout
                backgroundLinear.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.LOGIN_OVAL)
                iconImageView to backgroundLinear
            } else {
                itemView
                    .findViewById<TextView>(getIdResId(context, "login_item_button_icon_text"))
                    .text = displayText
                val iconImageView = itemView.findViewById<View>(getIdResId(context, "login_item_button_icon_image")) as ImageView
                val backgroundLinear = itemView.findViewById<View>(getIdResId(context, "login_item_background")) as NcLinearLayout
                backgroundLinear.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.LOGIN_BOX)
                iconImageView to backgroundLinear
            }

            val iconImageView: ImageView = p.first
            val layoutLinear: LinearLayout = p.second

            // Nintendo, Steam은 로그인 타입별 enabled/pressed 이미지를 사용한다
            if (NcLoginType.Nintendo.code == id.toLowerCase(Locale.getDefault())
                || NcLoginType.Steam.code == id.toLowerCase(Locale.getDefault())) {
                // Pressed is added before enabled because StateListDrawable uses the first
                // matching state, and a pressed button is also enabled.
                if (shape == Shape.OVAL) {
                    iconImageView.visibility = GONE
                    val oval = StateListDrawable()
                    oval.addState(intArrayOf(android.R.attr.state_pressed), ResourcesCompat.getDrawable(resources, getDrawableResId(context, "ncmop_btn_login_" + id.toLowerCase(Locale.getDefault()) + "_pressed"), null))
                    oval.addState(intArrayOf(android.R.attr.state_enabled), ResourcesCompat.getDrawable(resources, getDrawableResId(context, "ncmop_btn_login_" + id.toLowerCase(Locale.getDefault()) + "_enabled"), null))
                    layoutLinear.background = oval
                } else {
                    // In the box shape only the enabled image is shown as the icon, and the
                    // background set by applyLinearLayoutType is kept.
                    iconImageView.visibility = VISIBLE
                    iconImageView.setImageResource(getDrawableResId(context, "ncmop_btn_login_" + id.toLowerCase(Locale.getDefault()) + "_enabled"))
                }
                // Returning here skips the generic icon and the guest styling for these two
                // providers.
                return
            }

            // Example: id "ABC" gives "ncmop_btn_login_abc". An id that maps to NpEmail while
            // npEmailIconType is "ncv" gets "_ncv" appended.
            var iconName = "ncmop_btn_login_" + id.toLowerCase(Locale.getDefault())
            if (NcLoginType.get(id.toLowerCase(Locale.getDefault())) === NcLoginType.NpEmail && TextUtils.equals(NcEnvironment.get().npEmailIconType, "ncv")) {
                iconName = "ncmop_btn_login_" + id.toLowerCase(Locale.getDefault()) + "_ncv"
            }
            iconImageView.visibility = VISIBLE
            // The icon is set even when the guest oval branch below hides it again.
            iconImageView.setImageResource(getDrawableResId(context, iconName))

            // Without guest mode the background stays as applyLinearLayoutType left it.
            if (guestEnabled) {
                if (shape == Shape.OVAL) {
                    iconImageView.visibility = GONE
                    val oval = StateListDrawable()
                    // The pressed state is listed first here too, so pressing shows the pressed
                    // drawable rather than the enabled one.
                    oval.addState(intArrayOf(android.R.attr.state_pressed), context.resources.getDrawable(getDrawableResId(context, "ncmop_btn_bg_guest_pressed")))
                    oval.addState(intArrayOf(android.R.attr.state_enabled), context.resources.getDrawable(getDrawableResId(context, "ncmop_btn_bg_guest_enabled")))
                    layoutLinear.background = oval
                } else {
                    // The box guest background is built in code as two rectangles with 2 dp
                    // corners. The pressed state uses the darker grey.
                    val sl = StateListDrawable()
                    sl.addState(intArrayOf(android.R.attr.state_pressed), DrawableCompat.wrap(GradientDrawable().apply {
                        this.shape = GradientDrawable.RECTANGLE
                        setColor(Color.parseColor("#939393"))
                        cornerRadius = Utils.dpToPx(context, 2f).toFloat()
                    }))
                    sl.addState(intArrayOf(android.R.attr.state_enabled), DrawableCompat.wrap(GradientDrawable().apply {
                        this.shape = GradientDrawable.RECTANGLE
                        setColor(Color.parseColor("#b8b8b8"))
                        cornerRadius = Utils.dpToPx(context, 2f).toFloat()
                    }))
                    layoutLinear.background = sl
                }
            }
        }
    }

    /**
     * id names the placeholder view inside view, while providerName is the id passed to createUI
     * and used for resource names.
     */
    data class Builder(
        val view: View,
        val id: String,
        val providerName: String,
        var guestEnabled: Boolean = false,
        var displayText: String? = null,
        var shape: Shape? = null
    ) {
        /**
         * Looked up when the Builder is created, so a missing view or a view of another type
         * throws at construction rather than in build.
         */
        private val loginItemView: LoginItemView = view.findViewById<View>(getIdResId(view.context, id)) as LoginItemView

        /**
         * Each call runs createUI again on the same placeholder and returns that placeholder.
         */
        fun build(): LoginItemView {
            loginItemView.createUI(
                providerName,
                shape,
                displayText,
                guestEnabled
            )
            return loginItemView
        }
    }

    /**
     * A null shape in the Builder behaves like SQUARE.
     */
    enum class Shape {
        SQUARE, OVAL
    }
}
