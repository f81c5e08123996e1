/*
 * Wraps the NC platform SDK for the community SDK: a presence check, the auth token, session
 * verification, the advertising id, the achievements screen and app metadata. Asynchronous calls
 * hand the SDK an NcCallback and turn its NcResult into a plain value for an _InternalCallback or
 * OnSessionRefreshed listener. The synchronous getters turn any exception into null. The class
 * keeps no state; hasNcMobileSdk is the guard, which getAuthNToken checks itself and
 * assertHasNcMobileSdk lets callers use to fail fast before other calls.
 */
package com.sybenex.sdk.community;

import android.app.Activity;
import android.content.Context;

import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcGoogleAchievement;
import com.sybenex.android.mop.NcGoogleAuth;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcUtil;
import com.sybenex.sdk.community.internal._InternalCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class _NcMobileSdkBridge {

    /**
     * Throws an unchecked exception instead of returning a flag, for callers that cannot proceed
     * without the NC SDK.
     */
    public static void assertHasNcMobileSdk() {
        if (!hasNcMobileSdk()) {
            throw new RuntimeException("Required NcPlatformSdk.");
        }
    }

    /**
     * Resolves to the token on success, and to an empty string both when the SDK call fails and
     * when the SDK is absent, so callers test for emptiness rather than null.
     */
    public static void getAuthNToken(String appId, final _InternalCallback<String> callback) {
        if (hasNcMobileSdk()) {
            NcAuth.getAuthnToken(appId, ncResult -> {
                String token = "";
                if (ncResult.isSucceed()) {
                    // optString yields an empty string when the key is missing, so a successful
                    // result without a token also comes out empty.
                    token = ncResult.getData().optString("authn_token");
                }
                callback.onResult(token);
            });
        } else {
            callback.onResult("");
        }
    }

    /**
     * Maps the SDK's verification outcome onto the listener: an error result and an exception
     * thrown synchronously by the call both become onFail.
     */
    public static void verifySession(final OnSessionRefreshed onSessionRefreshed) {
        try {
            NcAuth.verifySession(new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    if (ncResult.hasError())
                        onSessionRefreshed.onFail();
                    else
                        onSessionRefreshed.onSuccess();
                }
            });
        } catch (Exception e) {
            onSessionRefreshed.onFail();
        }
    }

    /**
     * Delivers the advertising id, or null when the SDK reports failure or the result has no
     * "adid" entry; a null callback is allowed and the result is then dropped.
     */
    public static void getAdid(Context context, final _InternalCallback<String> callback) {

        try {
            NcUtil.getAdvertisingId(context, new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {

                    if (ncResult.isSucceed()) {
                        if( callback != null ) {
                            try {
                                // getString throws JSONException when the key is missing, which
                                // the catch below turns into null.
                                callback.onResult(ncResult.getData().getString("adid"));
                            } catch (JSONException e) {
                                callback.onResult(null);
                            }
                        }
                    } else {
                        if( callback != null ) {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Touches a static field instead of calling an SDK method, so no SDK work runs during the
     * check.
     */
    public static boolean hasNcMobileSdk() {
        try {
            // Touching the SDK class fails when the NC mobile SDK is not bundled
            int probe = NcPlatformSdk.a;
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Reads the "session" entry of the current session object; null when the SDK throws or the
     * entry is missing, since getString throws JSONException for a missing key.
     */
    public static String session() {
        try {
            return NcAuth.getCurrentSession().getString("session");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Error outcomes reported by showAchievements; there is no success value.
     */
    public enum GoogleAchievementErrorCode {
        UNABLE_GOOGLE_PLAY_GAME_SERVICE,
        ERROR_ON_CONTENTS
    }

    /**
     * Checks the Google Play Games login state first; when disconnected it logs in and calls
     * itself again, so the state is re-read before showing. The callback gets a value only on
     * failure: UNABLE_GOOGLE_PLAY_GAME_SERVICE for a failed state check, unreadable state or
     * failed login, and ERROR_ON_CONTENTS when showing fails.
     */
    public static void showAchievements(final Activity activity, final _InternalCallback<GoogleAchievementErrorCode> callback) {
        try {
            NcGoogleAuth.getGooglePlayGameLoginState(activity, new NcCallback() {
                @Override
                public void onCompleted(NcResult ncResult) {
                    if (ncResult.isSucceed()) {
                        try {
                            JSONObject jsonObject = ncResult.getData();
                            // getInt throws JSONException when "result" is absent, which is
                            // reported below as an unavailable service.
                            int result = jsonObject.getInt("result");

                            if (result == 0) {
                                // GooglePlayGameService is disconnected.
                                NcGoogleAuth.loginGooglePlayGame(activity, new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult ncResult) {
                                        if (ncResult.isSucceed()) {
                                            showAchievements(activity, callback);
                                        } else {
                                            if( callback != null ) {
                                                callback.onResult(GoogleAchievementErrorCode.UNABLE_GOOGLE_PLAY_GAME_SERVICE);
                                            }
                                        }
                                    }
                                });
                            } else {
                                NcGoogleAchievement.showAchievements(activity, new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult ncResult) {
                                        if (ncResult.hasError()) {
                                            if( callback != null ) {
                                                callback.onResult(GoogleAchievementErrorCode.ERROR_ON_CONTENTS);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            if( callback != null ) {
                                callback.onResult(GoogleAchievementErrorCode.UNABLE_GOOGLE_PLAY_GAME_SERVICE);
                            }
                        }
                    } else {
                        if( callback != null ) {
                            callback.onResult(GoogleAchievementErrorCode.UNABLE_GOOGLE_PLAY_GAME_SERVICE);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * This getter and the three below forward to NcPlatformSdk and return null on any exception,
     * so a failed lookup looks the same as a null value from the SDK.
     */
    public static String getAppId() {
        try {
            return NcPlatformSdk.getAppId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppSignature() {
        try {
            return NcPlatformSdk.getAppSignature();
        } catch (Exception e) {
            return null;
        }
    }


    public static String getAppVersion() {
        try {
            return NcPlatformSdk.getAppVersion();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLocale() {
        try {
            return NcPlatformSdk.getLanguageCode();
        } catch (Exception e) {
            return null;
        }
    }
}
