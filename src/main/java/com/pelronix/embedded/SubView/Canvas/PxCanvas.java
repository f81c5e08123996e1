/*
 * Turns a packed byte stream of draw commands into a list of reusable draw items and replays them
 * onto an Android Canvas, while passing font and image requests to the PxCanvasMgr singleton.
 * UpdateDrawData parses a frame with ParseCanvasData, then asks the listener to redraw, and OnDraw
 * later walks the items in order. Before parsing, the previous frame's items go back to a static
 * per-command free pool that every instance shares. InitCanvas must run before any parsing,
 * because the pool array is created only there.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Canvas;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawText;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.util.ArrayList;
import java.util.List;

public class PxCanvas implements IPxViewDrawListener {
    /**
     * Command codes as they appear in the first byte of each record; they also index the free
     * pool, so EPxDrawCMD_Count must stay one past the largest code.
     */
    public static final int EPxDrawCMD_Start = 0;
    public static final int EPxDrawCMD_End = 1;
    public static final int EPxDrawCMD_ClipPush = 2;
    public static final int EPxDrawCMD_ClipPop = 3;
    public static final int EPxDrawCMD_DrawText = 4;
    public static final int EPxDrawCMD_DrawRect = 5;
    public static final int EPxDrawCMD_DrawImage = 6;
    public static final int EPxDrawCMD_FillRect = 7;
    public static final int EPxDrawCMD_DrawLine = 8;
    public static final int EPxDrawCMD_DrawSlot = 9;
    public static final int EPxDrawCMD_DrawCanvas = 10;
    public static final int EPxDrawCMD_Count = 11;

    /**
     * Items of the most recent frame in stream order; OnDraw replays them in this order, so a clip
     * push stays ahead of the items it clips.
     */
    private List<PxDrawItemBase> mListItem = new ArrayList<>();
    /**
     * Shared by all canvases, one list per command code; InitCanvas creates it and UnitCanvas sets
     * it back to null.
     */
    private static ArrayList<PxDrawItemBase>[] mListFreeItems;

    /**
     * Start, End, DrawSlot and DrawCanvas yield null without logging, and unknown codes log and
     * yield null; in both cases ParseCanvasData skips that record's payload.
     */
    private PxDrawItemBase CreateDrawItem(int drawcmd) {
        PxDrawItemBase item = null;
        switch (drawcmd) {
            case EPxDrawCMD_Start:
            case EPxDrawCMD_End:
            case EPxDrawCMD_DrawSlot:
            case EPxDrawCMD_DrawCanvas:
                break;
            case EPxDrawCMD_ClipPush:
                item = new PxDrawClipPush();
                break;
            case EPxDrawCMD_ClipPop:
                item = new PxDrawClipPop();
                break;
            case EPxDrawCMD_DrawText:
                item = new PxDrawText();
                break;
            case EPxDrawCMD_DrawRect:
                item = new PxDrawRect();
                break;
            case EPxDrawCMD_DrawImage:
                item = new PxDrawImage();
                break;
            case EPxDrawCMD_FillRect:
                item = new PxDrawFillRect();
                break;
            case EPxDrawCMD_DrawLine:
                item = new PxDrawLine();
                break;
            default:
                PxLog.Error("getFreeItem unkonw type:" + drawcmd);
                break;
        }

        return item;
    }

    /**
     * Reuses the oldest pooled item for the code when one exists, else builds a new one. The range
     * check keeps negative codes (a data byte of 0x80 or more reads as negative) and codes of 11
     * or more off the array; those fall through to CreateDrawItem and are logged.
     */
    private PxDrawItemBase getFreeItem(int drawcmd) {
        PxDrawItemBase item = null;
        if (drawcmd >= EPxDrawCMD_Start && drawcmd < EPxDrawCMD_Count && !mListFreeItems[drawcmd].isEmpty()) {
            item = mListFreeItems[drawcmd].get(0);
            mListFreeItems[drawcmd].remove(0);
        } else {
            item = CreateDrawItem(drawcmd);
        }
        return item;
    }

    /**
     * Files the item under the slot that item.Type() names; while the pool is null the item is
     * simply dropped.
     */
    private void AddItemToFreePool(PxDrawItemBase item) {
        if (mListFreeItems != null && mListFreeItems[item.Type()] != null) {
            mListFreeItems[item.Type()].add(item);
        }
    }

    /**
     * Clearing after the loop keeps the pooled items from also staying in the current frame.
     */
    private void FreeDrawItem() {
        for (PxDrawItemBase item : mListItem) {
            AddItemToFreePool(item);
        }

        mListItem.clear();
    }

    private IPxCanvasUpdateListener mIPxCanvasUpdateListener;

    public PxCanvas(IPxCanvasUpdateListener listener) {
        mIPxCanvasUpdateListener = listener;
    }

    /**
     * A second call replaces the pool lists, discarding any pooled items.
     */
    public static void InitCanvas() {
        mListFreeItems = new ArrayList[EPxDrawCMD_Count];

        for (int index = EPxDrawCMD_Start; index < EPxDrawCMD_Count; index++) {
            mListFreeItems[index] = new ArrayList<>();
        }

        PxFontBitmapMgr.Init();
    }

    /**
     * After this, items freed from a canvas are dropped instead of pooled.
     */
    public static void UnitCanvas() {
        if (mListFreeItems != null) {
            for (int index = EPxDrawCMD_Start; index < EPxDrawCMD_Count; index++) {
                mListFreeItems[index].clear();
                mListFreeItems[index] = null;
            }
            mListFreeItems = null;
        }

        PxFontBitmapMgr.UnInit();
    }

    public void OnDraw(Canvas canvas) {
        for (PxDrawItemBase item : mListItem) {
            item.OnDraw(canvas);
        }
    }

    // Each record: 1-byte draw command, 4-byte payload length, then the payload.
    public int ParseCanvasData(byte[] data, int start, int len) {
        // Short input is rejected before the old items are freed, so on -1 the previous frame
        // stays in place; a lone 5-byte header with an empty payload is rejected too.
        if (data == null || len <= 5) {
            return -1;
        }

        try {
            FreeDrawItem();

            int index = start;
            // Each pass needs a full 5-byte header left. Example: start 0 and len 26, holding one
            // record with a 16-byte payload, uses bytes 0 to 20 and leaves 5 bytes for one more
            // header.
            while (start + len > index && start + len - index >= 5) {
                int drawcmd = data[index];
                index++;

                int length = PxEmbedNative.byte2int(data[index], data[index + 1], data[index + 2], data[index + 3]);
                index += 4;

                // A negative or overrunning length stops parsing; records already read are kept
                // and the method still returns 0.
                if (length < 0 || length > start + len - index) {
                    PxLog.Error("ParseCanvasData invalid length:" + length);
                    break;
                }

                PxDrawItemBase item = getFreeItem(drawcmd);
                // Records without an item still advance by their length, so the next header lines
                // up.
                if (item == null) {
                    index += length;
                } else {
                    mListItem.add(item);
                    // The item reads from index; the stream position moves only by the declared
                    // length, whatever the item reads.
                    item.UpdateData(data, index);
                    index += length;
                }
            }
        } catch (Exception e) {
            // The exception is printed and swallowed; items added before it stay in the list.
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int CreateCanvas(int height, int width, EPxPixelFormat format) {
        return 0;
    }

    @Override
    public int ResetCanvas(int height, int width, EPxPixelFormat format) {
        return 0;
    }

    @Override
    public boolean DeleteCanvas(int canvasID) {
        return false;
    }

    @Override
    public int CreateSlot(String name, String url) {
        return 0;
    }

    @Override
    public boolean DeleteSlot(int slotID) {
        return false;
    }

    @Override
    public int CreateFont(String fontName, int size, int height, int type, EPxFontStyle style) {
        return PxCanvasMgr.Ptr().CreateFont(fontName, size, height, type, style);
    }

    @Override
    public boolean DeleteFont(int fontID) {
        return PxCanvasMgr.Ptr().DeleteFont(fontID);
    }

    @Override
    public int RegisterFont(String fontName, String fontPath, String fontFile, EPxFontStyle style, IPxRegisterFontListener calldata) {
        // The return value is always 0, whatever RegFont does.
        PxCanvasMgr.Ptr().RegFont(fontName, fontPath, fontFile, style, calldata);
        return 0;
    }

    @Override
    public int CreateImage(String url) {
        return PxCanvasMgr.Ptr().CreateImage(url);
    }

    @Override
    public boolean UpdateImage(int imageID, int width, int height, int bytesPerLine, EPxPixelFormat format,
                               byte[] imageData) {
        return PxCanvasMgr.Ptr().UpdateImage(imageID, width, height, bytesPerLine, format, imageData);
    }

    @Override
    public boolean DeleteImage(int imageID) {
        return PxCanvasMgr.Ptr().DeleteImage(imageID);
    }

    @Override
    public boolean CheckSupportCapability(EPxDrawCapabilitySupportType type) {
        return false;
    }

    @Override
    public void UpdateCanvasData(int canvasID, byte[] data) {

    }

    @Override
    public String GetDefaultFontName() {
        return PxCanvasMgr.Ptr().DefaultFontName();
    }

    @Override
    public int GetDefaultFontSize() {
        return PxCanvasMgr.Ptr().DefaultFontSize();
    }

    @Override
    public float MeasureTextWidth(int fontID, String text) {
        return PxCanvasMgr.Ptr().TextWidth(fontID, text);
    }

    @Override
    public int GetFontInfo(int fontID, EPxFontInfo key) {
        // Keys not listed return 0; DrawSpaces maps its boolean to 1 or 0.
        switch (key) {
            case EPxFontInfoHeight:
                return PxCanvasMgr.Ptr().GetFontHeight(fontID);
            case EPxFontInfoAscent:
                return PxCanvasMgr.Ptr().GetFontAscent(fontID);
            case EPxFontInfoDescent:
                return PxCanvasMgr.Ptr().GetFontDescent(fontID);
            case EPxFontInfoDrawSpaces:
                return PxCanvasMgr.Ptr().GetFontDrawSpaces(fontID) ? 1 : 0;
            case EPxFontInfoXHeight:
                return PxCanvasMgr.Ptr().GetFontXHeight(fontID);
            default:
                break;
        }

        return 0;
    }

    @Override
    public int GetImageHeight(int imageID) {
        return PxCanvasMgr.Ptr().GetImageHeight(imageID);
    }

    @Override
    public int GetImageWidth(int imageID) {
        return PxCanvasMgr.Ptr().GetImageWidth(imageID);
    }

    @Override
    public boolean IsImageExternal(int imageID) {
        return PxCanvasMgr.Ptr().IsImageExternal(imageID);
    }

    @Override
    public float PointToPixel(int point) {
        return PxCanvasMgr.Ptr().PtToPix(point);
    }

    /**
     * Returns this canvas's items to the shared pool, so OnDraw draws nothing until the next
     * parse.
     */
    public void FreeAll() {
        FreeDrawItem();
    }

    @Override
    public void UpdateDrawData(byte[] data, int start, int len) {
        // The listener is notified even when parsing returned -1, in which case the redraw shows
        // the previous frame.
        ParseCanvasData(data, start, len);
        mIPxCanvasUpdateListener.OnNeedUpdate();
    }
}
