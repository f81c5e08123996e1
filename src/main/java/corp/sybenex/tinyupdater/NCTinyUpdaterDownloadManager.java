/*
 * Reference-counts callers of a foreground download-progress service and drives it with intents.
 * Each startService call raises the counter. The first successful call launches the service and
 * records its intent in mForegroundIntent. updateProgress and updateProgressText start the service
 * lazily, then send extras that the service reads in onStartCommand. When stopService brings the
 * counter to zero, the stop is delayed 10 seconds on a daemon Timer, and a later start cancels it.
 * Every entry point synchronizes on the class, and the delayed task takes the same lock.
 */
package corp.sybenex.tinyupdater;

import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class NCTinyUpdaterDownloadManager {
    /**
     * Number of startService calls not yet balanced by stopService; a stop is scheduled only once
     * this reaches zero.
     */
    private static AtomicInteger counter = new AtomicInteger(0);
    /**
     * Daemon timer, created on the first delayed stop and reused afterwards.
     */
    private static Timer stopTimer = null;
    /**
     * At most one delayed stop exists at a time; it is cleared when it runs or is cancelled.
     */
    private static TimerTask pendingStopTask = null;

    /**
     * Non-null means the service has been launched; it serves both as that flag and as the intent
     * later passed to stopService.
     */
    private static Intent mForegroundIntent = null;

    /**
     * Callers must hold the class lock; purge drops cancelled tasks from the timer's queue.
     */
    private static void cancelPendingStopLocked() {
        if (pendingStopTask != null) {
            pendingStopTask.cancel();
            pendingStopTask = null;
        }
        if (stopTimer != null) {
            stopTimer.purge();
        }
    }

    // permissions
    private final static String TAG = "NCTinyUpdaterDownloadManager";
    /**
     * Request code identifying this permission request to the activity.
     */
    private final static int MULTIPLE_PERMISSIONS = 1023;
    /**
     * Checked on each start; missing ones are requested, but the start goes on without waiting for
     * the user's answer.
     */
    private final static String[] permissions = {"android.permission.POST_NOTIFICATIONS", "android.permission.FOREGROUND_SERVICE"};
    /**
     * These keys must match the ones NCTinyUpdaterForegroundService reads.
     */
    private final static String EXTRA_PROGRESS = "progress";
    private final static String EXTRA_INDETERMINATE = "indeterminate";
    private final static String EXTRA_TITLE_TEXT = "title_text";
    private final static String EXTRA_PROGRESS_TEXT = "progress_text";
    /**
     * Used by the no-argument overloads and by progress updates; while null, updates do nothing.
     */
    private static Activity activity = null;

    @Keep
    public synchronized static void setActivity(Activity activity) {
        NCTinyUpdaterDownloadManager.activity = activity;
    }

    @Keep
    synchronized static void startService() {
        startService(activity);
    }

    @Keep
    synchronized static void stopService() {
        stopService(activity);
    }

    @Keep
    public synchronized static void updateProgress(int progress, boolean indeterminate) {
        if (activity == null) return;
        // A lazy start here raises the counter like any other start, so it needs a matching
        // stopService.
        if (mForegroundIntent == null) {
            startService();
        }
        // Still null means the start just attempted failed and reset its state.
        if (mForegroundIntent == null) {
            return;
        }

        // An explicit intent to the running service delivers these extras to its onStartCommand; a
        // failure is only logged.
        final Intent intent = new Intent(activity, NCTinyUpdaterForegroundService.class);
        intent.putExtra(EXTRA_PROGRESS,progress);
        intent.putExtra(EXTRA_INDETERMINATE,indeterminate);

        try {
            activity.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "updateProgress startService failed: " + e);
        }
    }

    @Keep
    public synchronized static void updateProgressText(int progress, boolean indeterminate, String title_text, String progress_text) {
        if (activity == null) return;
        if (mForegroundIntent == null) {
            startService();
        }

        if (mForegroundIntent == null) {
            return;
        }

        final Intent intent = new Intent(activity, NCTinyUpdaterForegroundService.class);
        intent.putExtra(EXTRA_PROGRESS,progress);
        intent.putExtra(EXTRA_INDETERMINATE,indeterminate);
        // Null or empty texts make the service fall back to its resource strings.
        intent.putExtra(EXTRA_TITLE_TEXT,title_text);
        intent.putExtra(EXTRA_PROGRESS_TEXT,progress_text);

        try {
            activity.startService(intent);
        } catch (Exception e) {
            Log.e(TAG,"updateProgressText startService failed: " + e);
        }
    }

    @Keep
    synchronized public static void startService(final Activity activity) {
        Log.i(TAG,"startService");
        // 이전에 예약된 stopService가 남아있으면 취소한다.
        cancelPendingStopLocked();

        // permission 체크
        final List<String> permissionList = new ArrayList<>();
        for (final String perm : permissions) {
            final int result = ContextCompat.checkSelfPermission(activity, perm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perm);
            }
        }

        if (permissionList.size() > 0) {
            // Asynchronous; the result arrives later, so the service start below proceeds
            // regardless.
            ActivityCompat.requestPermissions(
                    activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    MULTIPLE_PERMISSIONS);
        }

        // Foreground Service(알림 표시) 설정
        counter.incrementAndGet();
        // The counter was raised before this check, so every start counts. For example, two starts
        // and one stop leave 1, and the service keeps running.
        if (mForegroundIntent != null) {
            return;
        }

        // Assigned before starting so that each failure handler can clear it.
        mForegroundIntent = new Intent(activity, NCTinyUpdaterForegroundService.class);
        try {
            ContextCompat.startForegroundService(activity, mForegroundIntent);
        } catch (android.app.ForegroundServiceStartNotAllowedException e) {
            Log.e(TAG, "ForegroundServiceStartNotAllowedException : " + e.toString());
            // release mForegroundIntent
            mForegroundIntent = null;
            // Resetting to zero discards the counts of every outstanding caller, so the next start
            // retries from a clean state.
            counter.set(0);
            cancelPendingStopLocked();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException : " + e.toString());
            // release mForegroundIntent
            mForegroundIntent = null;
            counter.set(0);
            cancelPendingStopLocked();
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "SecurityException | IllegalArgumentException : " + e.toString());
            // release mForegroundIntent
            mForegroundIntent = null;
            counter.set(0);
            cancelPendingStopLocked();
        }
    }

    @Keep
    synchronized public static void stopService(final Activity activity) {
        Log.i(TAG,"stopService");

        // Example: after two starts, one stop gives 1 and returns, and the next gives 0 and
        // schedules the stop. An unmatched stop gives -1, which is reset to 0, and execution
        // continues.
        final int count = counter.decrementAndGet();
        if (count < 0) {
            counter.set(0);
        }
        if (count > 0) {
            return;
        }

        // 이미 mForegroundIntent가 null이면 정리할 필요 없음
        if (mForegroundIntent == null) {
            // Covers the case where an earlier start failed or a delayed stop already ran.
            Log.w(TAG, "mForegroundIntent is already null");
            return;
        }

        // Replaces any earlier pending stop, so only the newest one runs.
        cancelPendingStopLocked();
        
        // Captured so the task stops the intent that was live when it was scheduled.
        Intent inForegroundIntent = mForegroundIntent;
        if (stopTimer == null) {
            // A daemon thread does not keep the process alive.
            stopTimer = new Timer(true);
        }
        pendingStopTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the class lock keeps it from interleaving with start
                // and update calls.
                synchronized (NCTinyUpdaterDownloadManager.class) {
                    try {
                        // A start since scheduling has raised the counter, so the stop is skipped.
                        // The finally block still clears both fields on every path.
                        if (counter.get() > 0) {
                            Log.i(TAG, "Skip delayed stop. counter=" + counter.get());
                            return;
                        }
                        // Here activity is the captured stopService parameter, which shadows the
                        // static field.
                        if (inForegroundIntent != null && activity != null) {
                            try {
                                activity.stopService(inForegroundIntent);
                                Log.i(TAG, "Service stopped successfully");
                            } catch (Exception e) {
                                Log.e(TAG, "Error stopping service: " + e.toString());
                            }
                        } else {
                            Log.w(TAG, "Cannot stop service - intent or activity is null");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error in TimerTask: " + e.toString());
                    } finally {
                        mForegroundIntent = null;
                        pendingStopTask = null;
                        Log.i(TAG, "mForegroundIntent set to null in finally block");
                    }
                }
            }
        };
        // 10초 후 지연 정지
        stopTimer.schedule(pendingStopTask, 10000);

    }
}
