/*
 * Reports and sets the Play Games sign-in state held by GoogleAccounts. Both calls take a fresh
 * MetaData from MetaData.get(), wrap the callback for the API log and require a non-null activity.
 * The state query answers at once from isSignedIn, and the login signs in and reports success.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import services.GoogleAccounts;

/**
 * Static entry points for the Google Play Games sign-in. The games service itself is the sign-in
 * stand-in (GoogleAccounts) that starts signed out and signs in as a test account.
 */
public class NcGoogleAuth {
    private static final String TAG = NcGoogleAuth.class.getSimpleName();

    private NcGoogleAuth() {}

    /**
     * Success data: {"result": 1} when signed in to Play Games, {"result": 0} when not.
     */
    public static void getGooglePlayGameLoginState(Activity activity, NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "getGooglePlayGameLoginState", NcDomain.NcGoogleAuth_GetGooglePlayGameLoginState);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        NcJSONObject data = new NcJSONObject();
        // The state is sent as an int rather than a boolean, so callers read 1 or 0 under the key
        // result.
        data.put("result", GoogleAccounts.isSignedIn() ? 1 : 0);
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    public static void loginGooglePlayGame(Activity activity, NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "loginGooglePlayGame", NcDomain.NcGoogleAuth_LoginGooglePlayGame);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // The return value of signIn is discarded and success is reported without inspecting it.
        // The id token is returned only by NcGoogleSdk's Google login request.
        GoogleAccounts.signIn();
        callback.onCompleted(NcResultBuilder.buildSuccess());
    }
}
