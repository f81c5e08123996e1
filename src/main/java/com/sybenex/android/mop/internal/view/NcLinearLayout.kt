/*
 * Paints a LinearLayout's background in one of several fixed looks chosen by LinearLayoutType,
 * taking its colors from the shared NcStyle each time a look is applied. The constructor applies
 * the default POPUP look. applyLinearLayoutType stores a new type and rebuilds the background from
 * scratch, so a change in NcStyle shows only after a type is applied again. Most looks are one
 * rectangle GradientDrawable, either tinted through a DrawableCompat wrapper or given its own fill
 * and stroke. LOGIN_BOX and LOGIN_OVAL instead set a pressed/enabled StateListDrawable and return
 * before the shared final assignment.
 */
package com.sybenex.android.mop.internal.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.sybenex.android.mop.NcStyle
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.extensions.dpToPx
import kotlin.math.roundToInt

/**
 * The constructor reads no custom attributes; the look is chosen only through
 * applyLinearLayoutType.
 */
class NcLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Most lengths here go through dpToPx or Utils.dpToPx where they are used; the two color
     * strings are parsed with Color.parseColor.
     */
    companion object {
        private const val DIALOG_RADIUS = 5f
        private const val LINE_WIDTH = 1f
        private const val LINK_BOX_RADIUS = 2f
        private const val LOGIN_BOX_RADIUS = 2f
        private const val LOGIN_BOX_STROKE = 1f
        private const val LOGIN_OVAL_STROKE = 1f
        private const val LOGIN_BOX_PRESSED_COLOR = "#E5E5E5"
        private const val TRANSPARENT_WITH_LINE_COLOR = "#5C5C5C"
    }

    /**
     * Starts as POPUP so the init block has a type to draw; only applyLinearLayoutType changes it.
     */
    private var linearLayoutType: LinearLayoutType = LinearLayoutType.POPUP

    /**
     * Runs after the field initializer above, so the first background is always the POPUP look.
     */
    init {
        applyLinearLayoutStyle()
    }

    /**
     * Builds a fresh GradientDrawable on every call, so nothing from the previous look carries
     * over.
     */
    private fun applyLinearLayoutStyle() {
        val bgShape = GradientDrawable()
        bgShape.shape = GradientDrawable.RECTANGLE
        // Clears any earlier background first; every branch later replaces it with the new
        // drawable.
        setBackgroundColor(Color.TRANSPARENT)

        val drawable: Drawable
        // Exhaustive over LinearLayoutType, which lets drawable be assigned exactly once on each
        // non-returning path; a new enum entry needs a branch here.
        when (linearLayoutType) {
            LinearLayoutType.POPUP -> {
                bgShape.cornerRadius =
                    DIALOG_RADIUS.dpToPx(context)
                drawable = DrawableCompat.wrap(bgShape)
                // Tinting the wrapper recolors the whole shape, giving a rounded fill in boxColor
                // with no stroke.
                DrawableCompat.setTint(drawable, NcStyle.get().boxColor)
            }
            LinearLayoutType.FULL_SCREEN -> {
                drawable = DrawableCompat.wrap(bgShape)
                DrawableCompat.setTint(drawable, NcStyle.get().backgroundColor)
            }
            LinearLayoutType.BOX -> {
                // Fill and stroke are set on the shape itself with no tint, so they can differ in
                // color. In the LIGHT theme the 1 dp border uses scrollLineColor; in any other
                // theme it is transparent.
                bgShape.setColor(NcStyle.get().boxColor)
                bgShape.setStroke(
                    Utils.dpToPx(
                        context,
                        LINE_WIDTH
                    ),
                    if (NcStyle.get().themeType == NcStyle.Type.LIGHT) NcStyle.get().scrollLineColor else Color.TRANSPARENT
                )
                drawable = DrawableCompat.wrap(bgShape)
            }
            LinearLayoutType.LINK_BOX -> {
                // Same fill and border rule as BOX, with rounded corners added.
                bgShape.cornerRadius = LINK_BOX_RADIUS
                bgShape.setColor(NcStyle.get().boxColor)
                bgShape.setStroke(
                    Utils.dpToPx(
                        context,
                        LINE_WIDTH
                    ),
                    if (NcStyle.get().themeType == NcStyle.Type.LIGHT) NcStyle.get().scrollLineColor else Color.TRANSPARENT
                )
                drawable = DrawableCompat.wrap(bgShape)
            }
            LinearLayoutType.INNER_BOX -> {
                drawable = DrawableCompat.wrap(bgShape)
                DrawableCompat.setTint(drawable, NcStyle.get().innerBoxColor)
            }
            LinearLayoutType.LINE -> {
                // The whole rectangle is tinted scrollLineColor, so how thin the line looks
                // depends on the size the layout is given.
                drawable = DrawableCompat.wrap(bgShape)
                DrawableCompat.setTint(drawable, NcStyle.get().scrollLineColor)
            }
            LinearLayoutType.TRANSPARENT_WITH_LINE -> {
                // The wrapper carries no tint, so the fill and stroke set on bgShape after
                // wrapping are what gets drawn: a transparent interior with a 1 dp border in
                // TRANSPARENT_WITH_LINE_COLOR.
                drawable = DrawableCompat.wrap(bgShape)
                bgShape.setColor(Color.TRANSPARENT)
                bgShape.setStroke(
                    LINE_WIDTH.dpToPx(context).toInt(),
                    Color.parseColor(TRANSPARENT_WITH_LINE_COLOR)
                )
            }
            LinearLayoutType.TRANSPARENT_WITH_RADIUS_LINE -> {
                drawable = DrawableCompat.wrap(bgShape)
                // The corner radius is DIALOG_RADIUS - 1, that is 4 dp, one less than the POPUP
                // radius.
                bgShape.cornerRadius =
                    Utils.dpToPx(
                        context,
                        DIALOG_RADIUS - 1
                    ).toFloat()
                bgShape.setColor(Color.TRANSPARENT)
                bgShape.setStroke(
                    Utils.dpToPx(
                        context,
                        LINE_WIDTH
                    ),
                    Color.parseColor(TRANSPARENT_WITH_LINE_COLOR)
                )
            }
            LinearLayoutType.LOGIN_BOX -> {
                // StateListDrawable uses the first entry whose states match. The pressed entry is
                // added first so it wins over enabled during a press. A disabled, unpressed layout
                // matches neither entry.
                val pressedState = StateListDrawable()
                pressedState.addState(
                    intArrayOf(android.R.attr.state_pressed),
                    DrawableCompat.wrap(GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(Color.parseColor(LOGIN_BOX_PRESSED_COLOR))
                        cornerRadius = LOGIN_BOX_RADIUS.dpToPx(context)
                    })
                )
                pressedState.addState(
                    intArrayOf(android.R.attr.state_enabled),
                    DrawableCompat.wrap(
                        bgShape.apply {
                            setColor(Color.WHITE)
                            cornerRadius = LOGIN_BOX_RADIUS.dpToPx(context)
                            setStroke(
                                LOGIN_BOX_STROKE.dpToPx(context).roundToInt(),
                                if (NcStyle.get().themeType == NcStyle.Type.LIGHT) {
                                    NcStyle.get().scrollLineColor
                                } else {
                                    Color.TRANSPARENT
                                }
                            )
                        }
                    )
                )

                background = pressedState

                // Returns early because drawable is not assigned on this path and the state list
                // is already the background.
                return
            }
            LinearLayoutType.LOGIN_OVAL -> {
                val pressedState = StateListDrawable()
                pressedState.addState(
                    intArrayOf(android.R.attr.state_pressed),
                    DrawableCompat.wrap(
                        GradientDrawable().apply {
                            // The pressed oval has only the pressed fill and no stroke.
                            shape = GradientDrawable.OVAL
                            setColor(Color.parseColor(LOGIN_BOX_PRESSED_COLOR))
                        }
                    )
                )
                pressedState.addState(
                    intArrayOf(android.R.attr.state_enabled),
                    DrawableCompat.wrap(
                        bgShape.apply {
                            setColor(Color.WHITE)
                            shape = GradientDrawable.OVAL
                            setStroke(
                                LOGIN_OVAL_STROKE.dpToPx(context).roundToInt(),
                                if (NcStyle.get().themeType == NcStyle.Type.LIGHT) {
                                    NcStyle.get().scrollLineColor
                                } else {
                                    Color.TRANSPARENT
                                }
                            )
                        }
                    )
                )

                background = pressedState

                return
            }
        }

        background = drawable
    }

    /**
     * Stores the type first because applyLinearLayoutStyle reads it, then rebuilds the background.
     * Calling this again with the same type still re-reads the NcStyle colors.
     */
    fun applyLinearLayoutType(linearLayoutType: LinearLayoutType) {
        this.linearLayoutType = linearLayoutType
        applyLinearLayoutStyle()
    }

    enum class LinearLayoutType {
        POPUP,
        FULL_SCREEN,
        LINE,
        BOX,
        LINK_BOX,
        INNER_BOX,
        LOGIN_BOX,
        LOGIN_OVAL,
        TRANSPARENT_WITH_LINE,
        TRANSPARENT_WITH_RADIUS_LINE,
    }
}
