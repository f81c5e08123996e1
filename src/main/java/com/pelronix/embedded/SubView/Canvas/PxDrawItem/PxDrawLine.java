/*
 * Draw item for a straight line whose color and stroke width come from the engine data.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelronix.embedded.SubView.Canvas.PxCanvas;

// Payload: x1, y1, x2, y2, color, line width.
public class PxDrawLine extends PxDrawItemBase {
    /**
     * A stroke width of 0 draws a hairline. UpdateData sets the width from the payload every time.
     */
    private final Paint mPaint = new Paint();
    private int mX1, mY1, mX2, mY2;

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawLine;
    }

    @Override
    public void OnDraw(Canvas canvas) {
        canvas.drawLine(mX1, mY1, mX2, mY2, mPaint);
    }

    @Override
    public void UpdateData(byte[] data, int offset) {
        mX1 = ReadInt(data, offset);
        mY1 = ReadInt(data, offset + 4);
        mX2 = ReadInt(data, offset + 8);
        mY2 = ReadInt(data, offset + 12);
        mPaint.setColor(ReadColor(data, offset + 16));
        // The width arrives as an int of pixels at offset 20 and is widened to a float.
        mPaint.setStrokeWidth(ReadInt(data, offset + 20));
    }
}
