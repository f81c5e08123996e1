/*
 * Converts the engine's RGBA byte order into Android's packed ARGB color int.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Color;

public class PxDrawUtil {
    // One color of the engine's data: red, green, blue, alpha bytes.
    public static int GetColor(byte r, byte g, byte b, byte a) {
        // Masking turns a signed byte such as -1 into 255 before packing.
        return Color.argb(a & 0xFF, r & 0xFF, g & 0xFF, b & 0xFF);
    }
}
