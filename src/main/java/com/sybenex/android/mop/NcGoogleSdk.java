/*
 * Registers a handler under MODULE_GOOGLE_AUTH and serves the Google sign-in requests sent to it.
 * Callers pass a request code in args[0], followed by that code's arguments. Each case drives
 * GoogleAccounts and then either starts an AuthManager login or completes the callback it was
 * given. initialize must run before any request, because the handler does not exist until it is
 * registered.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.util.Base64;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Arrays;

import services.GoogleAccounts;

/**
 * Google sign-in module. initialize registers it as MODULE_GOOGLE_AUTH, which the login flows
 * call with the Constants.MODULE_GOOGLE_* request codes.
 */
public class NcGoogleSdk {
    private static final String TAG = NcGoogleSdk.class.getSimpleName();

    public static void initialize(String[] readPermissions, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcGoogleSdk_Initialize);
        Validate validate = new Validate(metaData);
        validate.setLog("readPermissions=%s", Arrays.toString(readPermissions));
        if (!validate.isValid()) {
            return;
        }
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH, new GoogleAuthModule());
        // This call has no callback to close its API log, so the log is ended here after
        // registration. A failed validation returns before this line, so the log is not ended.
        ApiLogManager.get().end(metaData);
    }

    /**
     * Arguments per request code, after the code: login (context, loginData, callback, step,
     * meta); logout and play-games logout (activity, callback or null, meta); Google login
     * (activity, callback, step, meta); authn token (activity, callback, meta).
     */
    private static class GoogleAuthModule implements InternalCallback {
        @Override
        public Object callback(Object... args) {
            // The request code is unboxed from args[0]. A code that matches no case is ignored,
            // and every path returns null.
            switch ((Integer) args[0]) {
                case Constants.MODULE_GOOGLE_AUTH_LOGIN: {
                    MetaData meta = (MetaData) args[5];
                    // Signing in first means authnToken below encodes the fresh id token.
                    GoogleAccounts.signIn();
                    // A Context that is not an Activity is accepted in args[1] but passed on as a
                    // null activity.
                    Activity activity = args[1] instanceof Activity ? (Activity) args[1] : null;
                    AuthManager.get().login(activity, authnToken(), NcLoginType.Google,
                                            new AuthManager.LoginSessionListener((NcCallback) args[3], (LoginData) args[2], meta));
                    break;
                }
                case Constants.MODULE_GOOGLE_AUTH_LOGOUT:
                case Constants.MODULE_GOOGLE_PLAY_GAME_LOGOUT:
                    GoogleAccounts.signOut();
                    // Both logout codes share this path. A null callback in args[2] is allowed,
                    // and answer skips it.
                    answer((NcCallback) args[2], NcResultBuilder.buildSuccess());
                    break;
                case Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE: {
                    NcJSONObject data = new NcJSONObject();
                    // The value returned by signIn is sent back as google_id_token.
                    data.put("google_id_token", GoogleAccounts.signIn());
                    answer((NcCallback) args[2], NcResultBuilder.buildSuccess(data));
                    break;
                }
                case Constants.MODULE_GOOGLE_AUTH_GET_GOOGLE_AUTHN_TOKEN: {
                    // This MetaData only supplies the API domain for the error result.
                    MetaData meta = MetaData.get((MetaData) args[3]);
                    // Without an id token the request fails with INVALID_SESSION, and no token is
                    // built.
                    if (GoogleAccounts.getIdToken() == null) {
                        answer((NcCallback) args[2], NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION,
                                                                                "Not signed in to Google."));
                        break;
                    }
                    NcJSONObject data = new NcJSONObject();
                    data.put("authn_token", authnToken());
                    answer((NcCallback) args[2], NcResultBuilder.buildSuccess(data));
                    break;
                }
                default:
                    break;
            }
            return null;
        }

        /** The same form AuthManager builds from a Google id token: Base64 of "id_token=…". */
        private static String authnToken() {
            // For an id token abc, the encoded text is id_token=abc. NO_WRAP keeps the Base64
            // output on a single line with no line breaks.
            return Base64.encodeToString(("id_token=" + GoogleAccounts.getIdToken()).getBytes(), Base64.NO_WRAP);
        }

        private static void answer(NcCallback callback, NcResult result) {
            // Callbacks may be null because the logout requests can carry none.
            if (callback != null) {
                callback.onCompleted(result);
            }
        }
    }
}
