/*
 * Builds its whole content in code: a FrameLayout holding a centred ProgressBar, with the window
 * background cleared so only the spinner is drawn. The two setters change the window's dim flag
 * and the spinner's visibility after construction.
 */
package com.sybenex.android.mop.internal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An untitled, transparent dialog with a centred indeterminate spinner. While it shows it keeps
 * touches from the screen below; setProgressVisible(false) keeps that without the spinner.
 */
public class ProgressSpinnerDialog extends Dialog {

    private final ProgressBar mProgressBar;

    public ProgressSpinnerDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        FrameLayout root = new FrameLayout(context);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // Without this, the default dialog frame would be drawn around the spinner.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setDimBehind(boolean dimBehind) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setProgressVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the dialog keeps its size.
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
