package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for androidx.core's NestedScrollView (AAR not served): a platform ScrollView, which
 * also scrolls nested content, usable by its full class name in layouts.
 */
public class NestedScrollView extends ScrollView {
    /**
     * Only this constructor exists; androidx's NestedScrollView also takes a Context alone.
     */
    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
