/*
 * Draw item that stretches a registered image into a destination rectangle. The image is looked up
 * by id on every draw, so updates and deletions show at once.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelronix.embedded.SubView.Canvas.PxCanvas;
import com.pelronix.embedded.SubView.Canvas.PxCanvasImage;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

// Payload: x, y, width, height, image id (PxCanvasMgr.CreateImage). The image scaled into the rectangle.
public class PxDrawImage extends PxDrawItemBase {
    private final Rect mDest = new Rect();
    private int mImageId;

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawImage;
    }

    @Override
    public void OnDraw(Canvas canvas) {
        // Only the id is kept. A deleted or never-created id yields null, and nothing is drawn.
        PxCanvasImage image = PxCanvasMgr.Ptr().GetImage(mImageId);
        Bitmap bitmap = image != null ? image.GetBitmap() : null;
        if (bitmap != null) {
            // A null source rectangle means the whole bitmap, scaled into mDest, and a null paint
            // draws with the defaults.
            canvas.drawBitmap(bitmap, null, mDest, null);
        }
    }

    @Override
    public void UpdateData(byte[] data, int offset) {
        int x = ReadInt(data, offset);
        int y = ReadInt(data, offset + 4);
        // Stored as right and bottom edges, so x 5 with width 20 gives left 5 and right 25.
        mDest.set(x, y, x + ReadInt(data, offset + 8), y + ReadInt(data, offset + 12));
        mImageId = ReadInt(data, offset + 16);
    }
}
