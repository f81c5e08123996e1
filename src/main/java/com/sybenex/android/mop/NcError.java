/*
 * Defines the SDK's own error codes as an enum with reverse lookup, and adds static helpers. The
 * helpers classify server and HTTP codes, build the error JSON object used on the HTTP layer, and
 * format codes for display. Every helper works on plain int codes, so server codes and SDK codes
 * go through the same paths. A status of 0 is the shared convention for "no HTTP status".
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * SDK 가 직접 만드는 에러 코드 목록과 에러 관련 도우미.
 * 서버가 보내는 에러 코드(3002, 3018, 3325 …)는 그대로 전달되므로, SDK 코드는 그와 겹치지 않게
 * 1 ~ 42 의 연결 오류 코드와 9xx 대역을 쓴다.
 */
public final class NcError {

    private NcError() {
    }

    /**
     * Each code is unique, so getError's first match is the only match.
     */
    public enum Error {
        USER_CANCELED(1),
        NETWORK_ERROR(7),
        NETWORK_NO_CONNECTION(26),
        NETWORK_TIMEOUT(42),

        INVALID_PARAMETER(901),
        INVALID_JSON_DATA(902),
        INVALID_RESPONSE_DATA(903),
        INVALID_SESSION(904),
        NOT_INITIALIZED(905),
        NOT_SET_SERVER_URL(906),
        NO_DATA(907),
        DUPLICATED_KEY(908),
        TOO_BUSY(909),
        DISABLE_LOG(910),
        SCV_FORCIBLY_DISABLED(911),
        CRYPTO_KEY_NOT_FOUND(912),
        DECRYPTION_FAIL(913),

        PAGE_NOT_FOUND(920),
        SERVICE_UNAVAILABLE(921),
        CIRCUIT_BREAKING(922),
        GATEWAY_TIMEOUT(923),
        UNHANDLED_HTTP_STATUS_CODE(924),
        BROWSER_NOT_FOUND(925),

        NOT_SUPPORTED_LOGIN_TYPE(930),
        NOT_IMPLEMENTATION_LOGIN_STEP(931),
        SESSION_NOT_CREATED(932),
        STEPUP_FAILED(933),
        MOVE_ACCOUNT_INVALID_SESSION(934),
        GAME_ACCOUNT_ID_NOT_FOUND(935),
        GAME_ACCOUNT_ID_ARE_THE_SAME(936),
        INVALID_MERGE_STATUS(937),
        UNMERGEABLE_ACCOUNT(938),
        GOOGLE_PLAY_SERVICES_NOT_AVAILABLE(939),

        PROFILE_IMAGE_CREATE_IMAGE_ERROR(940),
        CAMERA_NOT_AVAILABLE(941),
        RESOURCE_DENY(942),
        COUPON_NFC_READER_NOT_AVAILABLE(943),
        COUPON_NFC_READER_UNSUPPORTED_FORMAT(944),
        COUPON_NFC_READER_MAX_WAITING_TIME_EXCEEDED(945),
        INVALID_PG_ID(946),

        INQUIRY_UNKNOWN(950),
        INQUIRY_INVALID_TOKEN(951),
        INQUIRY_EXPIRED_TOKEN(952),
        INQUIRY_FILESERVER_ERROR(953),
        INQUIRY_EXCEED_MAX_UPLOAD(954),
        INQUIRY_INVALID_REQUEST(955),
        INQUIRY_INVALID_CHANNEL(956),

        UNKNOWN(999);

        private final int errorCode;

        Error(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * 코드에 해당하는 Error. 목록에 없는 코드(서버 코드 포함)는 UNKNOWN 이며, null 은 반환하지 않는다.
         */
        public static Error getError(int errorCode) {
            // A linear search over values(): getError(905) gives NOT_INITIALIZED and
            // getError(3002) gives UNKNOWN. getError(999) also gives UNKNOWN, so the result alone
            // cannot tell an unlisted code from 999.
            for (Error error : values()) {
                if (error.errorCode == errorCode) {
                    return error;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * MAP 로그 서버 에러(text 의 code) 중 저장 파일을 지우거나 에러 횟수를 올릴 코드: 잘못된 형식, 너무 큰 요청.
     */
    public static class NP {
        /**
         * Wrapped as unmodifiable, so add or remove on it throws UnsupportedOperationException.
         */
        public static final Collection<Integer> NCLOGGER_MAP_LOG_ERROR_LIST =
                Collections.unmodifiableList(Arrays.asList(400, 413));
    }

    /**
     * 세션을 더 쓸 수 없는 서버 에러인지 (3018, 3100 ~ 3102) 또는 SDK 의 INVALID_SESSION 인지.
     */
    public static boolean isInvalidSession(int serverError) {
        // Worked cases: 3101 and 904 give true, while 3103 and 3002 give false.
        return serverError == 3018 || serverError == 3100 || serverError == 3101 || serverError == 3102
                || serverError == Error.INVALID_SESSION.errorCode;
    }

    public static boolean isHttpStatusError(int httpStatus) {
        // Any status of 400 or above counts, with no upper bound: 404 and 503 give true, and 304
        // gives false.
        return httpStatus >= 400;
    }

    public static NcJSONObject buildErrorJsonObject(Error error, String message) {
        // Uses http_status 0, which getDisplayError treats as no status.
        return buildErrorJsonObject(error, 0, message);
    }

    /**
     * HTTP 계층의 에러 객체 {error, text, http_status}. NcJSONObject.buildNpError 가 이 키를 읽는다.
     */
    public static NcJSONObject buildErrorJsonObject(Error error, int httpStatus, String message) {
        NcJSONObject json = new NcJSONObject();
        // Stores the numeric code rather than the enum name, so readers get an int that compares
        // directly with server codes.
        json.put("error", error.errorCode);
        json.put("text", message);
        json.put("http_status", httpStatus);
        return json;
    }

    /**
     * 화면에 보일 에러 표기, 예: "(3002)".
     */
    public static String getDisplayError(int error) {
        return "(" + error + ")";
    }

    /**
     * HTTP 상태가 있으면 함께 표기한다, 예: "(3002-500)".
     */
    public static String getDisplayError(int error, int httpStatus) {
        // Only 0 is treated as no status: (905, 0) gives "(905)", while a negative status is still
        // appended, so (905, -1) gives "(905--1)".
        return httpStatus == 0 ? getDisplayError(error) : "(" + error + "-" + httpStatus + ")";
    }
}
