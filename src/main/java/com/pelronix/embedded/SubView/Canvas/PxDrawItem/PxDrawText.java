/*
 * Draw item that shows a UTF-8 text run by drawing a cached bitmap of it at the given top left.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelronix.embedded.SubView.Canvas.PxCanvas;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;

import java.nio.charset.StandardCharsets;

// Payload: x, y (top left of the text), font id (PxCanvasMgr.CreateFont), color, byte count n, n bytes of UTF-8 text.
public class PxDrawText extends PxDrawItemBase {
    private int mX, mY, mFontId, mColor;
    private String mText;

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawText;
    }

    @Override
    public void OnDraw(Canvas canvas) {
        // Fetched from the shared cache on each draw, so every item with the same font, color and
        // text uses one bitmap.
        Bitmap bitmap = PxFontBitmapMgr.GetTextBitmap(mFontId, mColor, mText);
        // Null for empty text or a font with no height, and then nothing is drawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, mX, mY, null);
        }
    }

    @Override
    public void UpdateData(byte[] data, int offset) {
        mX = ReadInt(data, offset);
        mY = ReadInt(data, offset + 4);
        mFontId = ReadInt(data, offset + 8);
        mColor = ReadColor(data, offset + 12);
        // The text bytes follow the 20-byte header, so a count of 5 reads data[offset + 20]
        // through data[offset + 24].
        mText = new String(data, offset + 20, ReadInt(data, offset + 16), StandardCharsets.UTF_8);
    }
}
