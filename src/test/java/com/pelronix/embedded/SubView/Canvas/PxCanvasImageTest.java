/*
 * Tests PxCanvasImage loading raw pixels into a bitmap, and Clear resetting it.
 */
package com.pelronix.embedded.SubView.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.pelronix.embedded.SubView.EPxPixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PxCanvasImageTest {
    /** R,G,B,A pixels become the bitmap and its size; Clear drops it and the size falls back to 10. */
    @Test
    public void updateSizeAndClear() {
        PxCanvasImage image = new PxCanvasImage(3, "icon");
        // Two pixels of four bytes each in R, G, B, A order: opaque red, then opaque blue.
        byte[] pixels = {(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 255};

        // Width 2, height 1, and a stride of 8 bytes per row, which is 2 × 4.
        assertTrue(image.UpdateImage(2, 1, 8, EPxPixelFormat.EPxPixelFormatRGBA8888, pixels));
        assertEquals(2, image.GetImageWidth());
        assertEquals(1, image.GetImageHeight());
        assertEquals(Color.RED, image.GetBitmap().getPixel(0, 0));
        assertEquals(Color.BLUE, image.GetBitmap().getPixel(1, 0));

        image.Clear();
        assertNull(image.GetBitmap());
        // After Clear both sizes answer 10, not 0, so callers still see a nonzero size.
        assertEquals(10, image.GetImageWidth());
        assertEquals(10, image.GetImageHeight());
    }
}
