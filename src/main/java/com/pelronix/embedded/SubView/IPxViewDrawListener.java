/*
 * Interface the engine calls into for canvases, slots, fonts, images and draw data. The ids that
 * the create methods return are the handles later calls pass back, and the delete methods report
 * whether the id was known.
 */
package com.pelronix.embedded.SubView;

// What the embedded UI engine calls on a view that draws for it.
public interface IPxViewDrawListener {
    /**
     * Height comes before width here and in ResetCanvas.
     */
    int CreateCanvas(int height, int width, EPxPixelFormat format);

    int ResetCanvas(int height, int width, EPxPixelFormat format);

    boolean DeleteCanvas(int canvasID);

    int CreateSlot(String name, String url);

    boolean DeleteSlot(int slotID);

    int CreateFont(String fontName, int size, int height, int type, EPxFontStyle style);

    boolean DeleteFont(int fontID);

    /**
     * Returns an int result to the engine, unlike the boolean results of the other font calls.
     */
    int RegisterFont(String fontName, String fontPath, String fontFile, EPxFontStyle style, IPxRegisterFontListener calldata);

    int CreateImage(String url);

    boolean UpdateImage(int imageID, int width, int height, int bytesPerLine, EPxPixelFormat format, byte[] imageData);

    boolean DeleteImage(int imageID);

    boolean CheckSupportCapability(EPxDrawCapabilitySupportType type);

    /**
     * Takes one canvas's whole array, while UpdateDrawData takes a slice.
     */
    void UpdateCanvasData(int canvasID, byte[] data);

    String GetDefaultFontName();

    int GetDefaultFontSize();

    float MeasureTextWidth(int fontID, String text);

    int GetFontInfo(int fontID, EPxFontInfo key);

    int GetImageHeight(int imageID);

    int GetImageWidth(int imageID);

    boolean IsImageExternal(int imageID);

    float PointToPixel(int point);

    /**
     * Only the len bytes from start belong to this update, not the whole array.
     */
    void UpdateDrawData(byte[] data, int start, int len);
}
