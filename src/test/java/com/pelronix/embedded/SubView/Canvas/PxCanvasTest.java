/*
 * Tests PxCanvas drawing from a packed byte stream. Each record is a command byte, a little-endian
 * int length and a payload; UpdateDrawData parses the records and OnDraw renders them onto a
 * canvas. Images and fonts are created first, and records refer to them by the int handle
 * returned. The update callback counts frames.
 */
package com.pelronix.embedded.SubView.Canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PxCanvasTest {
    /**
     * BLUE's bytes in memory are 00 00 FF FF, read as R=0, G=0, B=255, A=255.
     */
    private static final int BLUE = 0xFFFF0000, RED = 0xFF0000FF; // R,G,B,A bytes as little-endian ints

    private int updates;
    private final PxCanvas canvas = new PxCanvas(() -> updates++);

    @Before
    public void setUp() {
        PxCanvas.InitCanvas();
    }

    /** A record: command byte, payload length, payload of little-endian ints (a String adds its length and UTF-8 bytes). */
    private static byte[] record(int cmd, Object... fields) {
        // All fields of one record must fit in these 256 bytes.
        ByteBuffer payload = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        for (Object f : fields) {
            if (f instanceof String) {
                byte[] text = ((String) f).getBytes(StandardCharsets.UTF_8);
                payload.putInt(text.length).put(text);
            } else {
                payload.putInt((Integer) f);
            }
        }
        // The 5 is the header: one command byte plus the four-byte length, so a FillRect with five
        // ints is 5 + 20 = 25 bytes.
        return ByteBuffer.allocate(5 + payload.position()).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) cmd).putInt(payload.position()).put(payload.array(), 0, payload.position()).array();
    }

    private Bitmap draw(byte[]... records) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] r : records) data.writeBytes(r);
        canvas.UpdateDrawData(data.toByteArray(), 0, data.size());
        // A fresh 100 × 120 bitmap each call, so its pixels show only what this frame drew.
        Bitmap bitmap = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        canvas.OnDraw(new Canvas(bitmap));
        return bitmap;
    }

    /** A frame with a line, a filled rect, a text and an image draws them; the next frame replaces it. */
    @Test
    public void drawDataRendersIntoBitmap() {
        int image = canvas.CreateImage("green");
        // A 1 × 1 green image, stretched to 20 × 20 by the DrawImage record below.
        canvas.UpdateImage(image, 1, 1, 4, EPxPixelFormat.EPxPixelFormatRGBA8888, new byte[]{0, (byte) 255, 0, (byte) 255});
        int font = canvas.CreateFont("sans-serif", 40, 0, 0, EPxFontStyle.EPxFontStyleNormal);

        Bitmap bitmap = draw(record(PxCanvas.EPxDrawCMD_Start),
                record(PxCanvas.EPxDrawCMD_FillRect, 0, 0, 20, 20, BLUE),
                record(PxCanvas.EPxDrawCMD_DrawLine, 0, 50, 100, 50, RED, 4),
                record(PxCanvas.EPxDrawCMD_DrawText, 0, 60, font, 0xFF000000, "W"),
                record(PxCanvas.EPxDrawCMD_DrawImage, 50, 0, 20, 20, image),
                record(PxCanvas.EPxDrawCMD_End));

        assertEquals(1, updates);
        assertEquals(Color.BLUE, bitmap.getPixel(10, 10));
        assertEquals(Color.RED, bitmap.getPixel(30, 50));
        assertEquals(Color.GREEN, bitmap.getPixel(60, 10));
        int inked = 0;
        // Counts non-transparent pixels in the 40 × 60 area from y 60 down, where the text was
        // placed; more than 50 means a glyph was drawn.
        for (int y = 60; y < 120; y++) for (int x = 0; x < 40; x++) if (Color.alpha(bitmap.getPixel(x, y)) > 0) inked++;
        assertTrue("text pixels: " + inked, inked > 50);

        bitmap = draw(record(PxCanvas.EPxDrawCMD_FillRect, 80, 80, 10, 10, RED));
        // The earlier blue rect is gone, so each new draw list replaces the old one.
        assertEquals(0, bitmap.getPixel(10, 10));
        assertEquals(Color.RED, bitmap.getPixel(85, 85));
    }

    /** An unknown command, or one drawn elsewhere (slot), is skipped whole; the records after it still draw. */
    @Test
    public void unknownCommandIsSkipped() {
        Bitmap bitmap = draw(record(42, 1, 2), record(PxCanvas.EPxDrawCMD_DrawSlot, 7),
                record(PxCanvas.EPxDrawCMD_FillRect, 0, 0, 20, 20, BLUE));

        assertEquals(Color.BLUE, bitmap.getPixel(10, 10));
        // The skip relies on the length field, which lets the parser jump over a payload it
        // doesn't read.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("getFreeItem unkonw type:42")));
    }

    /** A record longer than the data left ends the parse; data of 5 bytes or less is refused. */
    @Test
    public void shortRecordEndsParsing() {
        byte[] cut = record(PxCanvas.EPxDrawCMD_FillRect, 30, 30, 20, 20, RED);
        // The cut copy keeps the 5-byte header, which still claims 20 bytes, but only 10 remain.
        Bitmap bitmap = draw(record(PxCanvas.EPxDrawCMD_FillRect, 0, 0, 20, 20, BLUE), java.util.Arrays.copyOf(cut, 15));

        assertEquals(Color.BLUE, bitmap.getPixel(10, 10));
        assertEquals(0, bitmap.getPixel(40, 40));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("ParseCanvasData invalid length:20")));
        // An End record is 5 bytes with no payload, so this parse is refused with -1.
        assertEquals(-1, canvas.ParseCanvasData(record(PxCanvas.EPxDrawCMD_End), 0, 5));
    }
}
