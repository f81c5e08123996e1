/*
 * Keys for the font metrics the engine can query through GetFontInfo.
 */
package com.pelronix.embedded.SubView;

public enum EPxFontInfo {
    EPxFontInfoHeight,
    EPxFontInfoAscent,
    EPxFontInfoDescent,
    EPxFontInfoDrawSpaces,
    EPxFontInfoXHeight
}
