/*
 * Callback that lets a canvas data update trigger a redraw of the view.
 */
package com.pelronix.embedded.SubView.Canvas;

public interface IPxCanvasUpdateListener {
    // New draw data is in: the view should draw again.
    void OnNeedUpdate();
}
