/*
 * Passes each new intent this activity receives to at most one registered listener, after the base
 * class has handled it.
 */
package com.sybenex.android.mop;

import android.content.Intent;

/**
 * The single-top NcActivity: an intent sent to it while it is on top (the custom-tab login's
 * return URL, an NFC tag) reaches the fragment that registered for it instead of opening another
 * activity.
 */
public class NcSingleTopActivity extends NcActivity {

    public interface OnNewIntentEventListener {
        void onNewIntent(Intent intent);
    }

    /**
     * Only one listener is held; setting another replaces it, and setting null stops forwarding.
     */
    private OnNewIntentEventListener mOnNewIntentEventListener;

    public void setOnNewIntentEventListener(OnNewIntentEventListener listener) {
        mOnNewIntentEventListener = listener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no listener set, the new intent is handled only by NcActivity.
        if (mOnNewIntentEventListener != null) {
            mOnNewIntentEventListener.onNewIntent(intent);
        }
    }
}
