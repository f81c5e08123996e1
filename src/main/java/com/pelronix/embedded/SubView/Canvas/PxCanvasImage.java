/*
 * Holds one image as an Android Bitmap, which UpdateImage rebuilds from row-padded raw data with 4
 * bytes per pixel; until then the size queries report 10 by 10.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;

import com.pelronix.embedded.SubView.EPxPixelFormat;

public class PxCanvasImage {
    /**
     * Null until UpdateImage runs, and null again after Clear.
     */
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private int[] mColorBuffer;

    private int mImageId;

    public PxCanvasImage(int imageID, String imageURL) {
        mBitmap = null;

        mImageId = imageID;
    }

    public void Clear() {
        // Recycling frees the pixel memory; afterwards GetBitmap returns null and the size queries
        // fall back to 10.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public int GetId() {
        return mImageId;
    }

    public Boolean IsImageExternal() {
        return false;
    }

    public String ImageUrl() {
        return "";
    }

    public int GetImageHeight() {
        if (mBitmap != null) {
            return mBitmap.getHeight();
        }

        return 10;
    }

    public int GetImageWidth() {
        if (mBitmap != null) {
            return mBitmap.getWidth();
        }

        return 10;
    }

    public boolean UpdateImage(int width, int height, int bytesPerLine, EPxPixelFormat format, byte[] imageData) {
        mWidth = width;
        mHeight = height;
        mColorBuffer = new int[mWidth * mHeight];
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);

        // Convert each 4-byte pixel of the source data into a packed color.
        int index = 0;
        int color = 0;
        int len = mWidth * mHeight * 4;
        while (index < len) {
            // Maps a pixel number to its source offset, honouring row padding. Example: width 3,
            // bytesPerLine 16 and pixel 4 (index 16) give row 1 and column 1, so src = 16 + 4 =
            // 20.
            int src = (index / 4 / mWidth) * bytesPerLine + (index / 4 % mWidth) * 4;
            color = PxDrawUtil.GetColor(imageData[src], imageData[src + 1], imageData[src + 2], imageData[src + 3]);
            mColorBuffer[index / 4] = color;
            index += 4;
        }

        // Copies all converted colors into the bitmap in one call, with a stride of mWidth.
        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);

        return mBitmap != null;
    }

    public Bitmap GetBitmap() {
        return mBitmap;
    }
}
