/*
 * Passes the broadcast's data URI to CommunityUI.execute on the main thread, where onReceive runs
 * by default; an intent without data is ignored.
 */
package com.sybenex.sdk.community.ges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybenex.sdk.community.ui.CommunityUI;

/**
 * Receives the scheme commands that CommunityUISupport.execute sends and hands them to the
 * community UI.
 */
public class CommunityUISupportBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            CommunityUI.execute(intent.getData());
        }
    }
}
