package com.sybenex.android.mop;

import android.content.Context;
import android.os.Bundle;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.ResourceValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * SDK 푸시 API 클래스.
 *
 */
public class NcPush {
    /**
     * TAG is the simple class name and is passed as the class tag to every setApiInfo call and log
     * line in this class.
     */
    private final static String TAG = NcPush.class.getSimpleName();

    /**
     * 토픽을 추가/삭제합니다.
     *
     * @param options 토픽 옵션
     * @param callback 호출 결과 콜백
     */
    public static void assignDeviceTopics(Map<String, String> options, NcCallback callback) {
        // Every short overload forwards with a null meta, and the meta-taking overload builds the
        // MetaData itself.
        assignDeviceTopics(options, callback, null);
    }

    /**
     * 등록된 단말의 디바이스 토큰을 조회합니다.
     */
    public static String getDeviceToken() {
        return getDeviceToken(null);
    }

    /**
     * 등록된 단말의 디바이스 토큰 정보를 조회합니다.
     *
     * @param callback 호출 결과 콜백
     */
    public static void getDeviceTokenInfo(NcCallback callback) {
        getDeviceTokenInfo(callback, null);
    }

    /**
     * actionable 버튼을 등록합니다.
     *
     * @param info 등록할 버튼 정보
     * @param callback 호출 결과 콜백
     */
    public static void registerActionableButtons(JSONArray info, NcCallback callback) {
        registerActionableButtons(info, callback, null);
    }

    /**
     * 푸시 수신에 필요한 디바이스 토큰을 등록합니다.
     *
     * @param options 등록할 토큰 데이터 정보들
     * @param callback 호출 결과 콜백
     */
    public static void registerDeviceToken(Map<String, Object> options, NcCallback callback) {
        registerDeviceToken(options, callback, null);
    }
    
	 /**
     * 지정한 Calendar 날짜에 로컬 푸시를 등록합니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param scheduledTime 로컬푸시 시간
     * @param notificationId 알림 ID
     * @param title 제목
     * @param message 메시지
     * @param iconName 아이콘 리소스 이름 (mipmap 또는 drawable)
     * @param options 옵션
     * @param callback 호출 결과 콜백
     */
    public static void registerLocalNotificationWithCalendar(final Context context, final Calendar scheduledTime,
                                                           final int notificationId, final String title, final String message,
                                                           final String iconName, Map<String, String> options, NcCallback callback) {
        registerLocalNotificationWithCalendar(context, scheduledTime, notificationId, title, message, iconName, options, callback, null);
    }

    /**
     * 지정한 시간(초) 만큼 떨어진 시간에 로컬 푸시를 등록합니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param intervalSeconds 몇 초 후에 로컬푸시 할 것인지
     * @param notificationId 알림 ID
     * @param title 제목
     * @param message 메시지
     * @param iconName 아이콘 리소스 이름 (mipmap 또는 drawable)
     * @param options 옵션
     * @param callback 호출 결과 콜백
     */
    public static void registerLocalNotificationWithInterval(Context context, int intervalSeconds,
                                                            int notificationId, String title, String message,
                                                            String iconName, Map<String, String> options, NcCallback callback) {
        registerLocalNotificationWithInterval(context, intervalSeconds, notificationId, title, message, iconName, options, callback, null);
    }

    /**
     * 푸시 페이로드 정보로 푸시 메시지를 화면에 보여줍니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param sdkType 푸시 종류 (1 또는 2)
     * @param payload 푸시 페이로드 (Bundle 이용)
     */
    @Deprecated
    public static boolean showNotification(Context context, int sdkType, Bundle payload) {
        return showNotification(context, sdkType, payload, null);
    }

    /**
     * 푸시 수신 동의 창을 보여줍니다.
     *
     * @param context 창을 보여줄 context
     * @param callback API 호출 결과 callback
     */
    public static void showPushAgreement(Context context, NcCallback callback) {
        showPushAgreement(context, callback, null);

    }

    /**
     * 푸시 수신 기기를 등록 해제합니다.
     *
     * @param callback  성공, 실패 시 받을 callback 입니다.
     */
    public static void unregisterDeviceToken(NcCallback callback) {
        unregisterDeviceToken(callback, null);
    }

    /**
     * 지정한 ID의 로컬 푸시를 해제합니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param notificationId 해제할 로컬푸시 ID
     * @param callback 해제 후 불리는 콜백
     */
    public static void unregisterLocalNotification(Context context, int notificationId, NcCallback callback) {
        unregisterLocalNotification(context, notificationId, callback, null);
    }

    /**
     * 등록된 옵션 정보를 변경합니다.
     *
     * @param options 변경할 옵션들
     * @param callback 호출 결과 콜백
     */
    public static void updateDeviceTokenOptions(Map<String, Object> options, NcCallback callback) {
        updateDeviceTokenOptions(options, callback, null);
    }
    
  /**
     * 토픽을 추가/삭제합니다.
     *
     * @param meta 공통 정보
     * @param options 토픽 옵션
     * @param callback 호출 결과 콜백
     */
    public static void assignDeviceTopics(Map<String, String> options, NcCallback callback, MetaData meta) {
        // Short overloads pass null here, so meta must go through MetaData.get before any use. Its
        // API info is set first because both ApiLogHelper.wrap and Validate take the meta.
        meta = MetaData.get(meta).setApiInfo(TAG, "assignDeviceTopics", NcDomain.NcPush_AssignDeviceTopics);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // No validators are added, so the outcome depends only on the checks Validate makes by
        // itself.
        Validate validate = new Validate(wrappedCallback, meta);
        // Options are only logged. No validator checks them, so a null or empty map gets past this
        // step.
        validate.setLog("options=%s", options);
        if (!validate.isValid()) {
            return;
        }

        // A null callback is allowed. In that case nothing is delivered once validation passes.
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 등록된 단말의 디바이스 토큰을 조회합니다.
     *
     * @param meta 공통 정보
     */
    public static String getDeviceToken(MetaData meta) {
        // This is a synchronous API with no callback, so Validate gets only meta, and a failed
        // check shows up only as a null return.
        meta = MetaData.get(meta).setApiInfo(TAG, "getDeviceToken", NcDomain.NcPush_GetDeviceToken);

        Validate validate = new Validate(meta);
        if (!validate.isValid()) {
            return null;
        }

        // Wrapping null in an Object array makes it a single format argument. A bare null would be
        // taken as the whole varargs array.
        LogUtils.d(TAG, "getDeviceToken{deviceToken=%s}", new Object[]{null});
        // There is no wrapped callback to close the API log, so it is ended here directly.
        ApiLogManager.get().end(null, meta);
        return null;
    }

    /**
     * 등록된 단말의 디바이스 토큰 정보를 조회합니다.
     *
     * @param callback 호출 결과 콜백
     * @param meta 공통 정보
     */
    public static void getDeviceTokenInfo(NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getDeviceTokenInfo", NcDomain.NcPush_GetDeviceTokenInfo);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        // This method takes no arguments to check, so only the checks Validate makes by itself
        // apply.
        Validate validate = new Validate(wrappedCallback, meta);
        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * actionable 버튼을 등록합니다.
     *
     * @param actionableButtons 등록할 버튼 정보
     * @param callback 호출 결과 콜백
     * @param meta 공통 정보
     */
    public static void registerActionableButtons(JSONArray actionableButtons, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerActionableButtons", NcDomain.NcPush_RegisterActionableButtons);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // A null array is logged as a fixed message instead of being passed through the format.
        if (actionableButtons != null) {
            validate.setLog("info=%s", actionableButtons);
        } else {
            validate.setLog("info is null");
        }
        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }


    /**
     * 푸시 수신에 필요한 디바이스 토큰을 등록합니다.
     *
     * @param options 등록할 토큰 데이터 정보들
     * @param callback 호출 결과 콜백
     * @param meta 공통 정보
     */
    public static void registerDeviceToken(Map<String, Object> options, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerDeviceToken", NcDomain.NcPush_RegisterDeviceToken);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Options are only logged and not validated, so a null or empty map passes.
        validate.setLog("options=%s", options);

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }
    
      /**
     * 지정한 Calendar 날짜에 로컬 푸시를 등록합니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param scheduledTime 로컬푸시 시간
     * @param notificationId 알림 ID
     * @param title 제목
     * @param message 메시지
     * @param iconName 아이콘 리소스 이름 (mipmap 또는 drawable)
     * @param options 옵션
     * @param callback 호출 결과 콜백
     * @param meta 공통 정보
     */
    public static void registerLocalNotificationWithCalendar(final Context context, final Calendar scheduledTime,
                                                             final int notificationId, final String title, final String message,
                                                             final String iconName, final Map<String, String> options, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerLocalNotificationWithCalendar",
                NcDomain.NcPush_RegisterLocalNotificationWithCalendar);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // notificationId is only logged. No validator checks it, so zero and negative ids pass.
        validate.setLog("notificationId=%d, options=%s", notificationId, options);
        validate.addValidator(new NotNullValidator("context", context));
        // scheduledTime is only null-checked. A time already in the past is not rejected here.
        validate.addValidator(new NotNullValidator("scheduledTime", scheduledTime));
        // Title and message use NotEmptyValidator, while context and scheduledTime use
        // NotNullValidator.
        validate.addValidator(new NotEmptyValidator("title", title));
        validate.addValidator(new NotEmptyValidator("message", message));
        // iconName must resolve through the given context as either a mipmap or a drawable
        // resource. Both types are added so that either folder is accepted. The lookup needs the
        // context, which is also null-checked above.
        validate.addValidator(new ResourceValidator("iconName", iconName)
                .setContext(context)
                .addResourceType(ResourceValidator.RESOURCE_TYPE.MIPMAP)
                .addResourceType(ResourceValidator.RESOURCE_TYPE.DRAWABLE));
        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }
    /**
     * 지정한 시간(초) 만큼 떨어진 시간에 로컬 푸시를 등록합니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param intervalSeconds 몇 초 후에 로컬푸시 할 것인지
     * @param notificationId 알림 ID
     * @param title 제목
     * @param message 메시지
     * @param iconName 아이콘 리소스 이름 (mipmap 또는 drawable)
     * @param options 옵션
     * @param callback 호출 결과 콜백
     * @param meta 공통 정보
     */
    public static void registerLocalNotificationWithInterval(Context context, int intervalSeconds,
                                                             int notificationId, String title, String message,
                                                             String iconName, Map<String, String> options, NcCallback callback,
                                                             MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerLocalNotificationWithInterval",
                NcDomain.NcPush_RegisterLocalNotificationWithInterval);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // notificationId is logged but never range-checked.
        validate.setLog("notificationId=%d, options=%s", notificationId, options);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("title", title));
        validate.addValidator(new NotEmptyValidator("message", message));
        validate.addValidator(new ResourceValidator("iconName", iconName)
                .setContext(context)
                .addResourceType(ResourceValidator.RESOURCE_TYPE.MIPMAP)
                .addResourceType(ResourceValidator.RESOURCE_TYPE.DRAWABLE));
        // Only a lower bound is set: 0 is accepted, -1 is rejected, and there is no upper limit.
        validate.addValidator(new RangeValidator("intervalSeconds", intervalSeconds).setMin(0));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }


    /**
     * 푸시 페이로드 정보로 푸시 메시지를 화면에 보여줍니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param sdkType 푸시 종류 (1 또는 2)
     * @param payload 푸시 페이로드 (Bundle 이용)
     * @param meta 공통 정보
     */
    @Deprecated
    public static boolean showNotification(Context context, int sdkType, Bundle payload, MetaData meta) {
        // Validate gets meta and false with no callback, so the boolean return is the only result
        // the caller sees.
        meta = MetaData.get(meta).setApiInfo(TAG, "showNotification", NcDomain.NcPush_ShowNotification);

        Validate validate = new Validate(meta, false);

        validate.addValidator(new NotNullValidator("context", context));
        // Only sdkType 1 and 2 pass. For example, 0 or 3 fails the range check.
        validate.addValidator(new RangeValidator("type", sdkType).setMin(1).setMax(2));
        // Only null is rejected, so an empty Bundle passes.
        validate.addValidator(new NotNullValidator("payload", payload));
        if (!validate.isValid()) {
            return false;
        }

        return false;
    }


    /**
     * 푸시 수신 동의 창을 보여줍니다.
     *
     * @param context 창을 보여줄 context
     * @param callback API 호출 결과 callback
     * @param meta 공통 정보
     */
    public static void showPushAgreement(Context context, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showPushAgreement", NcDomain.NcPush_ShowPushAgreement);

        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta,true);

        validate.addValidator(new NotNullValidator("context", context));
        if (!validate.isValid()) {
            return;
        }


        // valueOf needs the domain string to be exactly an NcDomain constant name, otherwise it
        // throws IllegalArgumentException.
        NcDomain domainEnum = NcDomain.valueOf(meta.getApiDomain());
        // When checkApiStatusBusy returns true, the call stops here, after validation and before
        // anything else runs.
        if (Utils.checkApiStatusBusy(domainEnum, wrappedCallback)) {
            return;
        }

        // This runs only after the busy check has passed, with the same domainEnum and
        // wrappedCallback.
        wrappedCallback = Utils.wrapForReleaseApiStatusBusy(domainEnum, wrappedCallback);

        wrappedCallback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                NcError.Error.UNKNOWN));
    }

    /**
     * 푸시 수신 기기를 등록 해제합니다.
     *
     * @param callback  성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void unregisterDeviceToken(NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "unregisterDeviceToken", NcDomain.NcPush_UnregisterDeviceToken);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 지정한 ID의 로컬 푸시를 해제합니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param notificationId 해제할 로컬푸시 ID
     * @param callback 해제 후 불리는 콜백
     * @param meta 공통 정보
     */
    public static void unregisterLocalNotification(Context context, int notificationId, NcCallback callback,
                                                   MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "unregisterLocalNotification",
                NcDomain.NcPush_UnregisterLocalNotification);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // notificationId is only logged. Context is the only argument that is validated.
        validate.setLog("notificationId=%d", notificationId);
        validate.addValidator(new NotNullValidator("context", context));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 등록된 옵션 정보를 변경합니다.
     *
     * @param options 변경할 옵션들
     * @param callback 호출 결과 콜백
     * @param meta 공통 정보
     */
    public static void updateDeviceTokenOptions(Map<String, Object> options, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "updateDeviceTokenOptions", NcDomain.NcPush_UpdateDeviceTokenOptions);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Options are only logged and not validated, so a null or empty map passes.
        validate.setLog("options=%s", options);
        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }
    
   /**
     * 푸시 페이로드 정보로 푸시 메시지를 화면에 보여줍니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param sdkType 푸시 종류 (1 또는 2)
     * @param payload 푸시 페이로드 (Map 이용)
     */
    @Deprecated
    public static boolean showNotification(Context context, int sdkType, Map<String, String> payload) {
        // This is the Map-payload variant. It forwards with a null meta and applies the same
        // checks as the Bundle variant.
        return showNotification(context, sdkType, payload, null);
    }

    /**
     * 푸시 페이로드 정보로 푸시 메시지를 화면에 보여줍니다.
     *
     * @param context context (ApplicationContext 사용 권장)
     * @param sdkType 푸시 종류 (1 또는 2)
     * @param payload 푸시 페이로드 (Map 이용)
     * @param meta 공통 정보
     */
    @Deprecated
    public static boolean showNotification(Context context, int sdkType, Map<String, String> payload, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "showNotification", NcDomain.NcPush_ShowNotification);

        Validate validate = new Validate(meta, false);

        validate.addValidator(new NotNullValidator("context", context));
        // Only sdkType 1 and 2 pass the range check.
        validate.addValidator(new RangeValidator("type", sdkType).setMin(1).setMax(2));
        // Only null is rejected, so an empty map passes.
        validate.addValidator(new NotNullValidator("payload", payload));
        if (!validate.isValid()) {
            return false;
        }

        new HashMap<>(payload);
        return false;
    }

    /**
     * Debug send of a data-message push to a game account (NcPushUnreal.sendRemoteNotification
     * calls it by reflection). Like the rest of this class no push service is behind it, so the
     * message is only logged.
     */
    private void sendPushMessage(String targetGameAccountId, String message, Boolean isAdvertisement, String pushId) {
        LogUtils.d(TAG, "sendPushMessage[target=%s, advertisement=%s, pushId=%s, message=%s]", targetGameAccountId, isAdvertisement, pushId, message);
    }
}
