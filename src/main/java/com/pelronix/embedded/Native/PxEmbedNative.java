/*
 * Unpacks the engine's byte data into ints.
 */
package com.pelronix.embedded.Native;

public class PxEmbedNative {
    // Four bytes of the engine's draw data as one int, in the engine's native (little-endian) order.
    public static int byte2int(byte b0, byte b1, byte b2, byte b3) {
        // Masking stops sign extension, so bytes 1, 2, 0, 0 give 513.
        return (b0 & 0xFF) | (b1 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 24;
    }
}
