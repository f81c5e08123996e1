/*
 * Renders text runs into bitmaps and caches them in an LRU cache keyed by font, color and text.
 * Draw items ask for a bitmap every frame. A hit returns the stored bitmap; a miss measures and
 * draws with the font's paint from PxCanvasMgr, then stores the result. Without Init, bitmaps are
 * still made but not kept.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.LruCache;

import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

// Bitmaps of drawn text runs, kept between frames while the canvases live (InitCanvas .. UnitCanvas).
public class PxFontBitmapMgr {
    private static final int MAX_BITMAPS = 256;

    private static LruCache<String, Bitmap> sBitmaps;

    public static synchronized void Init() {
        sBitmaps = new LruCache<>(MAX_BITMAPS);
    }

    public static synchronized void UnInit() {
        if (sBitmaps != null) {
            sBitmaps.evictAll();
            sBitmaps = null;
        }
    }

    // The text in the font and color, its top left at (0, 0); null for text that shows nothing.
    public static synchronized Bitmap GetTextBitmap(int fontID, int color, String text) {
        // The slashes keep fields apart, so font 1 with color 23 differs from font 12 with color
        // 3.
        String key = fontID + "/" + color + "/" + text;
        Bitmap bitmap = sBitmaps != null ? sBitmaps.get(key) : null;
        if (bitmap != null) {
            return bitmap;
        }

        Paint paint = new Paint(PxCanvasMgr.Ptr().GetFont(fontID));
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text));
        int height = metrics.descent - metrics.ascent;
        // Empty text measures 0 wide, so it returns null and nothing is cached for it.
        if (width <= 0 || height <= 0) {
            return null;
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The y argument is the baseline, so -ascent puts the top of the text at the bitmap's top
        // edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        if (sBitmaps != null) {
            sBitmaps.put(key, bitmap);
        }
        return bitmap;
    }
}
