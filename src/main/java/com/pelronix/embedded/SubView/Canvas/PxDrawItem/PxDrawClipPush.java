/*
 * Draw item that opens a rectangular clip region given by four ints of engine data.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.SubView.Canvas.PxCanvas;

// Payload: x, y, width, height. Later items draw only inside the rectangle until the matching ClipPop.
public class PxDrawClipPush extends PxDrawItemBase {
    private int mX, mY, mWidth, mHeight;

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_ClipPush;
    }

    @Override
    public void OnDraw(Canvas canvas) {
        // Saves first so that the matching ClipPop's restore undoes exactly this clip. Nested
        // pushes intersect.
        canvas.save();
        // Width and height become right and bottom edges, so x 10 with width 30 gives edges 10 to
        // 40.
        canvas.clipRect(mX, mY, mX + mWidth, mY + mHeight);
    }

    @Override
    public void UpdateData(byte[] data, int offset) {
        mX = ReadInt(data, offset);
        mY = ReadInt(data, offset + 4);
        mWidth = ReadInt(data, offset + 8);
        mHeight = ReadInt(data, offset + 12);
    }
}
