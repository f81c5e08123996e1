/*
 * Draw item that closes a clip region by restoring the canvas state PxDrawClipPush saved.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.SubView.Canvas.PxCanvas;

// No payload. Ends the clip of the last ClipPush; one without a ClipPush does nothing.
public class PxDrawClipPop extends PxDrawItemBase {
    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_ClipPop;
    }

    @Override
    public void OnDraw(Canvas canvas) {
        // A fresh canvas has save count 1, so only a higher count means a state is pushed to
        // restore.
        if (canvas.getSaveCount() > 1) {
            canvas.restore();
        }
    }

    @Override
    public void UpdateData(byte[] data, int offset) {
    }
}
