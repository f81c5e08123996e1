/*
 * Offers device-level calls to the app. Most of them tag a MetaData with their API and NcDomain,
 * wrap the callback for logging and validate before doing any work. The synchronous getters return
 * their value and close the API log with ApiLogManager.end; they return null or false when
 * Validate refuses. Contacts are read from the contacts provider on the calling thread and the
 * advertising ID on a new thread. The photo and share flows start an NcActivity that hosts a
 * fragment and get its outcome through a callback registered with InternalCallbackHelper.
 */
package com.sybenex.android.mop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ContentSharingFragment;
import com.sybenex.android.mop.internal.DeviceResourceFragment;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 기기 관련 API: 광고 ID, 기기 정보, 연락처, 사진, 공유, 앱 설정 화면.
 */
public class NcUtil {
    private static final String TAG = NcUtil.class.getSimpleName();

    public static void getAdvertisingId(Context context, NcCallback callback) {
        getAdvertisingId(context, callback, null);
    }

    public static void getAdvertisingId(Context context, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAdvertisingId", NcDomain.NcUtil_GetAdvertisingId);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid()) {
            return;
        }
        // The callback is not answered before this method returns; it completes later from the
        // worker thread.
        getAdvertisingIdInternal(context, callback);
    }

    /**
     * 광고 ID 를 작업 스레드에서 조회하고 그 스레드에서 {adid, is_limit_ad_tracking_enabled} 를 전달한다.
     * 조회하지 못하면 GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.
     */
    static void getAdvertisingIdInternal(final Context context, final NcCallback callback) {
        // The lookup blocks on Google Play services and must not run on the main thread, so it
        // gets its own named thread. The callback therefore runs on that thread, and callers that
        // update the UI must switch threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NcResult result;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    NcJSONObject data = new NcJSONObject();
                    data.put("adid", info.getId());
                    data.put("is_limit_ad_tracking_enabled", info.isLimitAdTrackingEnabled());
                    result = NcResultBuilder.buildSuccess(data);
                } catch (Exception e) {
                    LogUtils.e(TAG, "getAdvertisingId", e);
                    result = NcResultBuilder.buildError(NcDomain.NcUtil_GetAdvertisingId.getCode(),
                            NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE, e.toString());
                }
                // Exactly one result is delivered per call, because both branches assign result
                // before this line.
                callback.onCompleted(result);
            }
        }, "NcUtil-adid").start();
    }

    public static String getDeviceModelName(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeviceModelName", NcDomain.NcUtil_GetDeviceModelName);
        // When Validate rejects the call, null is returned and ApiLogManager.end is not called; on
        // success the logged value is the same Build.MODEL string that is returned.
        if (!new Validate(metaData, false).isValid()) {
            return null;
        }
        String model = Build.MODEL;
        ApiLogManager.get().end(model, metaData);
        return model;
    }

    public static String getTimeZoneOffset() {
        return getTimeZoneOffset(null);
    }

    public static String getTimeZoneOffset(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getTimeZoneOffset", NcDomain.NcUtil_GetTimeZoneOffset);
        if (!new Validate(metaData, false).isValid()) {
            return null;
        }
        String offset = getTimeZoneOffsetInternal();
        ApiLogManager.get().end(offset, metaData);
        return offset;
    }

    /**
     * 지금의 UTC 오프셋, 예: "+09:00", "-03:30".
     */
    private static String getTimeZoneOffsetInternal() {
        // getOffset is given the current instant, so any daylight saving now in effect is
        // included; milliseconds are cut to whole minutes, so 32,400,000 ms gives 540 minutes.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // Sign and magnitude are formatted separately so negative offsets come out right: -210
        // minutes gives "-", 3 hours and 30 minutes, which is "-03:30". Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static String getUniqueId(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getUniqueId", NcDomain.NcUtil_GetUniqueId);
        if (!new Validate(metaData).isValid()) {
            return null;
        }
        String uniqueId = getUniqueIdInternal();
        ApiLogManager.get().end(uniqueId, metaData);
        return uniqueId;
    }

    /**
     * 앱 서명과 기기 사용자별로 정해지는 ANDROID_ID. 없으면 "".
     */
    static String getUniqueIdInternal() {
        String id = Settings.Secure.getString(NcPlatformSdk.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the value is absent; mapping that to ""
        // means the success path never returns or logs null.
        return id == null ? "" : id;
    }

    /**
     * 에뮬레이터의 빌드 정보가 보이면 true. 찾은 이름(하드웨어 이름)은 MAP 로그에 쓰도록 저장한다.
     */
    public static boolean checkAndroidEmulator(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkAndroidEmulator", NcDomain.NcUtil_CheckAndroidEmulator);
        if (!new Validate(metaData).isValid()) {
            return false;
        }
        // Each check is a prefix or substring test on a Build field, and a single match is enough.
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
        // The name is written on every call, before the result is logged: the hardware name when
        // an emulator is seen, an empty name otherwise.
        NcPreference.putAndroidEmulatorName(emulator ? Build.HARDWARE : "");
        ApiLogManager.get().end(emulator, metaData);
        return emulator;
    }

    public static void getAllDeviceContacts(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAllDeviceContacts", NcDomain.NcUtil_GetAllDeviceContacts);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }
        // The query runs on the calling thread and the callback is answered before this returns;
        // offset 0 with count Integer.MAX_VALUE returns every row.
        callback.onCompleted(readContacts(activity, 0, Integer.MAX_VALUE, metaData));
    }

    /**
     * pageIndex 는 1 부터 센다.
     */
    public static void getDeviceContacts(Activity activity, int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeviceContacts", NcDomain.NcUtil_GetDeviceContacts);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("pageIndex=%d, pageSize=%d", pageIndex, pageSize);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        validate.addValidator(new RangeValidator("pageSize", pageSize).setMin(1));
        if (!validate.isValid()) {
            return;
        }
        // Pages are 1-based: pageIndex 3 with pageSize 20 gives offset 40, which is rows 40 to 59.
        // The product is computed as a long so that large pages do not overflow int.
        callback.onCompleted(readContacts(activity, (long) (pageIndex - 1) * pageSize, pageSize, metaData));
    }

    /**
     * 이름 순의 전화번호 목록 {contacts: [{name, phone_number}], total_count}. READ_CONTACTS 가 없으면 RESOURCE_DENY.
     */
    private static NcResult readContacts(Context context, long offset, int count, MetaData metaData) {
        // The permission is only checked, never requested, so the caller must already hold
        // READ_CONTACTS.
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.RESOURCE_DENY, "READ_CONTACTS is not granted");
        }
        JSONArray contacts = new JSONArray();
        int total = 0;
        // The query returns one row per phone number, so a contact with two numbers appears twice
        // and total_count counts numbers, not people.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            if (cursor != null) {
                // total is the full row count whatever page is asked for, which lets callers work
                // out the number of pages.
                total = cursor.getCount();
                // The offset is capped to int for moveToPosition. An offset at or past the end
                // makes it return false, which gives an empty contacts list with total_count still
                // set.
                if (cursor.moveToPosition((int) Math.min(offset, Integer.MAX_VALUE))) {
                    // The do-while adds the row at the current position first, then stops once
                    // count rows are collected or the cursor runs out. With pageSize 20 and 45
                    // rows, page 3 gets rows 40 to 44.
                    do {
                        contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone_number", cursor.getString(1)));
                    } while (contacts.length() < count && cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failure while querying or building the JSON discards any rows already read and
            // reports UNKNOWN.
            return NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN, e.toString());
        }
        NcJSONObject data = new NcJSONObject();
        data.put("contacts", contacts);
        data.put("total_count", total);
        return NcResultBuilder.buildSuccess(data);
    }

    /**
     * 카메라(type 1000) 또는 갤러리(1001)의 사진을 Base64 로 {image} 에 전달한다.
     * options: image_size(int), image_format("png" | "jpeg").
     */
    public static void getDeviceResource(Activity activity, int type, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeviceResource", NcDomain.NcUtil_GetDeviceResource);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callbackRef, metaData);
        validate.setLog("type=%d, options=%s", type, options);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new RangeValidator("type", type)
                .setMin(DeviceResourceFragment.REQUEST_FROM_CAMERA).setMax(DeviceResourceFragment.REQUEST_FROM_GALLERY));
        if (!validate.isValid()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(DeviceResourceFragment.TYPE, type);
        // image_size is used only when it is a Number, and intValue truncates it, so 512.9 becomes
        // 512; a value of any other type is not passed on.
        if (options != null && options.get("image_size") instanceof Number) {
            bundle.putInt(DeviceResourceFragment.IMAGE_SIZE, ((Number) options.get("image_size")).intValue());
        }
        // image_format is copied only when it is a String; its value is not checked against "png"
        // or "jpeg" here.
        if (options != null && options.get("image_format") instanceof String) {
            bundle.putString(DeviceResourceFragment.IMAGE_FORMAT, (String) options.get("image_format"));
        }
        // The result receiver is registered before the activity is launched, so it is already in
        // place for whatever the fragment reports; the photo arrives under the key "image".
        registerResultCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, "image", callbackRef, metaData);
        Utils.startNcActivity(activity, DeviceResourceFragment.class, bundle);
    }

    /**
     * (true, value) 는 성공 {key: value}, (false, code, message) 는 에러로 callback 에 전달한다.
     */
    private static void registerResultCallback(InternalCallbackHelper.CallbackId id, final String key,
                                               final NcCallback callback, final MetaData metaData) {
        InternalCallbackHelper.registerCallback(id, new InternalCallback() {
            @Override
            public Object callback(Object... data) {
                // Only a Boolean TRUE first element counts as success; null or any other value
                // takes the error branch.
                if (Boolean.TRUE.equals(data[0])) {
                    NcJSONObject result = new NcJSONObject();
                    // A success with no second element puts null under the key.
                    result.put(key, data.length > 1 ? data[1] : null);
                    callback.onCompleted(NcResultBuilder.buildSuccess(result));
                } else {
                    // A missing code or message falls back to UNKNOWN's code and a null message,
                    // so (false) alone becomes an UNKNOWN error.
                    int code = data.length > 1 ? (Integer) data[1] : NcError.Error.UNKNOWN.getErrorCode();
                    String message = data.length > 2 ? String.valueOf(data[2]) : null;
                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), code, message));
                }
                return null;
            }
        });
    }

    /**
     * 앱의 설정 화면을 연다. menu 가 "notification" 이면 알림 설정 화면.
     */
    public static void openAppSettings(Activity activity, String menu, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "openAppSettings", NcDomain.NcUtil_OpenAppSettings);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("menu=%s", menu);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }
        Intent intent;
        // equalsIgnoreCase also accepts "Notification" or "NOTIFICATION"; a null menu or any other
        // text opens the app details screen.
        if ("notification".equalsIgnoreCase(menu)) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
            // Success is reported as soon as the settings screen is launched, not when the user
            // comes back from it.
            callback.onCompleted(NcResultBuilder.buildSuccess());
        } catch (Exception e) {
            // A launch failure, such as no activity handling the intent, is reported as UNKNOWN
            // with the exception text.
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN, e.toString()));
        }
    }

    /**
     * Base64 이미지를 캐시 파일로 저장한 뒤 공유 창을 띄운다. 공유가 끝나면 성공, 닫으면 USER_CANCELED.
     */
    public static void shareImage(Activity activity, String base64EncodedImageData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "shareImage", NcDomain.NcUtil_ShareImage);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callbackRef, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("base64EncodedImageData", base64EncodedImageData));
        if (!validate.isValid()) {
            return;
        }
        // The decoded bytes are written as they are, whatever the image format, under a fixed name
        // in the app's cache directory.
        File file = new File(activity.getCacheDir(), "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Base64.decode throws IllegalArgumentException on bad input. That and any write
            // failure both come back as INVALID_PARAMETER, and sharing is not started.
            out.write(Base64.decode(base64EncodedImageData, Base64.DEFAULT));
        } catch (Exception e) {
            callbackRef.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER, e.toString()));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ContentSharingFragment.BUNDLE_KEY_TYPE, ContentSharingFragment.BUNDLE_VALUE_TYPE_IMAGE);
        // The file is exposed through a FileProvider whose authority is the package name plus
        // ".ncmop_image"; the app must declare that provider with a path that covers the cache
        // directory.
        bundle.putString(ContentSharingFragment.BUNDLE_KEY_IMAGE_PATH,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".ncmop_image", file).toString());
        startSharing(activity, bundle, callbackRef, metaData);
    }

    public static void shareLink(Activity activity, String message, String url, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "shareLink", NcDomain.NcUtil_ShareLink);
        final NcCallback callbackRef = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callbackRef, metaData);
        validate.setLog("message=%s, url=%s", message, url);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("url", url));
        if (!validate.isValid()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ContentSharingFragment.BUNDLE_KEY_TYPE, ContentSharingFragment.BUNDLE_VALUE_TYPE_LINK);
        // A null or empty message is sent as "", while url must be non-empty.
        bundle.putString(ContentSharingFragment.BUNDLE_KEY_MESSAGE, TextUtils.isEmpty(message) ? "" : message);
        bundle.putString(ContentSharingFragment.BUNDLE_KEY_LINK_URL, url);
        startSharing(activity, bundle, callbackRef, metaData);
    }

    private static void startSharing(Activity activity, Bundle bundle, NcCallback callback, MetaData metaData) {
        // Both share calls report through the SHARE_CONTENT id under the key "shared", and, as in
        // getDeviceResource, registration comes before the launch.
        registerResultCallback(InternalCallbackHelper.CallbackId.SHARE_CONTENT, "shared", callback, metaData);
        Utils.startNcActivity(activity, ContentSharingFragment.class, bundle);
    }
}
