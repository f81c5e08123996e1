/*
 * Gives one entry point to three system services: the extended display manager binder, the smart
 * cover service and the posture service. Each handle is fetched lazily. Every public instance
 * method that uses a service first calls its connect method, which looks the service up only while
 * the field is still null, so a lookup that failed in the constructor is retried later. When a
 * handle is still null, or a display-manager call throws RemoteException, methods log and return a
 * fixed fallback instead of throwing. The package-keyed cover callback overloads keep their own
 * map, so each package/process pair registers at most once and can unregister by name alone.
 */
package com.lge.display;

import android.content.Context;
import android.hardware.display.IDisplayManagerEx;
import android.os.Binder;
import android.os.IBinder;
import android.os.LGPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

import com.lge.config.Features2;
import com.lge.systemservice.core.IPostureStateCallback;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.PostureManager;
import com.lge.systemservice.core.SmartCoverManager;

import java.util.HashMap;

public class DisplayManagerHelper {

    public static final int STATE_COVER_OPENED = 0;
    public static final int STATE_COVER_CLOSED = 1;
    public static final int STATE_DISABLED = 2;
    public static final int STATE_ENABLED = 3;
    public static final int STATE_COVER_FLIPPED_OVER = 5;

    /**
     * Fallback returned by getCoverDisplayState when the display service can't be reached or the
     * call fails; it shares the value 1 with STATE_COVER_CLOSED, so compare it only against
     * getCoverDisplayState results.
     */
    public static final int STATE_UNMOUNT = 1;

    public static final int TYPE_COVER = 0;
    public static final int TYPE_SWIVEL = 1;
    public static final int TYPE_INVALID = -1;

    /**
     * These values match PostureManager's constants of the same names. getSwivelState can also
     * return PostureManager.SWIVEL_UNKNOWN (-1), which has no counterpart here.
     */
    public static final int SWIVEL_SWIVELLING = 0;
    public static final int SWIVEL_NORMAL = 1;
    public static final int SWIVEL_SWIVELED = 2;
    public static final int SWIVEL_START = 100;
    public static final int SWIVEL_END = 101;
    public static final int NON_SWIVEL_START = 200;
    public static final int NON_SWIVEL_END = 201;

    /**
     * Fallback of getCoverType when no smart cover service is available.
     */
    public static final int COVER_TYPE_NONE = 5;

    private Context context;

    /**
     * Package-private handles that stay null until the matching connect method succeeds; every
     * caller null-checks them after reconnecting.
     */
    IDisplayManagerEx displayManager = null;
    SmartCoverManager smartCoverManager = null;
    PostureManager postureManager = null;

    /**
     * Connects eagerly, but each connect only logs on failure, so construction never fails because
     * a service is missing.
     */
    public DisplayManagerHelper(Context context) {
        this.context = context;

        connectDisplayManager();
        connectSmartCoverManager();
        connectPostureManager();
    }

    /**
     * Implements the AIDL callback without being a Binder itself. asBinder creates one
     * CallbackBinder on first use and then reuses it, so register and unregister send the same
     * binder identity for the same callback object.
     */
    public static abstract class SwivelStateCallback implements IPostureStateCallback {
        private CallbackBinder mBinder;

        @Override
        public IBinder asBinder() {
            if (mBinder == null) {
                mBinder = new CallbackBinder();
            }
            return mBinder;
        }

        // Binder stub that forwards remote swivel state changes to this callback.
        private class CallbackBinder extends IPostureStateCallback.Stub {
            /**
             * Runs when the posture service delivers a state; it forwards to the outer object's
             * override.
             */
            @Override
            public void onSwivelStateChanged(int state) {
                SwivelStateCallback.this.onSwivelStateChanged(state);
            }
        }

        /**
         * Default is a no-op; subclasses override this to receive swivel states.
         */
        @Override
        public void onSwivelStateChanged(int state) {
        }
    }

    /**
     * Base class for cover display listeners: state is STATE_ENABLED or STATE_DISABLED.
     */
    public static abstract class CoverDisplayCallback {
        public void onCoverDisplayEnabledChanged(int state) {
        }
    }

    /**
     * Base class for a package's sub display listener.
     */
    public static abstract class SubDisplayCallback {
        public void onSubDisplayStateChanged(int state) {
        }
    }

    /**
     * Base class for smart cover listeners: state is STATE_COVER_OPENED, STATE_COVER_CLOSED or
     * STATE_COVER_FLIPPED_OVER.
     */
    public static abstract class SmartCoverCallback {
        public void onCoverStateChanged(int state) {
        }
    }

    /**
     * Both a null callback and an unreachable service are ignored silently; only a RemoteException
     * is logged.
     */
    public void registerCoverDisplayEnabledCallback(
            DisplayManagerHelper.CoverDisplayCallback callback) {
        connectDisplayManager();
        try {
            if (displayManager != null && callback != null) {
                displayManager.registerCoverDisplayEnabledCallback(callback);
            }
        } catch (RemoteException e) {
            Slog.e("DisplayManagerHelper", "Session or binder is not available now");
        }
    }

    public void unregisterCoverDisplayEnabledCallback(
            DisplayManagerHelper.CoverDisplayCallback callback) {
        connectDisplayManager();
        try {
            if (displayManager != null && callback != null) {
                displayManager.unregisterCoverDisplayEnabledCallback(callback);
            }
        } catch (RemoteException e) {
            Slog.e("DisplayManagerHelper", "Session or binder is not available now");
        }
    }

    public void registerSubDisplayCallback(String packageName,
            DisplayManagerHelper.SubDisplayCallback callback) {
        connectDisplayManager();
        try {
            if (displayManager != null) {
                displayManager.registerSubDisplayCallback(packageName, callback);
            }
        } catch (RemoteException e) {
            Slog.e("DisplayManagerHelper", "Session or binder is not available now");
        }
    }

    public void unregisterSubDisplayCallback(String packageName) {
        connectDisplayManager();
        try {
            if (displayManager != null) {
                displayManager.unregisterSubDisplayCallback(packageName);
            }
        } catch (RemoteException e) {
            Slog.e("DisplayManagerHelper", "Session or binder is not available now");
        }
    }

    /**
     * PostureManager sends callback.asBinder() to the service, so the service holds this helper's
     * CallbackBinder rather than the callback object.
     */
    public void registerSwivelStateCallback(SwivelStateCallback callback) {
        connectPostureManager();
        if (postureManager != null) {
            postureManager.registerPostureStateCallback(callback);
        }
    }

    public void unregisterSwivelStateCallback(SwivelStateCallback callback) {
        connectPostureManager();
        if (postureManager != null) {
            postureManager.unregisterPostureStateCallback(callback);
        }
    }

    /**
     * Unlike the display-manager calls, no RemoteException handling is needed here because
     * SmartCoverManager's register methods are called directly.
     */
    public void registerSmartCoverCallback(SmartCoverCallback callback) {
        connectSmartCoverManager();
        if (smartCoverManager != null) {
            smartCoverManager.registerCallback(callback);
        }
    }

    public void unregisterSmartCoverCallback(SmartCoverCallback callback) {
        connectSmartCoverManager();
        if (smartCoverManager != null) {
            smartCoverManager.unRegisterCallback(callback);
        }
    }

    /**
     * The "cover" default applies when the feature value is absent, and "UNDEFINED" is also
     * treated as a cover. Any other string, or a device that isn't multi-display, yields
     * TYPE_INVALID.
     */
    public static int getMultiDisplayType() {
        if (isMultiDisplayDevice()) {
            String result = (String) Features2.multi_display_type().orElse("cover");
            if ("cover".equals(result) || "UNDEFINED".equals(result)) {
                return TYPE_COVER;
            } else if("swivel".equals(result)) {
                return TYPE_SWIVEL;
            }
        }
        return TYPE_INVALID;
    }

    /**
     * Returns STATE_UNMOUNT both when the handle is null and when the remote call throws.
     */
    public int getCoverDisplayState() {
        connectDisplayManager();
        if (displayManager != null) {
            try {
                return displayManager.getCoverDisplayState();
            } catch (RemoteException e) {
                Slog.e("DisplayManagerHelper", "Session or binder is not available now");
            }
        }
        return STATE_UNMOUNT;
    }

    public void setWideScreenMode(boolean isWideScreen) {
        connectDisplayManager();
        if (displayManager != null) {
            try {
                displayManager.setWideScreenMode(isWideScreen);
            } catch (RemoteException e) {
                Slog.e("DisplayManagerHelper", "Setting wide screen mode failed.");
            }
        }
    }

    /**
     * false doubles as the answer for "not wide" and for "service unreachable".
     */
    public boolean getWideScreenMode() {
        connectDisplayManager();
        if (displayManager != null) {
            try {
                return displayManager.getWideScreenMode();
            } catch (RemoteException e) {
                Slog.e("DisplayManagerHelper", "Getting wide screen mode failed.");
            }
        }
        return false;
    }

    /**
     * If no smart cover service is available, the cover is reported as opened.
     */
    public int getCoverState() {
        connectSmartCoverManager();
        if (smartCoverManager != null) {
            return smartCoverManager.getCoverState();
        }
        return DisplayManagerHelper.STATE_COVER_OPENED;
    }

    public int getCoverType() {
        connectSmartCoverManager();
        if (smartCoverManager != null) {
            return smartCoverManager.getCoverType();
        }
        return DisplayManagerHelper.COVER_TYPE_NONE;
    }

    /**
     * PostureManager already catches RemoteException and returns SWIVEL_UNKNOWN itself, so -1 can
     * come from either layer.
     */
    public int getSwivelState() {
        connectPostureManager();
        if (postureManager != null) {
            return postureManager.getSwivelState();
        }
        return PostureManager.SWIVEL_UNKNOWN;
    }

    /**
     * Any exception is swallowed, leaving the field null so the next public call tries again.
     * asInterface yields null when the lookup returns no binder.
     */
    private void connectDisplayManager() {
        try {
            if (displayManager == null) {
                displayManager = IDisplayManagerEx.Stub.asInterface(ServiceManager
                        .getService(Context.DISPLAY_SERVICE));
            }
        } catch (Exception e) {
            Slog.e("DisplayManagerHelper", "IDisplayManagerEx is null");
        }
    }

    /**
     * A failed lookup or a failed cast is caught by the generic handler, and the field stays null
     * for a later retry.
     */
    private void connectSmartCoverManager() {
        try {
            if (smartCoverManager == null) {
                smartCoverManager =
                        (SmartCoverManager) new LGContext(context)
                                .getLGSystemService("smartcover");
            }
        } catch (Exception e) {
            Slog.e("DisplayManagerHelper", "ISmartCoverManager is null");
        }
    }

    private void connectPostureManager() {
        try {
            if (postureManager == null) {
                postureManager =
                        (PostureManager) new LGContext(context)
                                .getLGSystemService("postureservice");
            }
        } catch (Exception e) {
            Slog.e("DisplayManagerHelper", "PostureManager is null");
        }
    }

    /**
     * The key joins the package name and calling pid, for example "pkg@1234", so the same package
     * in two processes gets two entries. A second registration with an existing key is ignored
     * even if the callback differs. The map entry is added only after the remote register
     * succeeds, so a RemoteException leaves the key free for a retry.
     */
    public void registerCoverDisplayEnabledCallback(String packageName,
            CoverDisplayCallback callback) {
        connectDisplayManager();
        String key = packageName + "@" + Binder.getCallingPid();
        try {
            CoverDisplayCallback existing = coverCallbacks.get(key);
            if (displayManager != null && existing == null) {
                Slog.i("DisplayManagerHelper", "Register legacy CoverDisplayEnabledCallback "
                        + callback + " / package = " + key);
                displayManager.registerCoverDisplayEnabledCallback(callback);
                coverCallbacks.put(key, callback);
            }
        } catch (RemoteException e) {
            Slog.e("DisplayManagerHelper", "Session or binder is not available now");
        }
    }

    /**
     * The entry is removed from the map before the remote call, so it is gone even when the
     * display manager is null or the unregister throws.
     */
    public void unregisterCoverDisplayEnabledCallback(String packageName) {
        connectDisplayManager();
        String key = packageName + "@" + Binder.getCallingPid();
        try {
            CoverDisplayCallback cb = coverCallbacks.remove(key);
            if (displayManager != null && cb != null) {
                Slog.i("DisplayManagerHelper",
                        "Unregister legacy CoverDisplayEnabledCallback package = " + key);
                displayManager.unregisterCoverDisplayEnabledCallback(cb);
            }
        } catch (RemoteException e) {
            Slog.e("DisplayManagerHelper", "Session or binder is not available now");
        }
    }

    /**
     * Holds only callbacks registered through the package-keyed overloads; the plain
     * register/unregister methods bypass it.
     */
    private HashMap<String, CoverDisplayCallback> coverCallbacks =
            new HashMap<String, CoverDisplayCallback>();

    public static boolean isCoverDisplayEnabled() {
        return getMultiDisplayType() == TYPE_COVER;
    }

    public static boolean isMultiDisplayDevice() {
        return (Boolean) Features2.multi_display().orElse(false);
    }

    /**
     * Answers 1 on cover-type devices and -1 on every other device, without contacting any
     * service.
     */
    public int getCoverDisplayId() {
        if (isCoverDisplayEnabled()) {
            return 1;
        }
        return -1;
    }

    /**
     * Derives the id only from the feature value: 1 for TYPE_COVER, 4 for TYPE_SWIVEL, -1 for
     * TYPE_INVALID.
     */
    public int getMultiDisplayId() {
        switch (getMultiDisplayType()) {
            case TYPE_COVER:
                return 1;
            case TYPE_SWIVEL:
                return 4;
        }
        return -1;
    }

    /**
     * Calls the LGPowerManager instance for this context directly, without using any cached
     * handle.
     */
    public void keepCoverOnWhenFlipped(boolean keepOn) {
        LGPowerManager.getInstance(context).keepCoverOnWhenFlipped(keepOn);
    }

}
