package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;

/**
 * SDK 2차인증 API 클래스.
 *
 * @brief Secondary Auth
 */
public class NcSecondaryAuth {
    /**
     * TAG is the simple class name and is used as the class tag for every setApiInfo call here.
     */
    private static final String TAG = NcSecondaryAuth.class.getSimpleName();

    /**
     * 인증 세션 토큰을 통해 기기를 인증합니다.
     *
     * @param authSession 인증 세션 값
     * @param callback 성공, 실패 시 받을 callback 입니다.
     */
    public static void authenticateDevice(String authSession, NcCallback callback) {
        // Each short overload forwards with a null meta, and the meta-taking overload builds the
        // MetaData itself.
        authenticateDevice(authSession, callback, null);
    }

    /**
     * OTP 인증을 완료하고 토큰을 받습니다.
     *
     * @param response server auth session 의 유니크 문자열
     * @param callback 성공, 실패 시 받을 callback 입니다.
     */
    public static void finishSecondaryAuthAuthentication(String response, NcCallback callback) {
        finishSecondaryAuthAuthentication(response, callback, null);
    }

    /**
     * 기기에 저장된 키를 이용하여 서명값을 생성합니다.
     *
     * @param signDataId 서명 ID (200000 ~ 200001)
     * @param authCipherKey nonce 값
     * @param callback  성공, 실패 시 받을 callback 입니다.
     */
    public static void generateSignature(int signDataId, String authCipherKey, NcCallback callback) {
        generateSignature(signDataId, authCipherKey, callback, null);
    }

    /**
     * 기기 ID를 가져옵니다.
     */
    public static String getDeviceId() {
        return getDeviceId(null);
    }

    /**
     * 등록된 인증 디바이스 리스트를 가져옵니다.
     *
     * @param callback Callback for this async call
     */
    public static void getDevices(NcCallback callback) {
        getDevices(callback, null);
    }

    /**
     * 토큰을 이용하여 기기를 등록합니다.
     *
     * @param tokenId 2차 인증 등록을 위해 발급된 토큰
     * @param deviceAlias 등록 요청하는 기기의 별명
     * @param callback 성공, 실패 시 받을 callback 입니다.
     *
     * @brief Register device
     */
    public static void registerDevice(String tokenId, String deviceAlias, NcCallback callback) {
        registerDevice(tokenId, deviceAlias, callback, null);
    }

    /**
     * nonce 값을 세팅합니다.
     *
     * @param nonce nonce 값
     */
    public static void setAuthNonce(String nonce) {
        setAuthNonce(nonce, null);
    }

    /**
     * 2차 인증 처리를 시작합니다.
     *
     * @param targetAppId 대상 앱 ID
     * @param callback 성공, 실패 시 받을 callback 입니다.
     */
    public static void startSecondaryAuthAuthentication(String targetAppId, NcCallback callback) {
        startSecondaryAuthAuthentication(targetAppId, callback, null);
    }

    /**
     * 등록된 기기들의 등록을 해제합니다.
     *
     * @param deviceIdentities 해제할 기기 ID 목록
     * @param callback 성공, 실패 시 받을 callback 입니다.
     */
    public static void unregisterDevice(List<String> deviceIdentities, NcCallback callback) {
        unregisterDevice(deviceIdentities, callback, null);
    }

    /**
     * 등록된 기기의 별명을 변경합니다.
     *
     * @param deviceId 기기 ID
     * @param deviceAlias 새 별명
     * @param callback 성공, 실패 시 받을 callback 입니다.
     */
    public static void updateDeviceAlias(String deviceId, String deviceAlias, NcCallback callback) {
        updateDeviceAlias(deviceId, deviceAlias, callback, null);
    }

    /**
     * 인증 세션 토큰을 통해 기기를 인증합니다.
     *
     * @param authSession 인증 세션 값
     * @param callback 성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void authenticateDevice(String authSession, NcCallback callback, MetaData meta) {
        // Short overloads pass null here, so meta must go through MetaData.get before wrap and
        // Validate read it.
        meta = MetaData.get(meta).setApiInfo(TAG, "authenticateDevice",
                NcDomain.NcSecondaryAuth_AuthenticateDevice);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Only null is rejected, so an empty session string passes.
        validate.addValidator(new NotNullValidator("session", authSession));

        if (!validate.isValid()) {
            return;
        }

        // valueOf needs the domain string to be exactly an NcDomain constant name, otherwise it
        // throws IllegalArgumentException.
        NcDomain domainEnum = NcDomain.valueOf(meta.getApiDomain());
        // In this class only authenticateDevice checks the busy state. When it returns true, the
        // call stops after validation.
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
     * OTP 인증을 완료하고 토큰을 받습니다.
     *
     * @param response server auth session 의 유니크 문자열
     * @param callback 성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void finishSecondaryAuthAuthentication(String response, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "finishSecondaryAuthAuthentication",
                NcDomain.NcSecondaryAuth_FinishSecondaryAuthAuthentication);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // The response is checked under the name "session", the same name authenticateDevice uses.
        validate.addValidator(new NotNullValidator("session", response));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 기기에 저장된 키를 이용하여 서명값을 생성합니다.
     *
     * @param signDataId 서명 ID (200000 ~ 200001)
     * @param authCipherKey nonce 값
     * @param callback  성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void generateSignature(int signDataId, String authCipherKey, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "generateSignature",
                NcDomain.NcSecondaryAuth_GenerateSignature);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Only 200000 and 200001 pass, matching the documented range. For example, 199999 and
        // 200002 are rejected.
        validate.addValidator(new RangeValidator("signatureId", signDataId)
                .setMin(200000)
                .setMax(200001));
        // The nonce is validated under the name "nonceKey". Only null is rejected.
        validate.addValidator(new NotNullValidator("nonceKey", authCipherKey));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 기기 ID를 가져옵니다.
     *
     * @param meta 공통 정보
     */
    public static String getDeviceId(MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getDeviceId",
                NcDomain.NcSecondaryAuth_GetDeviceId);

        // This is synchronous with no callback, so a failed check shows up only as a null return.
        Validate validate = new Validate(meta);
        if (!validate.isValid()) {
            return null;
        }

        return null;
    }

    /**
     * 등록된 인증 디바이스 리스트를 가져옵니다.
     *
     * @param callback Callback for this async call
     * @param meta 공통 정보
     */
    public static void getDevices(NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getDevices",
                NcDomain.NcSecondaryAuth_GetDevices);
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
     * 토큰을 이용하여 기기를 등록합니다.
     *
     * @param tokenId 2차 인증 등록을 위해 발급된 토큰
     * @param deviceAlias 등록 요청하는 기기의 별명
     * @param callback 성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     *
     * @brief Register device
     */
    public static void registerDevice(String tokenId, String deviceAlias, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "registerDevice",
                NcDomain.NcSecondaryAuth_RegisterDevice);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Both values are only null-checked, so empty strings pass.
        validate.addValidator(new NotNullValidator("tokenId", tokenId));
        validate.addValidator(new NotNullValidator("deviceAlias", deviceAlias));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * nonce 값을 세팅합니다.
     *
     * @param nonce nonce 값
     * @param meta 공통 정보
     */
    public static void setAuthNonce(String nonce, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "setAuthNonce",
                NcDomain.NcSecondaryAuth_SetAuthNonce);
        Validate validate = new Validate(meta);
        // The nonce is logged as nonceKey. It is not validated, so null passes.
        validate.setLog("nonceKey=%s", nonce);

        if (!validate.isValid()) {
            return;
        }

        // There is no callback to close the API log, so it is ended here directly.
        ApiLogManager.get().end(meta);
    }

    /**
     * 2차 인증 처리를 시작합니다.
     *
     * @param targetAppId 대상 앱 ID
     * @param callback 성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void startSecondaryAuthAuthentication(String targetAppId, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "startSecondaryAuthAuthentication",
                NcDomain.NcSecondaryAuth_StartSecondaryAuthAuthentication);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("targetAppId", targetAppId));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 등록된 기기들의 등록을 해제합니다.
     *
     * @param deviceIdentities 해제할 기기 ID 목록
     * @param callback 성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void unregisterDevice(List<String> deviceIdentities, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "unregisterDevice",
                NcDomain.NcSecondaryAuth_UnregisterDevice);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Only the list reference is checked, so an empty list or a list with null entries passes.
        validate.addValidator(new NotNullValidator("deviceIds", deviceIdentities));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }

    /**
     * 등록된 기기의 별명을 변경합니다.
     *
     * @param deviceId 기기 ID
     * @param deviceAlias 새 별명
     * @param callback 성공, 실패 시 받을 callback 입니다.
     * @param meta 공통 정보
     */
    public static void updateDeviceAlias(String deviceId, String deviceAlias, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "updateDeviceAlias",
                NcDomain.NcSecondaryAuth_UpdateDeviceAlias);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);

        Validate validate = new Validate(wrappedCallback, meta);
        // Both values are only null-checked, so an empty alias passes.
        validate.addValidator(new NotNullValidator("deviceId", deviceId));
        validate.addValidator(new NotNullValidator("deviceAlias", deviceAlias));

        if (!validate.isValid()) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                    NcError.Error.UNKNOWN));
        }
    }
}
