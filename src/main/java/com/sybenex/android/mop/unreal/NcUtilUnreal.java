/*
 * Forwards device utility requests from native code to NcUtil in two styles. Callback methods move
 * to the Activity's UI thread, parse the JSON params with SdkParams, read call-specific fields and
 * call NcUtil. They return its result JSON, or an INVALID_PARAMETER error with the method's
 * NcDomain code, through nativeCallback keyed by callbackId. Synchronous getters parse on the
 * calling thread and return a value directly, falling back to false or "".
 * getAdvertisingId_Internal is the one blocking call: it waits for an asynchronous NcUtil answer
 * and caches it in a static field shared by every instance.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcUtil;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

public class NcUtilUnreal {

    private static final String TAG = "NcUtilUnreal";


    public NcUtilUnreal() {
    }

    /**
     * Runs on the caller's thread. A JSONException while parsing yields false, which the caller
     * can't tell apart from a false answer given by NcUtil.
     */
    public boolean checkAndroidEmulator(final Activity activity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcUtilUnreal checkAndroidEmulator Start : Params : "
                + jsonParamsString);

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            return NcUtil.checkAndroidEmulator(sdkParams.getMetaData());
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return false;
        }
    }

    public void getAdvertisingId(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUtilUnreal getAdvertisingId Start with params : "
                + jsonParamsString);
        // A params string that fails to parse is logged and answered with an INVALID_PARAMETER
        // error for callbackId.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // The Activity, the callback and the parsed metadata all go to NcUtil, and the
                    // result is forwarded to native code unchanged as JSON.
                    NcUtil.getAdvertisingId(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_GetAdvertisingId.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Holds the advertising id once it is known: null means not yet fetched, and "" means the
     * lookup failed or was interrupted. It is static and volatile so that a value written by the
     * NcUtil callback, possibly on another thread, is seen by the polling loop and by later calls
     * on any instance.
     */
    private static volatile String mAdid = null;

    // Blocks until the advertising id callback has stored a value ("" on failure).
    public String getAdvertisingId_Internal(final Activity activity) {

        LogUtils.d("DEBUG", "NcUtilUnreal getAdvertisingId_Internal Start");

        // Only a call that finds the cache still null asks NcUtil; later calls return the cached
        // value, even "", without asking again.
        if (mAdid == null) {

            // This call passes no metadata, unlike getAdvertisingId above, and its result is kept
            // in mAdid rather than sent to native code.
            NcUtil.getAdvertisingId(activity, new NcCallback() {

                @Override
                public void onCompleted(NcResult result) {

                    // A failed result, or data without an adid key, stores "" so the waiting loop
                    // below ends instead of polling on.
                    if(!result.isSucceed() || !result.getData().has("adid")) {
                        mAdid = "";
                        return;
                    }

                    try {
                        // For example, data {"adid":"abc"} stores "abc". If getString throws, ""
                        // is stored for the same reason as above.
                        mAdid = result.getData().getString("adid");
                    } catch (JSONException e) {
                        LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                        mAdid = "";
                    }
                }
            });

            // Polls every 100 ms while the caller's thread stays blocked; unless the thread is
            // interrupted, the loop ends only once the callback has written a value.
            while (mAdid == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt stores "", which ends the loop and is then cached like a failed
                    // lookup.
                    mAdid = "";
                }
            }
        }
        return mAdid;
    }

    public void getAllDeviceContacts(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal getAllDeviceContacts Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    NcUtil.getAllDeviceContacts(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_GetAllDeviceContacts.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void getDeviceContacts(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal getDeviceContacts Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // pageIndex and pageSize are read as ints and passed on with no range check
                    // here; a JSONException while reading either sends the GetDeviceContacts
                    // error.
                    final int pageIndex = sdkParams.getInt("pageIndex");
                    final int pageSize = sdkParams.getInt("pageSize");

                    NcUtil.getDeviceContacts(activity, pageIndex, pageSize, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_GetDeviceContacts.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Synchronous like checkAndroidEmulator: both a null model name and unreadable params come
     * back as "".
     */
    public String getDeviceModelName(final Activity activity, final String jsonParamsString) {

        LogUtils.d("DEBUG", "NcUtilUnreal getDeviceModelName Start : Params : "
                + jsonParamsString);

        String retValue = "";
        String modelName = null;

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            modelName = NcUtil.getDeviceModelName(sdkParams.getMetaData());

            retValue = (modelName != null) ? modelName : "";

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return retValue;
    }

    public void getDeviceResource(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUserUnreal getDeviceResource Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // type is read as an int and options as a map, both before NcUtil is called,
                    // so a failure on either skips the request.
                    final int type = sdkParams.getInt("type");
                    final Map<String, Object> options = sdkParams.getObjectMap("options");

                    NcUtil.getDeviceResource(activity, type, options, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_GetDeviceResource.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Returns the offset string from NcUtil as given, or "" when it is null or the params can't be
     * parsed.
     */
    public String getTimeZoneOffset(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUtilUnreal getTimeZoneOffset Start : Params : "
                + jsonParamsString);

        String retValue = "";
        String timeZoneOffset = null;

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            timeZoneOffset = NcUtil.getTimeZoneOffset(sdkParams.getMetaData());

            retValue = (timeZoneOffset != null) ? timeZoneOffset : "";

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return retValue;
    }

    /**
     * Returns NcUtil's unique id, or "" when it is null or parsing throws, so "" never means a
     * real id was found.
     */
    public String getUniqueId(final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUtilUnreal getUniqueId Start : Params : "
                + jsonParamsString);

        String retValue = "";
        String uniqueId = null;

        try {
            SdkParams sdkParams = new SdkParams(jsonParamsString);

            uniqueId = NcUtil.getUniqueId(sdkParams.getMetaData());

            retValue = (uniqueId != null) ? uniqueId : "";

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return retValue;
    }

    public void openAppSettings(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUtilUnreal openAppSettings Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // menu is read from the params and passed straight to NcUtil along with the
                    // Activity.
                    final String menu = sdkParams.getString("menu");
                    NcUtil.openAppSettings(activity, menu, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_OpenAppSettings.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void shareImage(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUtilUnreal shareImage Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // The image travels inside the JSON params as the base64EncodedImageData
                    // string and is handed to NcUtil without being decoded here.
                    final String base64EncodedImageData = sdkParams.getString("base64EncodedImageData");
                    NcUtil.shareImage(activity, base64EncodedImageData, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_ShareImage.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void shareLink(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcUtilUnreal shareLink Start with params : "
                + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final String message = sdkParams.getString("message");
                    // If reading either message or url throws a JSONException, the share is
                    // skipped and the ShareLink error goes to callbackId.
                    final String url = sdkParams.getString("url");

                    NcUtil.shareLink(activity, message, url, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcUtil_ShareLink.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * JNI entry point implemented natively. It receives every asynchronous reply from this class,
     * while the synchronous getters and getAdvertisingId_Internal return their values directly
     * instead.
     */
    native private static void nativeCallback(String callbackId, String jsonString);
}
