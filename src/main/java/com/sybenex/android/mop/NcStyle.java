/*
 * Holds the SDK's twelve UI colours in one process-wide instance. setTheme fills an int array from
 * one of two hex palettes, indexed the same way as KEYS, and then applies per-key overrides from
 * JSON; the getters and toJson read that array back. setTheme and toJson are synchronized on the
 * instance, so toJson never sees a theme that is only half switched. Utils applies the current
 * scroll line colour to a view's scroll bar.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's colour theme. Views read it in their constructors, so it holds the DARK palette from
 * the start, before the SDK is initialized. setTheme switches the palette and overrides single
 * colours by their key ("#RRGGBB" or "#AARRGGBB"); toJson gives the theme back.
 */
public class NcStyle {

    /**
     * typeValue is the integer that setTheme takes as its argument and that toJson writes as
     * "themeType".
     */
    public enum Type {
        DARK(0),
        LIGHT(1);

        private final int typeValue;

        Type(int typeValue) {
            this.typeValue = typeValue;
        }

        public int getTypeValue() {
            return typeValue;
        }
    }

    /**
     * Colour keys, in the order of the palettes below.
     */
    private static final String[] KEYS = {
            "backgroundColor", "boxColor", "innerBoxColor", "scrollLineColor", "textTitleColor",
            "textContentColor", "textPointColor", "errorTextColor", "buttonConfirmColor",
            "buttonCancelColor", "buttonTextColor", "iconColor"
    };
    /**
     * Each palette must have exactly one entry per KEYS element, in the same order; a shorter
     * array would throw inside setTheme's loop.
     */
    private static final String[] DARK_COLORS = {
            "#171717", "#262626", "#1E1E1E", "#474747", "#FFFFFF",
            "#A8A8A8", "#4DA3FF", "#FF5C5C", "#2F7FE0",
            "#4A4A4A", "#FFFFFF", "#8C8C8C"
    };
    private static final String[] LIGHT_COLORS = {
            "#FFFFFF", "#FFFFFF", "#F2F2F2", "#D6D6D6", "#1A1A1A",
            "#666666", "#1C6ED6", "#E03131", "#1C6ED6",
            "#E2E2E2", "#FFFFFF", "#5A5A5A"
    };

    private static final NcStyle sInstance = new NcStyle();

    private Type mThemeType;
    /**
     * Parsed ARGB ints, one per KEYS entry, all rewritten by every setTheme call.
     */
    private final int[] mColors = new int[KEYS.length];

    private NcStyle() {
        // The instance is created in a static initializer, so the first get() already returns a
        // parsed palette with no overrides.
        setTheme(Type.DARK.getTypeValue(), null);
    }

    public static NcStyle get() {
        return sInstance;
    }

    /**
     * Values other than LIGHT's give DARK. Keys that are unknown or hold no colour are skipped.
     */
    public synchronized void setTheme(int themeType, JSONObject customValues) {
        mThemeType = themeType == Type.LIGHT.getTypeValue() ? Type.LIGHT : Type.DARK;
        String[] palette = mThemeType == Type.LIGHT ? LIGHT_COLORS : DARK_COLORS;
        for (int i = 0; i < KEYS.length; i++) {
            // Each slot is reset to the palette colour first, so overrides from an earlier
            // setTheme call are dropped unless they are passed again.
            mColors[i] = Color.parseColor(palette[i]);
            String custom = customValues != null ? customValues.optString(KEYS[i], null) : null;
            if (custom != null && !custom.isEmpty()) {
                try {
                    // An override that fails to parse, such as "#12", throws
                    // IllegalArgumentException, and the slot keeps the palette colour set just
                    // above.
                    mColors[i] = Color.parseColor(custom);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    public synchronized JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("themeType", mThemeType.getTypeValue());
            for (int i = 0; i < KEYS.length; i++) {
                // Always eight hex digits with alpha first: DARK's "#171717" parses to 0xFF171717
                // and is written back as "#FF171717", which setTheme parses to the same colour.
                json.put(KEYS[i], String.format("#%08X", mColors[i]));
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public Type getThemeType() {
        return mThemeType;
    }

    /**
     * Each getter reads a fixed index that must match its key's position in KEYS and in the
     * palettes.
     */
    public int getBackgroundColor() {
        return mColors[0];
    }

    public int getBoxColor() {
        return mColors[1];
    }

    public int getInnerBoxColor() {
        return mColors[2];
    }

    public int getScrollLineColor() {
        return mColors[3];
    }

    public int getTextTitleColor() {
        return mColors[4];
    }

    public int getTextContentColor() {
        return mColors[5];
    }

    public int getTextPointColor() {
        return mColors[6];
    }

    public int getErrorTextColor() {
        return mColors[7];
    }

    public int getButtonConfirmColor() {
        return mColors[8];
    }

    public int getButtonCancelColor() {
        return mColors[9];
    }

    public int getButtonTextColor() {
        return mColors[10];
    }

    public int getIconColor() {
        return mColors[11];
    }

    public static class Utils {
        /**
         * Draws the vertical scroll bar thumb as a rounded bar in scrollLineColor. Older systems
         * than Android 10 keep their own thumb.
         */
        public static void applyScrollBarStyle(Context context, View view) {
            if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return;
            }
            // Sizes are given in dp and converted to pixels: at density 3.0 the corner radius is 6
            // px and the thumb is 12 px wide; height 0 leaves the length to the scroll bar.
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable thumb = new GradientDrawable();
            thumb.setColor(NcStyle.get().getScrollLineColor());
            thumb.setCornerRadius(2 * density);
            thumb.setSize((int) (4 * density), 0);
            view.setVerticalScrollbarThumbDrawable(thumb);
        }
    }
}
