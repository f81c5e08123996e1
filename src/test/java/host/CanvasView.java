/*
 * Hosts a PxCanvas in a full-screen Android view and keeps both redraw directions linked. PxCanvas
 * calls OnNeedUpdate, which invalidates the view. Android later calls onDraw, which passes its
 * Canvas to PxCanvas.OnDraw.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.pelronix.embedded.SubView.Canvas.IPxCanvasUpdateListener;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

/**
 * Shows a PxCanvas in the host, as the view of the embedded UI engine would: draws PxCanvas.OnDraw
 * and draws again on OnNeedUpdate.
 */
public class CanvasView extends View implements IPxCanvasUpdateListener {
    /**
     * Created with this view as its update listener, so redraw requests come back to this view.
     */
    private final PxCanvas canvas = new PxCanvas(this);

    /**
     * Private: views are made only through show.
     */
    private CanvasView(Context context) {
        super(context);
    }

    /** `call host.CanvasView show []`: puts the view over the activity; later `call …PxCanvas` lines go to its canvas. */
    public static PxCanvas show(Activity activity) {
        CanvasView view = new CanvasView(activity);
        // Added on top of the existing content and fills the window.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view.canvas;
    }

    @Override
    public void OnNeedUpdate() {
        // invalidate only schedules a redraw; the drawing happens later in onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        canvas.OnDraw(c);
    }
}
