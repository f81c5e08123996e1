/*
 * Handles a tap on a push notification, local or FCM, on the service's worker thread and turns it
 * into an activity launch. onHandleIntent registers the application context, clears stored FCM
 * messages when the action is ACTION_FCM_RECEIVE, then hands off to handleMessage. handleMessage
 * reads the string map carried under BUNDLE_EXTRA_DATA, tags it with its type and logs FCM pushes.
 * It then picks one target: a landing URL opened by any viewer app, a click action with a launcher
 * fallback, or the launcher activity. Selected map entries travel to the started activity as
 * intent extras.
 */
package com.sybenex.android.mop;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;

public class NcMopIntentService extends IntentService {

    private static final String TAG = NcMopIntentService.class.getSimpleName();

    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRA_DATA = "extra_data";
    private static final String KEY_CLICK_ACTION = "click_action";
    private static final String KEY_LANDING_URL = "landing_url";

    private static final String TYPE_LOCAL = "Local";
    private static final String TYPE_FCM = "FCM";

    /**
     * Extra key under which the caller puts a serialized HashMap<String, String>; every routing
     * decision below reads from that map.
     */
    public static final String BUNDLE_EXTRA_DATA = "bundle_extra_data";

    public static final String ACTION_LOCAL_NOTIFICATION = "com.sybenex.android.mop.ACTION_LOCAL_NOTIFICATION";

    public static final String ACTION_FCM_RECEIVE = "com.sybenex.android.mop.ACTION_FCM_RECEIVE";

    public NcMopIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(TAG, "onHandleIntent : " + intent.getAction() + " / " + intent.toString());

        String action = intent.getAction();

        // The context is registered before the NcPreference and MapManager calls that follow.
        NcPlatformSdk.setApplicationContextInternal(getApplicationContext());

        if (TextUtils.equals(action, ACTION_FCM_RECEIVE)) {
            // Remove stored FCM messages.
            NcPreference.removeFcmMessages();
        }

        handleMessage(intent);
    }

    private void handleMessage(Intent intent) {
        try {
            String action = intent.getAction();
            // If the extra is missing, extraData is null and the put below throws; the catch at
            // the end logs it and nothing is opened.
            HashMap<String, String> extraData = (HashMap<String, String>) intent.getSerializableExtra(BUNDLE_EXTRA_DATA);
            // Any action other than ACTION_LOCAL_NOTIFICATION, including a null action, is treated
            // as FCM.
            String type = TextUtils.equals(action, ACTION_LOCAL_NOTIFICATION) ? TYPE_LOCAL : TYPE_FCM;
            // Type is written into the map so that startActivityWithExtraData forwards it as the
            // "type" extra.
            extraData.put(KEY_TYPE, type);

            String pushId = extraData.get(KEY_PUSH_ID);
            // A push log is queued only for FCM messages that carry a non-empty push_id.
            if (TextUtils.equals(type, TYPE_FCM) && !TextUtils.isEmpty(pushId)) {
                MapManager.get().queuePushLog(extraData.get(KEY_PUSH_ID), null, null);
            }

            String uri = extraData.get(KEY_LANDING_URL);
            if (!TextUtils.isEmpty(uri)) {
                // Open the landing URL with an external app.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
                // context rather than an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app handles the URI, the exception reaches the outer catch; there is no
                // launcher fallback on this path.
                startActivity(i);
                return;
            }

            String clickAction = extraData.get(KEY_CLICK_ACTION);
            if (!TextUtils.isEmpty(clickAction)) {
                Intent i = new Intent(clickAction);
                // Falls back to the launcher when no activity matches the click action.
                if (!startActivityWithExtraData(i, extraData)) {
                    startLauncherActivity(extraData);
                }
                return;
            }

            // No landing URL or click action: open the launcher activity.
            startLauncherActivity(extraData);

        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
        }
    }

    /**
     * Returns false when the package has no launcher activity; handleMessage ignores the result.
     */
    private boolean startLauncherActivity(HashMap<String, String> extraData) {
        String packageName = getPackageName();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            return startActivityWithExtraData(launchIntent, extraData);
        }
        return false;
    }

    private boolean startActivityWithExtraData(Intent intent, HashMap<String, String> extraData) {
        if (intent != null) {
            sendActivityDataset(intent, extraData, KEY_PUSH_ID);
            sendActivityDataset(intent, extraData, KEY_NOTIFICATION_ID);
            sendActivityDataset(intent, extraData, KEY_TYPE);
            sendActivityDataset(intent, extraData, KEY_EXTRA_DATA);
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity, which
            // then receives onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                LogUtils.w(TAG, "ActivityNotFoundException : ", e);
            }
        }
        return false;
    }

    /**
     * Copies only non-empty values, so absent or empty keys never appear as extras.
     */
    private void sendActivityDataset(Intent intent, HashMap<String, String> extraData, String key) {
        if (!TextUtils.isEmpty(extraData.get(key))) {
            intent.putExtra(key, extraData.get(key));
        }
    }
}
