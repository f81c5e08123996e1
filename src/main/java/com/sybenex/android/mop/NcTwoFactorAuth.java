/*
 * Exposes static two-factor authentication entry points that all follow one pipeline: they build
 * call metadata naming the API and its domain, wrap the caller's callback with ApiLogHelper, and
 * run validators that report failures through that wrapper. Most methods then check the per-domain
 * busy status and rewrap the callback so that completing it releases that status. Each short
 * overload forwards a null MetaData, leaving defaults to MetaData.get. Every path shown ends in an
 * error result, never in a success.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

public class NcTwoFactorAuth {
    private static final String TAG = "NcTwoFactorAuth";

    /**
     * Convenience overload; the null metadata is resolved by MetaData.get in the full overload.
     */
    public static void authenticate(String targetAppId, NcCallback callback) {
        authenticate(targetAppId, callback, null);
    }

    public static void getActiveStatus(NcCallback callback) {
        getActiveStatus(callback, null);
    }

    public static void showDeviceManager(Activity activity, NcCallback callback) {
        showDeviceManager(activity, callback, null);
    }

    public static void showRegister(Activity activity, NcCallback callback) {
        showRegister(activity, callback, null);
    }

    public static void authenticate(String targetAppId, NcCallback callback, MetaData metaData) {

        // The domain stored here is later parsed back with NcDomain.valueOf, so it must match an
        // NcDomain constant name or valueOf throws IllegalArgumentException.
        MetaData meta = MetaData.get(metaData).setApiInfo(TAG, "Authenticate", NcDomain.NcTwoFactorAuth_Authenticate);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);
        // Validation failures are reported through wrappedCallback, before the busy check is
        // reached.
        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("targetAppId", targetAppId));
        if (!validate.isValid()) {
            return;
        }

        NcDomain domain = NcDomain.valueOf(meta.getApiDomain());
        // When the domain is already busy, checkApiStatusBusy reports through wrappedCallback and
        // the call stops here without rewrapping.
        if (Utils.checkApiStatusBusy(domain, wrappedCallback)) {
            return;
        }

        // The rewrap happens only after the busy check passes, so just the calls that got past it
        // release the busy status on completion.
        wrappedCallback = Utils.wrapForReleaseApiStatusBusy(domain, wrappedCallback);

        // Always completes with an unknown error, through the wrapper that releases the busy lock.
        wrappedCallback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.UNKNOWN));
    }

    public static void getActiveStatus(NcCallback callback, MetaData metaData) {

        MetaData meta = MetaData.get(metaData).setApiInfo(TAG, "GetActiveStatus", NcDomain.NcTwoFactorAuth_GetActiveStatus);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);
        // No validators are added, and no busy check or busy wrapper is used for this operation.
        Validate validate = new Validate(wrappedCallback, meta);
        if (!validate.isValid()) {
            return;
        }

        // Always completes with an unknown error.
        if (callback != null) {
            // The result goes straight to the caller's callback rather than to wrappedCallback; a
            // null callback receives nothing.
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.UNKNOWN));
        }
    }

    public static void showDeviceManager(Activity activity, NcCallback callback, MetaData metaData) {

        MetaData meta = MetaData.get(metaData).setApiInfo(TAG, "ShowDeviceManager", NcDomain.NcTwoFactorAuth_ShowDeviceManager);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);
        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // TextUtils.isEmpty treats null and empty strings alike. This check runs before the busy
        // check, so a missing URL is reported without touching the busy status.
        if (TextUtils.isEmpty(NcEnvironment.get().getPhoneNumberManagementUrl())) {
            wrappedCallback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.NOT_SET_SERVER_URL, "server url is not set"));
            return;
        }

        NcDomain domain = NcDomain.valueOf(meta.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, wrappedCallback)) {
            return;
        }

        wrappedCallback = Utils.wrapForReleaseApiStatusBusy(domain, wrappedCallback);

        // Always completes with an unknown error, through the wrapper that releases the busy lock.
        wrappedCallback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.UNKNOWN));
    }

    public static void showRegister(Activity activity, NcCallback callback, MetaData metaData) {

        MetaData meta = MetaData.get(metaData).setApiInfo(TAG, "ShowRegister", NcDomain.NcTwoFactorAuth_ShowRegister);
        NcCallback wrappedCallback = ApiLogHelper.wrap(callback, meta);
        Validate validate = new Validate(wrappedCallback, meta);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // All three URLs are required; if any one is null or empty, the call fails with
        // NOT_SET_SERVER_URL, again before the busy check.
        if (TextUtils.isEmpty(NcEnvironment.get().getPrivacyTermsUrl())
                || TextUtils.isEmpty(NcEnvironment.get().getPhoneNumberManagementUrl())
                || TextUtils.isEmpty(NcEnvironment.get().getDeviceManagementUrl())) {
            wrappedCallback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.NOT_SET_SERVER_URL, "server url is not set"));
            return;
        }

        // Same order as showDeviceManager: validation, then the URL check, then busy check, then
        // the releasing wrapper.
        NcDomain domain = NcDomain.valueOf(meta.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, wrappedCallback)) {
            return;
        }

        wrappedCallback = Utils.wrapForReleaseApiStatusBusy(domain, wrappedCallback);

        // Always completes with an unknown error, through the wrapper that releases the busy lock.
        wrappedCallback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.UNKNOWN));
    }
}
