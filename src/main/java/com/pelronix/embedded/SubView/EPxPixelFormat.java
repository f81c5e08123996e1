/*
 * Pixel formats that image and canvas data may arrive in. Only one is defined.
 */
package com.pelronix.embedded.SubView;

public enum EPxPixelFormat {
    // 4 bytes a pixel: red, green, blue, alpha (the order PxDrawUtil.GetColor reads).
    EPxPixelFormatRGBA8888
}
