/*
 * Keeps every canvas's fonts and images in tables keyed by ints handed to the engine. Ids count up
 * from 1, and a deleted id is not handed out again. Fonts are Paint objects built from a typeface
 * and a size. A font registered from a file takes priority over a system family of the same name.
 * Font queries fall back to a default 14-pixel sans-serif paint, so an unknown id still measures
 * and draws. A single instance is made lazily, and the methods that touch the tables are
 * synchronized on it.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Fonts and images of all canvases, by the ids handed to the engine.
public class PxCanvasMgr {
    private static final String DEFAULT_FONT_NAME = "sans-serif";
    private static final int DEFAULT_FONT_SIZE = 14;

    /**
     * Made on the first Ptr call and then shared by all canvases.
     */
    private static PxCanvasMgr sInstance;

    private final SparseArray<Paint> mFonts = new SparseArray<>();
    private final SparseArray<PxCanvasImage> mImages = new SparseArray<>();
    private final Map<String, Typeface> mRegisteredFonts = new HashMap<>();
    /**
     * Returned by GetFont for any id not in mFonts, including 0 and deleted ids.
     */
    private final Paint mDefaultFont = NewPaint(Typeface.create(DEFAULT_FONT_NAME, Typeface.NORMAL), DEFAULT_FONT_SIZE);
    /**
     * Holds the last id handed out. The pre-increment makes the first font id 1.
     */
    private int mLastFontId = 0;
    private int mLastImageId = 0;

    public static synchronized PxCanvasMgr Ptr() {
        if (sInstance == null) {
            sInstance = new PxCanvasMgr();
        }
        return sInstance;
    }

    private static Paint NewPaint(Typeface typeface, int size) {
        // ANTI_ALIAS_FLAG smooths glyph edges. The size becomes the Paint text size in pixels.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        return paint;
    }

    // size is the text size in pixels; height and type are not used: the font's metrics give its height.
    public synchronized int CreateFont(String fontName, int size, int height, int type, EPxFontStyle style) {
        Typeface registered = mRegisteredFonts.get(fontName);
        // The ordinal works as a Typeface style because EPxFontStyle follows Typeface's order, so
        // Bold has ordinal 1, which is Typeface.BOLD.
        Typeface typeface = registered != null ? Typeface.create(registered, style.ordinal())
                : Typeface.create(fontName, style.ordinal());
        // The id is incremented before put, so the returned value is the key just stored.
        mFonts.put(++mLastFontId, NewPaint(typeface, size));
        return mLastFontId;
    }

    public synchronized boolean DeleteFont(int fontID) {
        // The check comes before remove because SparseArray.remove returns nothing. An unknown id
        // returns false and changes nothing.
        boolean found = mFonts.get(fontID) != null;
        mFonts.remove(fontID);
        return found;
    }

    // Loads fontPath/fontFile; CreateFont with fontName uses it from then on.
    public synchronized void RegFont(String fontName, String fontPath, String fontFile, EPxFontStyle style,
                                     IPxRegisterFontListener calldata) {
        try {
            // If the file cannot be loaded, createFromFile throws before put, so any earlier
            // registration under fontName stays. A successful call replaces it, but only fonts
            // created afterwards use the new typeface.
            mRegisteredFonts.put(fontName, Typeface.create(Typeface.createFromFile(new File(fontPath, fontFile)), style.ordinal()));
        } catch (RuntimeException e) {
            PxLog.Error("RegFont failed:" + fontPath + "/" + fontFile + " " + e);
        }
    }

    // The paint of a font; the default font for an unknown id.
    public synchronized Paint GetFont(int fontID) {
        return mFonts.get(fontID, mDefaultFont);
    }

    public String DefaultFontName() {
        return DEFAULT_FONT_NAME;
    }

    public int DefaultFontSize() {
        return DEFAULT_FONT_SIZE;
    }

    public float TextWidth(int fontID, String text) {
        return GetFont(fontID).measureText(text);
    }

    /**
     * Ascent is negative, so the height is descent minus ascent; for example, descent 3 and ascent
     * -11 give 14.
     */
    public int GetFontHeight(int fontID) {
        Paint.FontMetricsInt metrics = GetFont(fontID).getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    public int GetFontAscent(int fontID) {
        // Negated so callers get a positive distance above the baseline.
        return -GetFont(fontID).getFontMetricsInt().ascent;
    }

    public int GetFontDescent(int fontID) {
        return GetFont(fontID).getFontMetricsInt().descent;
    }

    public boolean GetFontDrawSpaces(int fontID) {
        // True when a space has a nonzero width in this font.
        return GetFont(fontID).measureText(" ") > 0;
    }

    /**
     * Height of the ink bounds of a lowercase x, measured again on each call.
     */
    public int GetFontXHeight(int fontID) {
        Rect bounds = new Rect();
        GetFont(fontID).getTextBounds("x", 0, 1, bounds);
        return bounds.height();
    }

    public synchronized int CreateImage(String url) {
        // Uses the same pre-increment as fonts, and the image is given its own id when it is
        // constructed.
        mImages.put(++mLastImageId, new PxCanvasImage(mLastImageId, url));
        return mLastImageId;
    }

    public synchronized boolean UpdateImage(int imageID, int width, int height, int bytesPerLine, EPxPixelFormat format,
                                            byte[] imageData) {
        PxCanvasImage image = mImages.get(imageID);
        // False for an unknown id, otherwise whatever the image reports.
        return image != null && image.UpdateImage(width, height, bytesPerLine, format, imageData);
    }

    public synchronized boolean DeleteImage(int imageID) {
        PxCanvasImage image = mImages.get(imageID);
        if (image == null) {
            return false;
        }
        // The image is cleared before it leaves the table. After that, PxDrawImage items that
        // still hold this id draw nothing.
        image.Clear();
        mImages.remove(imageID);
        return true;
    }

    public synchronized PxCanvasImage GetImage(int imageID) {
        return mImages.get(imageID);
    }

    public int GetImageHeight(int imageID) {
        PxCanvasImage image = GetImage(imageID);
        // 0 for an unknown id, the same as an image with no size.
        return image != null ? image.GetImageHeight() : 0;
    }

    public int GetImageWidth(int imageID) {
        PxCanvasImage image = GetImage(imageID);
        return image != null ? image.GetImageWidth() : 0;
    }

    public boolean IsImageExternal(int imageID) {
        PxCanvasImage image = GetImage(imageID);
        return image != null && image.IsImageExternal();
    }

    // Typographic points (1/72 inch) to pixels of this screen.
    public float PtToPix(int point) {
        // Uses the system display metrics. 1 pt is 1/72 inch, so at 160 dpi, 9 pt gives 20 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, point, Resources.getSystem().getDisplayMetrics());
    }
}
