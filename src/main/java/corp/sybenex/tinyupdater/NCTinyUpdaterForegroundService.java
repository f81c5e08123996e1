/*
 * Runs a foreground service that shows a single ongoing download notification with id 1. onCreate
 * builds the channel, the builder and the first indeterminate notification, then enters the
 * foreground. onStartCommand reads progress and text extras and passes them to updateNotification,
 * which rebuilds the notification in place. Texts are resource strings looked up by name, falling
 * back to empty. onDestroy, onTaskRemoved and onTimeout all call forceShutdown to leave the
 * foreground, clear notifications and stop.
 */
package corp.sybenex.tinyupdater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

public class NCTinyUpdaterForegroundService extends Service {
    /**
     * Shares the manager's tag, so both classes log under one name.
     */
    private final String TAG = "NCTinyUpdaterDownloadManager";
    private final String CHANNEL_ID = "NCTinyUpdaterForegroundServiceChannel";

    /**
     * Each step has its own try, so a failure in one does not skip the later ones. cancelAll also
     * removes every other notification this app has posted.
     */
    private void forceShutdown() {
        Log.i(TAG,"forceShutdown");
        try {
            // 먼저 foreground service 중지
            stopForeground(true);
            Log.i(TAG, "stopForeground completed");
        } catch (Exception e) {
            Log.e(TAG, "Error in stopForeground: " + e.toString());
        }
        
        // 추가로 notification manager에서 직접 제거
        try {
            final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(1);
                nm.cancelAll();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error clearing notifications: " + e.toString());
        }
        
        try {
            stopSelf();
            Log.i(TAG, "stopSelf completed");
        } catch (Exception e) {
            Log.e(TAG, "Error in stopSelf: " + e.toString());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"onBind");
        // Binding is not supported; the service is only started.
        return null;
    }
    /**
     * Last applied values; they act as defaults when an intent omits one of the two extras.
     */
    private volatile int mProgress = 0;
    private volatile boolean mIndeterminate = true;

    /**
     * Stays null if onCreate failed, which turns updateNotification into a no-op.
     */
    private volatile NotificationCompat.Builder mNotificationBuilder = null;
    private volatile NotificationManager mNotificationManager = null;

    /**
     * Must match the keys the manager puts on its intents.
     */
    private final static String EXTRA_PROGRESS = "progress";
    private final static String EXTRA_INDETERMINATE = "indeterminate";
    private final static String EXTRA_TITLE_TEXT = "title_text";
    private final static String EXTRA_PROGRESS_TEXT = "progress_text";

    /**
     * Resolves the string by name at runtime and returns empty if the name is absent or the lookup
     * throws, so a title or text can end up blank.
     */
    private String rString(final String key) {
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier(key,"string",getPackageName());
            if (resourceId != 0) {
                return getString(resourceId);
            }
        } catch (Exception e) {
            // Ignore
        }
        return "";
    }

    /**
     * Same lookup, but passes value as the single format argument.
     */
    private String rString(final String key, int value) {
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier(key,"string",getPackageName());
            if (resourceId != 0) {
                return getString(resourceId,value);
            }
        } catch (Exception e) {
            // Ignore
        }
        return "";
    }

    /**
     * Tries an ic_push drawable, then a mipmap with that name, and otherwise uses the system
     * download icon.
     */
    private int resolveSmallIconResId() {
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("ic_push", "drawable", getPackageName());
            if (resourceId != 0) {
                return resourceId;
            }
            resourceId = resources.getIdentifier("ic_push", "mipmap", getPackageName());
            if (resourceId != 0) {
                return resourceId;
            }
        } catch (Exception e) {
            // Ignore
        }
        return android.R.drawable.stat_sys_download;
    }

    private void updateNotification(int progress,boolean indeterminate,String title,String progress_text) {
        if (mNotificationBuilder == null || mNotificationManager == null) {
            return;
        }
        // Clamped to 0–100; for example, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));

        mIndeterminate = indeterminate;
        // A null or empty title falls back to app_name.
        if (!TextUtils.isEmpty(title)) {
            mNotificationBuilder.setContentTitle(title);
        } else {    
            mNotificationBuilder.setContentTitle(rString("app_name"));
        }

        // Priority: explicit text first, then a generic downloading string when indeterminate,
        // then the percent string formatted with the clamped progress.
        if (!TextUtils.isEmpty(progress_text)) {
            mNotificationBuilder.setContentText(progress_text);
        } else if (mIndeterminate) {
            mNotificationBuilder.setContentText(rString("tinyupdater_downloading"));
        } else {
            mNotificationBuilder.setContentText(rString("tinyupdater_downloading_percent",mProgress));
        }

        if (mIndeterminate) {
            // An indeterminate bar ignores the current value, so 0 is passed.
            mNotificationBuilder.setProgress(100,0, true);
        } else {
            mNotificationBuilder.setProgress(100,mProgress, false);
        }
        // Reusing id 1, the id given to startForeground, replaces the foreground notification
        // instead of adding one. setOnlyAlertOnce keeps updates from alerting again.
        mNotificationManager.notify(1,mNotificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        try {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Tapping the notification opens the app's launcher activity, or GameActivity when the
            // package declares none.
            Intent notificationIntent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            if (notificationIntent == null) {
                notificationIntent = new Intent(this, GameActivity.class);
            }
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is combined with UPDATE_CURRENT, so a later call refreshes the extras
            // of the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(resolveSmallIconResId())
                    .setContentTitle(rString("app_name"))
                    .setContentText(rString("tinyupdater_preparing_download"))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(100,0,true);
            Notification notification = null;
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    rString("tinyupdater_fgs_channel_name"),
                    NotificationManager.IMPORTANCE_HIGH
            );
            // If the manager is unavailable, notification stays null and the service stops below.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(serviceChannel);
                notification = mNotificationBuilder.build();
            }
            
            if (notification == null) {
                Log.e(TAG, "Notification build failed; cannot start foreground service");
                stopSelf();
                return;
            }

            // Above API 33 the foreground type is passed explicitly, as data sync.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(1, notification);
            }

            Log.i(TAG, "startForeground() succeeded");
        } catch (Exception e) {
            // Any failure while entering the foreground stops the service instead of leaving it
            // half-started.
            Log.e(TAG, "Failed to start foreground: " + e.toString());
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"onDestroy");
        super.onDestroy();
        forceShutdown();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // With no intent there is nothing to apply, so the service leaves the foreground and
        // stops.
        if (intent == null) {
            Log.w(TAG, "onStartCommand called with null intent");
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        Log.i(TAG, "onStartCommand action : " + intent.getAction() + ", flags : " + flags + ",  startId : " + startId);

        // progress 업데이트 되었을경우에만 처리
        final boolean hasProgressUpdate = intent.hasExtra(EXTRA_PROGRESS) || intent.hasExtra(EXTRA_INDETERMINATE);
        if (hasProgressUpdate)  {
            // A missing extra keeps the previously applied value.
            final int progress = intent.getIntExtra(EXTRA_PROGRESS, mProgress);
            final boolean indeterminate = intent.getBooleanExtra(EXTRA_INDETERMINATE, mIndeterminate);
            final String title_text = intent.getStringExtra(EXTRA_TITLE_TEXT);
            final String progress_text = intent.getStringExtra(EXTRA_PROGRESS_TEXT);
            updateNotification(progress, indeterminate, title_text, progress_text);
        }
        // Not sticky: the system will not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(TAG, "onTaskRemoved");
        // Removing the app's task also tears down the notification and the service.
        super.onTaskRemoved(rootIntent);
        forceShutdown();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        Log.w(TAG, "FGS timeout type=" + fgsType + ", startId=" + startId);
        forceShutdown();
    }

}
