/*
 * Lets the game engine drive the community UI. It forwards scheme strings as broadcasts, answers
 * touch hit-tests, starts the character select screen and shuts the UI down. Each setCallback
 * overload clears the existing callbacks before adding its own. One routes UI results to native
 * code and the other routes them to a Unity game object through reflection.
 */
package com.sybenex.sdk.community.ges;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

import java.lang.reflect.Method;

public class CommunityUISupport {
    private static final String TAG = "CommunityUISupport";

    /**
     * Receives UI results when the no-argument setCallback is in use.
     */
    public native static void CommunityUISupportCallback(String params);
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private void execute(Runnable runnable) {
        if (null != mainThreadHandler) {
            mainThreadHandler.post(runnable);
        }
    }

    /**
     * This public overload takes a String and is a different method from the private Runnable one.
     * It runs on the caller's thread and sends an explicit broadcast to
     * CommunityUISupportBroadcastReceiver with the scheme as the data URI. It does nothing when no
     * engine context is found.
     */
    public void execute(String scheme) {
        Context context = GameEngineUtils.findEngineContext();
        if (context != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme), context, CommunityUISupportBroadcastReceiver.class));
            CLog.d(TAG, String.format("sendBroadcast %s", scheme));
        }
    }

    private void sendMessageToUnity(String objectName, String callbackMethodName, String params) {
        try {
            // Looked up by name so that nothing depends on Unity at compile time. If the class or
            // method is missing, the exception is logged and the message is dropped.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            unitySendMessage.invoke(null, objectName, callbackMethodName, params);
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
    }

    public static void staticLoadGameData() {
        Context context = GameEngineUtils.findEngineContext();
        if (context != null) {
            try {
                // The activity is found by class name, so if it is missing the error is only
                // logged.
                context.startActivity(new Intent(context, Class.forName("com.sybenex.sdk.community.board.CharacterSelectActivity")));
            } catch (ClassNotFoundException e) {
                CLog.e(TAG, "ClassNotFoundException - CharacterSelectActivity");
            }
        }
    }

    public boolean isConsumedTouchEvent(float gameX, float gameY) {
        // The game coordinates are passed through unchanged. True means the community widget takes
        // the touch.
        return CommunityUI.Widget.isConsumedTouchEvent(gameX, gameY);
    }

    public void removeCallbacks() {
        CommunityUI.removeCallbacks();
    }

    public void setCallback() {
        // Clearing first leaves only the callback added below.
        CommunityUI.removeCallbacks();
        CommunityUI.addCallback(new CommunityUICallback() {
            @Override
            public void onResult(String params) {
                CommunityUISupportCallback(params);
            }
        });
    }

    public void setCallback(final String gameObject, final String callbackMethodName) {
        // Clearing first means this Unity route replaces any native route that was set before.
        CommunityUI.removeCallbacks();
        CommunityUI.addCallback(new CommunityUICallback() {
            @Override
            public void onResult(String params) {
                sendMessageToUnity(gameObject, callbackMethodName, params);
            }
        });
    }

    public void shutDownUi() {
        execute(new Runnable() {
            @Override
            public void run() {
                CommunityUI.shutDownUi();
            }
        });
    }
}
