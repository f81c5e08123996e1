/*
 * Font styles the engine asks for. PxCanvasMgr passes the ordinal straight into Typeface.create.
 */
package com.pelronix.embedded.SubView;

// In the order of the android.graphics.Typeface styles (NORMAL, BOLD, ITALIC, BOLD_ITALIC).
public enum EPxFontStyle {
    EPxFontStyleNormal,
    EPxFontStyleBold,
    EPxFontStyleItalic,
    EPxFontStyleBoldItalic
}
