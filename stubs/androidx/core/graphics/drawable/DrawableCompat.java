package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for androidx.core's DrawableCompat (AAR not served): on the platform versions served
 * here a drawable tints itself, so wrap hands back the drawable.
 */
public final class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
