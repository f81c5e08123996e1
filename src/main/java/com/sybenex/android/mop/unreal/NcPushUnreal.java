/*
 * Exposes the push-notification SDK to Unreal native code through methods that each take a JSON
 * parameter string. Most methods are asynchronous: they return at once, decode the parameters
 * inside a Runnable posted with runOnUiThread, and call the matching NcPush method with a callback
 * and the params' metadata. The resulting NcResult JSON later reaches the static native
 * nativeCallback together with the caller's callbackId. getNotification instead answers
 * synchronously with a JSON string built from the launching intent's extras, and removes those
 * extras as it reads them. sendRemoteNotification builds a push payload and sends it without
 * reporting back, and no instance state is shared between calls.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPush;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge from Unreal native code to NcPush. Each async method parses jsonParamString, calls NcPush
 * on the UI thread, and sends the NcResult back as JSON through nativeCallback. The reply is
 * tagged with the caller's callbackId so the native side can match it to its request. If the
 * parameter JSON fails to parse, the exception is logged and an INVALID_PARAMETER error is sent
 * for that callbackId.
 */
public class NcPushUnreal {
    /**
     * Log tag used only by getNotification and sendRemoteNotification; the other methods log under
     * the literal tag DEBUG.
     */
    private static final String TAG = NcPushUnreal.class.getSimpleName();

    /**
     * Each KEY_ constant is both the intent extra name read by getNotification and the key it
     * writes into the returned JSON, so renaming one changes both sides of that contract.
     */
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRA_DATA = "extra_data";

    /**
     * Implemented in native code; every asynchronous reply in this class, success or parse
     * failure, goes through this one entry point, and the result argument is always a JSON string
     * produced by toJsonString.
     */
    private native static void nativeCallback(String callbackId, String result);

    /**
     * Converts the options object into a String-to-String map, or leaves it null when params
     * report options as null, so NcPush then receives a null map. The method returns before any of
     * this runs, so the caller must wait for nativeCallback with the same callbackId.
     */
    public void assignDeviceTopics(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal assignDeviceTopic Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any JSONException thrown anywhere in this block is caught below and turned into
                // an INVALID_PARAMETER error carrying this method's NcDomain code, so NcPush is
                // not called for malformed input.
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    Map<String, String> options = null;
                    if (params.isNull("options") == false) {
                        options = JsonUtils.getStringMapFromJsonObject(params.getJSONObject("options"));
                    }
                    NcPush.assignDeviceTopics(options, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            // Runs when NcPush completes, which may be well after run() has
                            // returned; the callbackId captured from the outer call is what lets
                            // native code pair this reply with its request.
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    // The error uses the assignDeviceTopics domain code so native code can tell
                    // which bridge call rejected its parameters; the exception message is passed
                    // through as the error detail.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_AssignDeviceTopics.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }

        });
    }

    /**
     * Takes no inputs besides metadata; the SdkParams object exists only to supply getMetaData, so
     * malformed JSON still yields an INVALID_PARAMETER reply instead of a call to NcPush.
     */
    public void getDeviceTokenInfo(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal getDeviceTokenInfo Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);

                    NcPush.getDeviceTokenInfo(new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_GetDeviceTokenInfo.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Synchronous: returns a JSON string directly instead of using nativeCallback, and
     * jsonParamString is only logged. Each of the four known extras is read and then removed from
     * the activity's intent, so a second call for the same launch returns {}. For extras
     * push_id=p1 and type=t the result is {"push_id":"p1","type":"t"}; with only type present the
     * result is {}, yet type is still removed.
     */
    public String getNotification(Activity activity, String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal getNotification Start with params : " +jsonParamString);
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // No extras at all means there is nothing to consume, so the intent is left untouched.
        if (bundle == null || bundle.keySet().size() <= 0) {
            return "{}";
        }
        String push_id = null;
        String notification_id = null;
        String type = null;
        String extra_data = null;

        if (intent.hasExtra(KEY_PUSH_ID)) {
            push_id = intent.getStringExtra(KEY_PUSH_ID);
            intent.removeExtra(KEY_PUSH_ID);
        }

        if (intent.hasExtra(KEY_NOTIFICATION_ID)) {
            notification_id = intent.getStringExtra(KEY_NOTIFICATION_ID);
            intent.removeExtra(KEY_NOTIFICATION_ID);
        }

        if (intent.hasExtra(KEY_TYPE)) {
            type = intent.getStringExtra(KEY_TYPE);
            intent.removeExtra(KEY_TYPE);
        }

        if (intent.hasExtra(KEY_EXTRA_DATA)) {
            extra_data = intent.getStringExtra(KEY_EXTRA_DATA);
            intent.removeExtra(KEY_EXTRA_DATA);
        }

        // Stores the stripped intent as the activity's current intent so later getIntent calls see
        // the removals.
        activity.setIntent(intent);

        // A notification is recognised only by push_id or notification_id; type and extra_data on
        // their own are removed but not reported.
        if (push_id == null && notification_id == null) {
            return "{}";
        }

        try {

            // Only non-null values are added, so an absent extra shows up as a missing key rather
            // than as a JSON null.
            JSONObject result = new JSONObject();
            if (push_id != null) {
                result.put(KEY_PUSH_ID, push_id);
            }
            if (notification_id != null) {
                result.put(KEY_NOTIFICATION_ID, notification_id);
            }
            if (type != null) {
                result.put(KEY_TYPE, type);
            }
            if (extra_data != null) {
                result.put(KEY_EXTRA_DATA, extra_data);
            }

            return result.toString();
        } catch (JSONException ex) {
            // The extras were already removed above, so reaching this point still consumes them
            // and the caller gets {}.
            LogUtils.d(TAG, ex.getMessage());
        }
        return "{}";
    }

    /**
     * Hands the info array from the params to NcPush as parsed, with no per-element checks here;
     * the result comes back under callbackId.
     */
    public void registerActionableButtons(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal registerActionableButtons Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    JSONArray info = params.getJSONArray("info");

                    NcPush.registerActionableButtons(info, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_RegisterActionableButtons.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Unlike assignDeviceTopics, options go through JsonUtils.toMap into a String-to-Object map,
     * so their values are not turned into strings by this method; null options still reach NcPush
     * as null.
     */
    public void registerDeviceToken(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal registerDeviceToken Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    Map<String, Object> options = null;
                    if (!params.isNull("options")) {
                        options = JsonUtils.toMap(params.getJSONObject("options"));
                    }

                    NcPush.registerDeviceToken(options, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_RegisterDeviceToken.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * Schedules a local notification at an absolute time given in Unix seconds. notificationId,
     * title, message and iconName are read from the params and handed to NcPush along with the
     * activity.
     */
    public void registerLocalNotificationWithCalendar(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal registerLocalNotificationWithCalendar Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    int notificationId = params.getInt("notificationId");
                    long scheduledTimeUnixSeconds = params.getLong("scheduledTimeUnixTimestamp");
                    // getInstance uses the default time zone, but setTimeInMillis fixes the
                    // absolute instant, so the zone does not shift the trigger time.
                    Calendar scheduledTime = Calendar.getInstance();
                    // Seconds are scaled to milliseconds in long arithmetic: a timestamp of 90
                    // becomes 90000 ms, that is 90 seconds after the epoch.
                    scheduledTime.setTimeInMillis(scheduledTimeUnixSeconds*1000);
                    String title = params.getString("title");
                    String message = params.getString("message");
                    String icon = params.getString("iconName");
                    // Options are read as an object map and converted to String values, since
                    // NcPush takes a String map for local notifications.
                    Map<String, String> options = Utils.convertObjectMapToStringMap(params.getObjectMap("options"));

                    NcPush.registerLocalNotificationWithCalendar(activity, scheduledTime, notificationId, title, message, icon, options,new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    } , params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_RegisterLocalNotificationWithCalendar.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Same flow as the calendar variant, but timing comes from intervalSeconds, an int passed to
     * NcPush as the repeat interval instead of an absolute time.
     */
    public void registerLocalNotificationWithInterval(final String callbackId, final Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal registerLocalNotificationWithInterval Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    int repeatInterval = params.getInt("intervalSeconds");
                    int notificationId = params.getInt("notificationId");
                    String title = params.getString("title");
                    String message = params.getString("message");
                    String icon = params.getString("iconName");
                    Map<String, String> options = Utils.convertObjectMapToStringMap(params.getObjectMap("options"));

                    NcPush.registerLocalNotificationWithInterval(activity, repeatInterval, notificationId, title, message, icon, options,new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    } , params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_RegisterLocalNotificationWithInterval.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Package-private and synchronous: builds a push payload for TargetGameAccountId and sends it
     * with no callbackId, so native code never learns the outcome and a JSON failure is only
     * logged.
     */
    void sendRemoteNotification(Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal sendRemoteNotification Start with params : " +jsonParamString);
        try {
            SdkParams params = new SdkParams(jsonParamString);
            String targetGameAccountId = params.getString("TargetGameAccountId");
            String message = params.getString("Message");
            String pushType= params.getString("PushType");
            boolean withImageUrl = params.getBoolean("WithImageUrl");
            boolean withLandingUrl = params.getBoolean("WithLandingUrl");
            String ActionName = params.getString("ActionName");
            String ActionKey = params.getString("ActionKey");

            // PushType is compared case-insensitively, so Ad, AD and ad all mark the message as an
            // advertisement.
            boolean isAdvertisement = pushType.equalsIgnoreCase("Ad");
            // Current Unix time in whole seconds, used as the notification id and appended to the
            // message: Message hi sent at 1234 seconds becomes hi1234. Two sends within the same
            // second get the same id.
            String notificationId = String.valueOf(System.currentTimeMillis() / 1000);

            // The payload has two parts: an android block that sets high priority, and a data
            // block whose string fields describe the notification.
            JSONObject android = new JSONObject();
            android.put("priority","high");

            JSONObject data = new JSONObject();
            data.put("debug", "true");
            data.put("notification_id", notificationId);
            data.put("push_id", "push-2000");

            // Icon, ticker, title and the foreground flag are fixed values rather than being taken
            // from the params.
            data.put("icon", "ic_push_noti_1");
            data.put("ticker", "FCM Test massage has arrived.");
            data.put("title", "FCM Test");
            data.put("foreground", "true");
            data.put("message", message  + notificationId);
            // The image and landing URLs are fixed values, and the two boolean flags only decide
            // whether they are included.
            if (withImageUrl) {
                data.put("image_url", "http://images.example/files/attach/images/2676751/299/270/006/30c15f417cca282fef3017a578b1d2d4.jpg");
            }
            if (withLandingUrl) {
                data.put("landing_url", "http://portal.example/m/index");
            }
            // Action fields are sent only as a pair; if either one is empty, neither is included.
            if (!ActionName.isEmpty() && !ActionKey.isEmpty()) {
                data.put("action_name", ActionName);
                data.put("action_key", ActionKey);
            }
            // extra_data is itself a JSON document stored as a string value, so a receiver has to
            // parse it a second time.
            data.put("extra_data", "{\"extra_data\" : \"test\"}");

            JSONObject notification = new JSONObject();
            notification.put("android", android);
            notification.put("data", data);


            // Calls NcPush's non-public sendPushMessage through reflection with parameter types
            // String, String, Boolean, String. isAdvertisement is autoboxed to Boolean to match
            // that signature, and the last argument repeats the push_id placed in data.
            Utils.invokePrivateMethod(NcPush.class, "sendPushMessage", new Class<?>[] { String.class, String.class, Boolean.class, String.class }, targetGameAccountId, notification.toString(), isAdvertisement, "push-2000");

        } catch (JSONException ex) {
            LogUtils.d(TAG, ex.getMessage());
        }
    }

    /**
     * Shows the push agreement using the activity passed in and returns NcPush's result under
     * callbackId; only metadata is read from the params.
     */
    public void showPushAgreement(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal showPushAgreement Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    NcPush.showPushAgreement(activity, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_ShowPushAgreement.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Like getDeviceTokenInfo, this reads only metadata from the params; note that the log line
     * here omits the parameter string.
     */
    public void unregisterDeviceToken(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal unregisterDeviceToken Start with params : ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    NcPush.unregisterDeviceToken(new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_UnregisterDeviceToken.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * notificationId selects which local notification to cancel; it is the same integer the two
     * register methods take, and it is passed along with the activity.
     */
    public void unregisterLocalNotification(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal unregisterLocalNotification Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    int notificationId = params.getInt("notificationId");
                    NcPush.unregisterLocalNotification(activity, notificationId, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_UnregisterLocalNotification.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Mirrors registerDeviceToken: options become a String-to-Object map, or null when params
     * report them as null, and the update result returns under callbackId.
     */
    public void updateDeviceTokenOptions(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcPushUnreal updateDeviceTokenOptions Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    Map<String, Object> options = null;
                    if (!params.isNull("options")) {
                        options = JsonUtils.toMap(params.getJSONObject("options"));
                    }
                    NcPush.updateDeviceTokenOptions(options, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcPush_UpdateDeviceTokenOptions.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

}
