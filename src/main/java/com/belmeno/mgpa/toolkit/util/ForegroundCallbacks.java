/*
 * Tracks whether the app is in the foreground from activity start and stop events, and tells
 * listeners on each change. get registers a single instance on the Application once.
 * onActivityStarted and onActivityStopped keep a counter and a weak set of started activities, and
 * the foreground flag makes each change fire only once. The other lifecycle events are ignored.
 */
package com.belmeno.mgpa.toolkit.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app's activities all stop (background) and when one starts again
 * (foreground), by counting started activities. It is created while the game runs, so it starts
 * in the foreground.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundCallbacks instance;

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int started = 0;
    /**
     * Weak keys let finished activities be collected; the set also means only activities seen
     * starting can count down.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private boolean foreground = true;

    /**
     * The one instance, registered on the application the first time.
     */
    public static synchronized ForegroundCallbacks get(Context context) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        startedActivities.add(activity);
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before registration is not in the set and does not lower the count,
        // so started never goes below zero.
        if (startedActivities.remove(activity) && started > 0) {
            started--;
        }
        // E.g. registered while one activity runs: its stop leaves started at 0 with foreground
        // true, so background fires. The next start makes started 1 and fires foreground.
        if (started == 0 && foreground) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
