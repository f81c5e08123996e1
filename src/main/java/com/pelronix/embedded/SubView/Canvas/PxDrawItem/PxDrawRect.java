/*
 * Draw item that outlines a rectangle with a color and line width from the engine data.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelronix.embedded.SubView.Canvas.PxCanvas;

// Payload: x, y, width, height, color, line width. The outline of the rectangle.
public class PxDrawRect extends PxDrawItemBase {
    private final Paint mPaint = new Paint();
    private int mX, mY, mWidth, mHeight;

    public PxDrawRect() {
        // Set only here, since UpdateData never changes the style. Without it the rectangle would
        // be filled like PxDrawFillRect.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawRect;
    }

    @Override
    public void OnDraw(Canvas canvas) {
        // A stroke is centred on the edges, so a line width of 4 reaches 2 pixels inside and 2
        // outside the rectangle.
        canvas.drawRect(mX, mY, mX + mWidth, mY + mHeight, mPaint);
    }

    @Override
    public void UpdateData(byte[] data, int offset) {
        mX = ReadInt(data, offset);
        mY = ReadInt(data, offset + 4);
        mWidth = ReadInt(data, offset + 8);
        mHeight = ReadInt(data, offset + 12);
        mPaint.setColor(ReadColor(data, offset + 16));
        mPaint.setStrokeWidth(ReadInt(data, offset + 20));
    }
}
