/*
 * Lets the game engine open and close the community view, the widget menu and customer support,
 * pass screenshot results back, and register a callback for view events. closeCommunity, the
 * widget calls and widgetScreenshotImagePath are posted to the main looper. initialize,
 * openCommunity, openCustomerSupport and the callback methods run on the caller's thread. Each
 * setCallback overload clears the existing callback before adding its own, routing events either
 * to native code or to a Unity game object.
 */
package com.sybenex.sdk.community.ges;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;
import com.sybenex.sdk.community.view.PurpleCommunityView;
import com.sybenex.sdk.community.view.common.callback.ViewEventCallback;

import java.lang.reflect.Method;

public class CommunityViewSupport {
    private static final String TAG = "CommunityViewSupport";
    /**
     * Final here, so the null check in execute never fails once construction is done.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private void execute(Runnable runnable) {
        if (null != mainThreadHandler) {
            mainThreadHandler.post(runnable);
        }
    }

    public void closeCommunity() {
        execute(new Runnable() {
            @Override
            public void run() {
                PurpleCommunityView.INSTANCE.closeCommunity();
            }
        });
    }

    public void closeWidgetMenu() {
        execute(new Runnable() {
            @Override
            public void run() {
                PurpleCommunityView.INSTANCE.closeWidget();
            }
        });
    }

    public void initialize() {
        PurpleCommunityView.INSTANCE.initialize();
    }

    public void openCommunity(String groupId, String chronoId) {
        // Not posted, so this runs on the caller's thread with the engine context found at call
        // time.
        PurpleCommunityView.INSTANCE.openCommunity(GameEngineUtils.findEngineContext(), groupId, chronoId);
    }

    public void openCustomerSupport() {
        PurpleCommunityView.INSTANCE.openCustomerSupport(GameEngineUtils.findEngineContext());
    }

    public void openWidgetMenu() {
        execute(new Runnable() {
            @Override
            public void run() {
                // The engine context is looked up when the posted task runs, not when
                // openWidgetMenu is called.
                PurpleCommunityView.INSTANCE.openWidget(GameEngineUtils.findEngineContext());
            }
        });
    }

    public void widgetScreenshotImagePath(String src) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Logged at error level under its own "screenshot" tag instead of TAG.
                CLog.e("screenshot", "src = " + src);
                // The engine hands over the image path, and the view checks it on the main thread.
                PurpleCommunityView.INSTANCE.checkScreenShotResult(src);
            }
        });
    }

    public void removeCallback() {
        PurpleCommunityView.INSTANCE.removeCallback();
    }

    public void setCallback() {
        // Clearing first leaves only this native route.
        PurpleCommunityView.INSTANCE.removeCallback();
        PurpleCommunityView.INSTANCE.addCallback(new ViewEventCallback() {
            @Override
            public void onResult(String params) {
                CommunityViewSupportCallback(params);
            }
        });
    }

    /**
     * Receives view events when the no-argument setCallback is in use.
     */
    public native static void CommunityViewSupportCallback(String params);

    private void sendMessageToUnity(String gameObject, String callbackMethodName, String params) {
        try {
            // Found through reflection so that nothing depends on Unity at compile time. Any
            // failure is logged and the event is dropped.
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            unitySendMessage.invoke(null, gameObject, callbackMethodName, params);
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
    }

    public static void staticLoadGameData() {
        Context context = GameEngineUtils.findEngineContext();
        if (context != null) {
            try {
                // The activity is found by class name, so if it is missing the error is only
                // logged. Nothing happens when no engine context is found.
                context.startActivity(new Intent(context, Class.forName("com.sybenex.sdk.community.board.CharacterSelectActivity")));
            } catch (ClassNotFoundException e) {
                CLog.e(TAG, "ClassNotFoundException - CharacterSelectActivity");
            }
        }
    }

    public void setCallback(final String gameObject, final String callbackMethodName) {
        // Clearing first means this Unity route replaces any native route that was set before.
        PurpleCommunityView.INSTANCE.removeCallback();
        PurpleCommunityView.INSTANCE.addCallback(new ViewEventCallback() {
            @Override
            public void onResult(String params) {
                sendMessageToUnity(gameObject, callbackMethodName, params);
            }
        });
    }

}
