/*
 * Public static entry point for authentication. Each public method stamps a MetaData with its API
 * name and NcDomain, wraps the caller's callback through ApiLogHelper, runs Validate over its
 * arguments, and only then hands the work to AuthManager or AuthManagerNew. Login-type strings are
 * mapped to NcLoginType and screened for login, linking and login screens. Before those types are
 * used, checkTargetLoginTypeInitializeSdk requires the Google or Beanfun module to be registered
 * with InternalCallbackHelper, or a third-party auth web URL to be set in NcEnvironment. The
 * login-screen and stored-session methods also pass a per-domain busy check and rewrap the
 * callback before delivering any later result. The synchronous getters report their result to
 * ApiLogManager.end instead of a callback.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NcAuth {
    /**
     * TAG serves both as the class name given to setApiInfo and as the logcat tag, so API logs and
     * debug lines share one label.
     */
    private static final String TAG = "NcAuth";
    /**
     * checkBeforeShowLogin stores its flag under this key, and showLogin and showSimpleLogin read
     * it back, so both sides must use this constant.
     */
    private static final String KEY_MULTINATIONAL = "multinational";

    /**
     * Every member is static, so no instance is ever needed.
     */
    private NcAuth() {}

    /**
     * Pre-checks a login screen's type list and returns either the first error it finds or a
     * success whose data holds KEY_MULTINATIONAL. Entries are processed in list order, so a bad
     * entry placed after an uninitialized one is never reached. Example: ["Google","Nct"] checks
     * the Google module, counts Nct and returns multinational=true. ["Nct","Plaync"] fails on
     * Plaync with INVALID_PARAMETER.
     */
    private static NcResult checkBeforeShowLogin(List<String> loginTypes, int apiDomain) {
        // A null list and an empty list produce the same INVALID_PARAMETER error, each with its
        // own message.
        if (loginTypes == null) {
            return NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PARAMETER, "loginType is null");
        }

        if (loginTypes.isEmpty()) {
            return NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PARAMETER, "loginType is empty");
        }

        // Counts the Nct and Ncj entries, but only whether the count is above zero is kept.
        int multinational = 0;
        for (String type : loginTypes) {
            NcLoginType loginType = NcLoginType.get(type);
            // Plaync and any string NcLoginType.get cannot map are both rejected here without a
            // message, which ends the scan.
            if (loginType == NcLoginType.Plaync || loginType == null) {
                return NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_PARAMETER);
            }

            // Nct and Ncj skip the SDK readiness check; they only raise the multinational count.
            if (loginType == NcLoginType.Nct || loginType == NcLoginType.Ncj) {
                multinational++;
            } else {
                // Every other type must pass the same readiness check used by single logins, and
                // its first failure is returned unchanged.
                NcResult ret = checkTargetLoginTypeInitializeSdk(apiDomain, loginType);
                if (ret.hasError()) {
                    return ret;
                }
            }
        }

        NcJSONObject data = new NcJSONObject();
        data.put(KEY_MULTINATIONAL, multinational > 0);
        return NcResultBuilder.buildSuccess(data);
    }

    /**
     * Checks that what a login type depends on is ready before it is used. Google and Beanfun need
     * their module callback registered with InternalCallbackHelper. Facebook, Appleid, Line and
     * Twitter need a non-empty third-party auth web URL, where TextUtils.isEmpty treats null and
     * "" alike. Any other type, Guest included, gets a plain success without a check.
     */
    private static NcResult checkTargetLoginTypeInitializeSdk(int apiDomain, NcLoginType targetLoginType) {
        switch (targetLoginType) {
            case Google:
                if (InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH) == null) {
                    LogUtils.e(TAG, "NcGoogleSdk is not initialized");
                    return NcResultBuilder.buildError(apiDomain, NcError.Error.NOT_INITIALIZED, "NcGoogleSdk is not initialized");
                }
                break;

            case Beanfun:
                if (InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH) == null) {
                    LogUtils.e(TAG, "NcBeanfunSdk is not initialized");
                    return NcResultBuilder.buildError(apiDomain, NcError.Error.NOT_INITIALIZED, "NcBeanfunSdk is not initialized");
                }
                break;

            case Facebook:
            case Appleid:
            case Line:
            case Twitter:
                // These four types share a single precondition: the web URL from NcEnvironment,
                // not a module callback.
                if (TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl())) {
                    LogUtils.e(TAG, "checkTargetAuthProviderCodeInitializeSdk - thirdparty_auth_web_url is not set");
                    return NcResultBuilder.buildError(apiDomain, NcError.Error.NOT_SET_SERVER_URL, "thirdparty_auth_web_url is not set");
                }
                break;

            default:
                break;
        }
        return NcResultBuilder.buildSuccess();
    }

    /**
     * The overloads without MetaData pass null, so MetaData.get gets no caller-supplied instance.
     */
    public static void createTransferCode(NcCallback callback) {
        createTransferCode(callback, null);
    }

    public static void createTransferCode(NcCallback callback, MetaData metaData) {
        // setApiInfo runs before the wrap, so the wrapper is built around a MetaData that already
        // names this API and domain.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "createTransferCode", NcDomain.NcAuth_CreateTransferCode);
        callback = ApiLogHelper.wrap(callback, metaData);
        // No argument validators are added, so only the callback and MetaData are given to
        // Validate. When it returns false, nothing more happens in this method.
        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        AuthManager.get().createTransferCode(callback, metaData);
    }

    public static void getAuthnToken(String targetAppId, NcCallback callback) {
        getAuthnToken(targetAppId, callback, null);
    }

    public static void getAuthnToken(String targetAppId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAuthnToken", NcDomain.NcAuth_GetAuthnToken);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // NotEmpty rather than NotNull, so an empty app id is rejected as well as a null one.
        validate.addValidator(new NotEmptyValidator("targetAppId", targetAppId));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().authnToken(targetAppId, callback, metaData);
    }

    public static JSONObject getCurrentSession() {
        return getCurrentSession(null);
    }

    public static JSONObject getCurrentSession(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getCurrentSession", NcDomain.NcAuth_GetCurrentSession);
        // Validate is built without a callback because the result is returned directly. On failure
        // the method returns null, which a caller cannot tell apart from a null session.
        if (!new Validate(metaData).isValid()) {
            return null;
        }

        JSONObject currentSession = AuthManager.get().getCurrentSession();
        // The ternary avoids calling toString on a null session.
        LogUtils.d(TAG, "getCurrentSession{currentSession=%s}", currentSession == null ? "null" : currentSession.toString());
        // Closes the API log with the returned session; this takes the place of the callback
        // wrapper the asynchronous methods use.
        ApiLogManager.get().end(currentSession, metaData);
        return currentSession;
    }

    public static void getGameAccountIdMovableState(NcCallback callback) {
        getGameAccountIdMovableState(callback, null);
    }

    /**
     * Follows the same shape as createTransferCode: there are no arguments to validate beyond the
     * callback and MetaData.
     */
    public static void getGameAccountIdMovableState(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getGameAccountIdMovableState", NcDomain.NcAuth_GetGameAccountIdMovableState);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        AuthManager.get().getGameAccountIdMovableState(callback, metaData);
    }

    public static void getGameAccountInfoByTransferCode(String transferCode, NcCallback callback) {
        getGameAccountInfoByTransferCode(transferCode, callback, null);
    }

    /**
     * A transfer code that is null or empty stops the call at validation, before AuthManager is
     * reached.
     */
    public static void getGameAccountInfoByTransferCode(String transferCode, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getGameAccountInfoByTransferCode", NcDomain.NcAuth_GetGameAccountInfoByTransferCode);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("transferCode", transferCode));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().getGameAccountInfoByTransferCode(transferCode, callback, metaData);
    }

    public static String getLastLoggedInLoginType() {
        return getLastLoggedInLoginType(null);
    }

    public static String getLastLoggedInLoginType(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getLastLoggedInLoginType", NcDomain.NcAuth_GetLastLoggedInLoginType);
        if (!new Validate(metaData).isValid()) {
            return null;
        }

        // The stored login type wins. The auth provider code is read only when the login type is
        // null, so a stored empty string is returned as it is. A null result can also mean that
        // validation failed.
        String loginType = NcPreference.getLoginType();
        if (loginType == null) {
            loginType = NcPreference.getAuthProviderCode();
        }
        LogUtils.d(TAG, "getLastLoggedInLoginType{loginType=%s}", loginType);
        ApiLogManager.get().end(loginType, metaData);
        return loginType;
    }

    public static void linkExternalAccount(Activity activity, String loginType, NcCallback callback) {
        linkExternalAccount(activity, loginType, callback, null);
    }

    /**
     * Linking accepts only the types listed in isValidLoginTypeForLinking. The string is mapped
     * and screened after Validate has run, so a null or empty loginType is caught there first.
     */
    public static void linkExternalAccount(Activity activity, String loginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "linkExternalAccount", NcDomain.NcAuth_LinkExternalAccount);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("loginType", loginType));
        if (!validate.isValid()) {
            return;
        }

        // An unknown string maps to null, which isValidLoginTypeForLinking then rejects.
        NcLoginType targetLoginType = NcLoginType.get(loginType);
        if (!isValidLoginTypeForLinking(targetLoginType)) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        // Linking Google, Facebook, Appleid, Line or Twitter also needs that type's module or URL
        // to be ready; the other linkable types pass this check untouched.
        NcResult ret = checkTargetLoginTypeInitializeSdk(metaData.getApiDomain(), targetLoginType);
        if (ret.hasError()) {
            callback.onCompleted(ret);
            return;
        }

        // The original string, not the resolved enum, is passed on to AuthManagerNew.
        AuthManagerNew.linkExternalAccount(activity, loginType, callback, metaData);
    }

    public static void login(Activity activity, String loginType, NcCallback callback) {
        login(activity, loginType, callback, null);
    }

    public static void login(Activity activity, String loginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "login", NcDomain.NcAuth_Login);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The type is resolved and screened before any validator runs. An unknown type, Ncj or Nct
        // therefore fails here with INVALID_PARAMETER through the wrapped callback, even when
        // activity is also null.
        NcLoginType targetLoginType = NcLoginType.get(loginType);
        if (targetLoginType == null || targetLoginType == NcLoginType.Ncj || targetLoginType == NcLoginType.Nct) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        // Guest is the only type that skips the activity validator, so a guest login can reach
        // loginViaLoginType with a null activity.
        if (targetLoginType == NcLoginType.Guest) {
            // guest login needs no activity
        } else {
            validate.addValidator(new NotNullValidator("activity", activity));
        }
        validate.addValidator(new NotEmptyValidator("loginType", loginType));

        if (!validate.isValid()) {
            return;
        }

        // This runs only after validation has passed. For Guest and the other unchecked types it
        // always succeeds.
        NcResult ret = checkTargetLoginTypeInitializeSdk(metaData.getApiDomain(), targetLoginType);
        if (ret.hasError()) {
            callback.onCompleted(ret);
            return;
        }

        AuthManager.get().loginViaLoginType(activity, targetLoginType, null, callback, metaData);
    }

    public static void loginByAuthnToken(Activity activity, String authnToken, NcCallback callback) {
        loginByAuthnToken(activity, authnToken, callback, null);
    }

    /**
     * Both the activity and a non-empty token are required; the token is passed on unparsed.
     */
    public static void loginByAuthnToken(Activity activity, String authnToken, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loginByAuthnToken", NcDomain.NcAuth_LoginByAuthnToken);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("authnToken", authnToken));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().loginByAuthnToken(activity, authnToken, callback, metaData);
    }

    public static void loginByAuthnTokenForDev(Activity activity, String authProviderCode, String authnToken, NcCallback callback) {
        loginByAuthnTokenForDev(activity, authProviderCode, authnToken, callback, null);
    }

    /**
     * All three of activity, provider code and token are required. The provider code is passed on
     * as a raw string, never mapped through NcLoginType.
     */
    public static void loginByAuthnTokenForDev(Activity activity, String authProviderCode, String authnToken, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loginByAuthnTokenForDev", NcDomain.NcAuth_LoginByAuthnTokenForDev);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("authProviderCode", authProviderCode));
        validate.addValidator(new NotEmptyValidator("authnToken", authnToken));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().loginByAuthnTokenForDev(activity, authProviderCode, authnToken, callback, metaData);
    }

    /**
     * Builds its MetaData with MetaData.get() and no caller instance, and skips both Validate and
     * the ApiLogHelper wrap, passing the callback straight to AuthManager.
     */
    private static void loginPlaync(Activity activity, NcCallback callback) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "", NcDomain.NcAuth_LoginPlaync);
        AuthManager.get().loginPlayncForAuthnToken(activity, callback, metaData);
    }

    public static void logout(NcCallback callback) {
        logout(callback, null);
    }

    /**
     * logout needs no activity, whereas logoutAll validates one.
     */
    public static void logout(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "logout", NcDomain.NcAuth_Logout);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        AuthManager.get().logout(callback, metaData);
    }

    public static void logoutAll(Activity activity, NcCallback callback) {
        logoutAll(activity, callback, null);
    }

    public static void logoutAll(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "logoutAll", NcDomain.NcAuth_LogoutAll);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().logoutAll(activity, callback, metaData);
    }

    public static void moveGameAccountIdByTransferCode(String transferCode, NcCallback callback) {
        moveGameAccountIdByTransferCode(transferCode, callback, null);
    }

    /**
     * Only the transfer code is validated; the move itself is left entirely to AuthManager.
     */
    public static void moveGameAccountIdByTransferCode(String transferCode, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "moveGameAccountIdByTransferCode", NcDomain.NcAuth_MoveGameAccountIdByTransferCode);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("transferCode", transferCode));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().moveGameAccountIdByTransferCode(transferCode, callback, metaData);
    }

    public static void ping(NcCallback callback) {
        ping(callback, null);
    }

    /**
     * Checks only the callback and MetaData, then forwards the call to AuthManager.ping.
     */
    public static void ping(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "ping", NcDomain.NcAuth_Ping);
        callback = ApiLogHelper.wrap(callback, metaData);

        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        AuthManager.get().ping(callback, metaData);
    }

    public static void transferAccount(String targetGameAccountId, NcCallback callback) {
        transferAccount(targetGameAccountId, callback, null);
    }

    /**
     * The work is done by AuthManager.moveGameAccountId, and validation only requires a non-empty
     * target id.
     */
    public static void transferAccount(String targetGameAccountId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "transferAccount", NcDomain.NcAuth_TransferAccount);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("targetGameAccountId", targetGameAccountId));
        if (!validate.isValid()) {
            return;
        }

        AuthManager.get().moveGameAccountId(targetGameAccountId, callback, metaData);
    }

    public static void unlinkExternalAccount(String loginType, NcCallback callback) {
        unlinkExternalAccount(loginType, callback, null);
    }

    /**
     * Unlike linking, unlinking runs no SDK or URL readiness check. It only tests whether the type
     * belongs to the linkable set, and needs no activity.
     */
    public static void unlinkExternalAccount(String loginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "unlinkExternalAccount", NcDomain.NcAuth_UnlinkExternalAccount);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("loginType", loginType));
        if (!validate.isValid()) {
            return;
        }

        NcLoginType targetLoginType = NcLoginType.get(loginType);
        if (!isValidLoginTypeForLinking(targetLoginType)) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        AuthManagerNew.unlinkExternalAccount(loginType, callback, metaData);
    }

    @Deprecated
    public static void showLogin(Activity activity, List<String> loginTypes, boolean cancelable, NcCallback callback) {
        // Keeps the older signature working by passing ignoreLastLoginType=false.
        showLogin(activity, loginTypes, cancelable, false, callback);
    }

    public static void showLogin(Activity activity, List<String> loginTypes, boolean cancelable, boolean ignoreLastLoginType, NcCallback callback) {
        showLogin(activity, loginTypes, cancelable, ignoreLastLoginType, callback, null);
    }

    /**
     * The steps run in a fixed order: argument validation, then the busy check for this domain,
     * then the callback rewrap, then the login-type pre-check.
     */
    public static void showLogin(Activity activity, List<String> loginTypes, boolean cancelable, boolean ignoreLastLoginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showLogin", NcDomain.NcAuth_ShowLogin);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The log format records the list and both flags before validation runs.
        validate.setLog("loginTypes=%s, cancelable=%s, handleable=%s", loginTypes, cancelable, ignoreLastLoginType);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        // getApiDomain returns the int domain set by setApiInfo, which is converted back to
        // NcDomain for the busy check.
        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        // When checkApiStatusBusy reports true, the method returns at once and does nothing more.
        if (Utils.checkApiStatusBusy(domain, callback)) {
            return;
        }
        // From here on every completion goes through the rewrapped callback, including the
        // pre-check error below.
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);

        // A null or empty list, a Plaync or unknown entry, or an unready module ends the call with
        // that error.
        NcResult result = checkBeforeShowLogin(loginTypes, metaData.getApiDomain());
        if (result.hasError()) {
            callback.onCompleted(result);
            return;
        }

        NcJSONObject resultData = result.getData();
        // The false default never applies in practice, because checkBeforeShowLogin always sets
        // the key on success.
        boolean multinational = resultData.optBoolean(KEY_MULTINATIONAL, false);
        AuthManager.get().showLogin(activity, loginTypes, cancelable, ignoreLastLoginType, multinational, callback, metaData);
    }

    public static void showSimpleLogin(Activity activity, List<String> loginTypes, boolean cancelable, boolean ignoreLastLoginType, NcCallback callback) {
        showSimpleLogin(activity, loginTypes, cancelable, ignoreLastLoginType, callback, null);
    }

    /**
     * Runs the same sequence as showLogin; only the final call differs, going to
     * showSimpleLoginWithVerifySession.
     */
    public static void showSimpleLogin(Activity activity, List<String> loginTypes, boolean cancelable, boolean ignoreLastLoginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showSimpleLogin", NcDomain.NcAuth_ShowSimpleLogin);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("loginTypes=%s, cancelable=%s, handleable=%s", loginTypes, cancelable, ignoreLastLoginType);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, callback)) {
            return;
        }
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);

        NcResult result = checkBeforeShowLogin(loginTypes, metaData.getApiDomain());
        if (result.hasError()) {
            callback.onCompleted(result);
            return;
        }

        NcJSONObject resultData = result.getData();
        boolean multinational = resultData.optBoolean(KEY_MULTINATIONAL, false);
        AuthManager.get().showSimpleLoginWithVerifySession(activity, loginTypes, cancelable, ignoreLastLoginType, multinational, callback, metaData);
    }

    public static void verifySession(NcCallback callback) {
        verifySession(callback, null);
    }

    /**
     * Validates only the callback and MetaData, then forwards to AuthManager.verifySession.
     */
    public static void verifySession(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "verifySession", NcDomain.NcAuth_VerifySession);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        AuthManager.get().verifySession(callback, metaData);
    }

    /**
     * Like loginPlaync, this uses a fresh MetaData without Validate or a wrap, and passes null as
     * the first argument to refreshSession.
     */
    private static void refreshSession() {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "refreshSession", NcDomain.NcAuth_RefreshSession);
        AuthManager.get().refreshSession(null, metaData);
    }

    private static void oauthToken() {
        // The no-argument form forwards a null listener to oauthToken.
        oauthToken(null);
    }

    private static void oauthToken(BaseHttpRequest.Listener listener) {
        MetaData metaData = MetaData.get().setApiInfo(TAG, "oauthToken", NcDomain.NcAuth_OauthToken);
        AuthManager.get().oauthToken(listener, metaData);
    }

    public static boolean removeGuestToken() {
        return removeGuestToken(null);
    }

    /**
     * Returns false both when validation fails and when AuthManager reports a failure, so callers
     * cannot tell the two apart.
     */
    public static boolean removeGuestToken(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "removeGuestToken", NcDomain.NcAuth_RemoveGuestToken);
        if (!new Validate(metaData).isValid()) {
            return false;
        }

        boolean isSuccess = AuthManager.get().removeGuestToken();
        LogUtils.d(TAG, "removeGuestToken{isSuccess=%s}", isSuccess);
        // Like the other synchronous getters, closes the API log with the boolean result.
        ApiLogManager.get().end(isSuccess, metaData);
        return isSuccess;
    }

    /**
     * Returns true for exactly nine types. A null type matches none of them and yields false.
     * Guest, Beanfun, Plaync, Nct and Ncj are not linkable. Example: "Steam" passes here, and
     * since it has no case in checkTargetLoginTypeInitializeSdk it passes that check too.
     */
    private static boolean isValidLoginTypeForLinking(NcLoginType targetLoginType) {
        return (targetLoginType == NcLoginType.Google ||
                targetLoginType == NcLoginType.Facebook ||
                targetLoginType == NcLoginType.Appleid ||
                targetLoginType == NcLoginType.Twitter ||
                targetLoginType == NcLoginType.Line ||
                targetLoginType == NcLoginType.PlayStation ||
                targetLoginType == NcLoginType.XBox ||
                targetLoginType == NcLoginType.Vk ||
                targetLoginType == NcLoginType.Steam);
    }

    public static void loginForTransferAccount(Activity activity, String targetLoginType, NcCallback callback) {
        loginForTransferAccount(activity, targetLoginType, callback, null);
    }

    /**
     * Only an unmappable type is rejected here; unlike login, Ncj, Nct and Plaync are not
     * excluded. The readiness check still applies, and the raw string, not the enum, goes to
     * AuthManager.
     */
    public static void loginForTransferAccount(Activity activity, String targetLoginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loginForTransferAccount", NcDomain.NcAuth_LoginForTransferAccount);
        callback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("targetLoginType", targetLoginType));
        if (!validate.isValid()) {
            return;
        }

        NcLoginType targetType = NcLoginType.get(targetLoginType);
        if (targetType == null) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            return;
        }

        NcResult ret = checkTargetLoginTypeInitializeSdk(metaData.getApiDomain(), targetType);
        if (ret.hasError()) {
            callback.onCompleted(ret);
            return;
        }

        AuthManager.get().loginForTransferAccount(activity, targetLoginType, callback, metaData);
    }

    public static void loginByTransferAccountSession(NcCallback callback) {
        loginByTransferAccountSession(callback, null);
    }

    /**
     * Checks only the callback and MetaData, and delegates to AuthManagerNew rather than
     * AuthManager.
     */
    public static void loginByTransferAccountSession(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "loginByTransferAccountSession", NcDomain.NcAuth_LoginByTransferAccountSession);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!new Validate(callback, metaData).isValid()) {
            return;
        }

        AuthManagerNew.loginByTransferAccountSession(callback, metaData);
    }

    public static void mergeAccount(String targetGameAccountId, NcCallback callback) {
        mergeAccount(targetGameAccountId, callback, null);
    }

    /**
     * Only a non-empty target id is required before AuthManagerNew.mergeAccount takes over.
     */
    public static void mergeAccount(String targetGameAccountId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "mergeAccount", NcDomain.NcAuth_MergeAccount);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("targetGameAccountId", targetGameAccountId));
        if (!validate.isValid()) {
            return;
        }

        AuthManagerNew.mergeAccount(targetGameAccountId, callback, metaData);
    }

    public static void showStoredSessionsForLogin(Activity activity, boolean ignoreLastLoginType, NcCallback callback) {
        showStoredSessionsForLogin(activity, ignoreLastLoginType, callback, null);
    }

    /**
     * Takes the same busy-check and rewrap steps as showLogin, but has no login-type list to
     * pre-check.
     */
    public static void showStoredSessionsForLogin(Activity activity, boolean ignoreLastLoginType, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showStoredSessionsForLogin", NcDomain.NcAuth_ShowStoredSessionsForLogin);
        callback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));

        if (!validate.isValid()) {
            return;
        }
        NcDomain domain = NcDomain.valueOf(metaData.getApiDomain());
        if (Utils.checkApiStatusBusy(domain, callback)) {
            return;
        }
        callback = Utils.wrapForReleaseApiStatusBusy(domain, callback);

        AuthManagerNew.showStoredSessionsForLogin(activity, ignoreLastLoginType, callback, metaData);
    }

    public static void showPinCodeForAccountMerging(Activity activity, Map<String, Object> options, NcCallback callback) {
        showPinCodeForAccountMerging(activity, options, callback, null);
    }

    /**
     * options is only logged, not validated, so a null map can reach AuthManagerNew.
     */
    public static void showPinCodeForAccountMerging(Activity activity, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showPinCodeForAccountMerging", NcDomain.NcAuth_ShowPinCodeForAccountMerging);
        callback = ApiLogHelper.wrap(callback, metaData);
        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.setLog("options=%s", options);

        if (!validate.isValid()) {
            return;
        }
        AuthManagerNew.showPinCodeForAccountMerging(activity, options, callback, metaData);
    }

    public static void showPinCodeInputForAccountMerging(Activity activity, Map<String, Object> options, NcCallback callback) {
        showPinCodeInputForAccountMerging(activity, options, callback, null);
    }

    /**
     * Has the same shape as showPinCodeForAccountMerging: activity is validated, and options is
     * logged as given and passed on.
     */
    public static void showPinCodeInputForAccountMerging(Activity activity, Map<String, Object> options, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showPinCodeInputForAccountMerging", NcDomain.NcAuth_ShowPinCodeInputForAccountMerging);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.setLog("options=%s", options);

        if (!validate.isValid()) {
            return;
        }
        AuthManagerNew.showPinCodeInputForAccountMerging(activity, options, callback, metaData);
    }
}
