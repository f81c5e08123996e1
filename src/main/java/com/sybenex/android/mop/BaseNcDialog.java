/*
 * A base class for SDK dialogs that sets up a title-less, transparent window, a progress spinner,
 * the current theme value and RTL-aware layout, then hands building the UI to the subclass's
 * setupUi. When the dialog is shown with an Activity context, it registers activity lifecycle
 * callbacks so that it dismisses itself when that activity is destroyed. It unregisters them again
 * when detached from its window. dismiss also tears down the spinner and the layout listener, so
 * the progress methods do nothing after a dismiss.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * BaseNcDialog
 *
 * This class handles operation of Dialog class.
 *
 */
public abstract class BaseNcDialog extends Dialog {

    private static final String TAG = BaseNcDialog.class.getSimpleName();

    private View.OnLayoutChangeListener mLayoutChangeListener;
    private View mLayoutView;

    protected Context mContext;
    protected int mTheme;
    protected ProgressSpinnerDialog mProgressSpinner;

    private Window window;
    /**
     * Registered in show and unregistered in onDetachedFromWindow or when the matching activity is
     * destroyed.
     */
    ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks();

    private class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * Activities are matched by local class name, so another instance of the same activity
         * class being destroyed also dismisses this dialog. With a non-Activity context this is
         * never registered.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mContext != null && mContext instanceof Activity) {
                LogUtils.d(TAG,
                        "onActivityDestroyed (Activity)mContext: "
                                + ((Activity) mContext).getLocalClassName()
                                + ", paramActivity: " +
                                activity.getLocalClassName());

                if (!TextUtils.equals(((Activity) mContext).getLocalClassName(), activity.getLocalClassName())) {
                    return;
                }
            }

            dismiss();
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    protected BaseNcDialog(final Context context, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initialize();
    }

    public BaseNcDialog(final Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public BaseNcDialog(final Context context, int theme) {
        super(context, theme);
        mContext = context;
        initialize();
    }

    protected abstract void setupUi();

    /**
     * The spinner is destroyed before the dialog itself; an exception from super.dismiss is logged
     * and skips removing the layout listener.
     */
    @Override
    public void dismiss() {
        destroyProgress();

        try {
            super.dismiss();

            if (mLayoutView != null && mLayoutChangeListener != null) {
                mLayoutView.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, "Exception : ", ex);
        }
    }

    protected void dismissProgress() {
        if (mProgressSpinner != null) {
            mProgressSpinner.dismiss();
        }
    }

    /**
     * Setting the field to null makes later showProgress and dismissProgress calls do nothing.
     */
    private void destroyProgress() {
        dismissProgress();
        mProgressSpinner = null;
    }

    /**
     * Runs from every constructor. requestWindowFeature must come before any content is set, so
     * setupUi, which may set content, runs last. Because this runs inside the superclass
     * constructor, a subclass's own field initializers have not run yet when its setupUi is
     * called.
     */
    private void initialize() {
        // Set Language
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());

        // Set Resource class
        ResourceUtils.setResource(mContext);

        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = this.getWindow();
        if (window != null) {
            // Transparent window background
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCanceledOnTouchOutside(false);

        // Set Progress
        mProgressSpinner = new ProgressSpinnerDialog(mContext);

        // Set theme
        mTheme = NcStyle.get().getThemeType().getTypeValue();

        setupUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the window captured in initialize.
        Utils.setNotchScreen(window);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mContext && mContext instanceof Activity) {
            Application activityApp = ((Activity) mContext).getApplication();
            activityApp.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the system UI settings each time the dialog gains focus, with the
            // immersive flag from NcEnvironment.
            Utils.setSystemUI(window, NcEnvironment.get().isImmersiveModeEnabled());
        }
    }

    @Override
    public void setContentView(View view) {
        // The view is stored before setLayoutDirection, which adds its listener to it; only this
        // overload records the view.
        mLayoutView = view;
        setLayoutDirection();
        super.setContentView(view);
    }

    /**
     * Requires mLayoutView to be set already; the direction is re-evaluated from
     * ResourceUtils.isRtl on every layout pass.
     */
    protected void setLayoutDirection() {
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (ResourceUtils.isRtl()) {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
        };

        mLayoutView.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    @Override
    public void show() {
        super.show();

        // Registration happens only after a successful super.show and only for an Activity
        // context.
        if (null != mContext && mContext instanceof Activity) {
            Application activityApp = ((Activity) mContext).getApplication();
            activityApp.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    protected void showProgress() {
        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(true);
            mProgressSpinner.setCancelable(false);
            mProgressSpinner.show();
        }
    }
}
