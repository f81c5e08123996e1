/*
 * Base of the draw items decoded from the engine's draw data. Each subclass names its command,
 * decodes its payload into fields and replays them on a Canvas.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

// One record of the draw data. Payload fields are 4-byte ints (PxEmbedNative.byte2int), in pixels;
// a color is 4 bytes: red, green, blue, alpha. Items are reused, so UpdateData sets every field.
public abstract class PxDrawItemBase {
    // The draw command of the item (PxCanvas.EPxDrawCMD_*).
    public abstract int Type();

    /**
     * Draws from the fields that the last UpdateData set.
     */
    public abstract void OnDraw(Canvas canvas);

    // Reads the payload that starts at offset.
    public abstract void UpdateData(byte[] data, int offset);

    protected static int ReadInt(byte[] data, int offset) {
        // Offsets offset through offset + 3 must lie inside data, or the array access throws.
        return PxEmbedNative.byte2int(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }

    protected static int ReadColor(byte[] data, int offset) {
        // Uses the same 4-byte layout as ReadInt, but decodes the bytes as RGBA into an Android
        // ARGB int.
        return PxDrawUtil.GetColor(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }
}
