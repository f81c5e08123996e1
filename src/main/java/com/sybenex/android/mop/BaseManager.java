/*
 * Keeps login, logout and session state for the SDK's managers, storing it through NcPreference
 * and telling registered login listeners when it changes. Failed API responses go to
 * checkSessionError, which may queue the request, resend it with a newer stored session, start a
 * session refresh, or log the user out before reporting the error. All subclasses share one static
 * refresh flag and one static queue, so only one refresh call is in flight at a time; requests
 * that fail meanwhile wait in the queue and are replayed or failed when the refresh ends. It also
 * keeps the saved-user list that saveUser, updateSessionForUserList and getLastUserId maintain,
 * capped at ten entries.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class BaseManager {

    private static final String TAG = BaseManager.class.getSimpleName();

    /**
     * Static, so every manager instance shares one set of listeners; adding under an existing key
     * replaces the earlier listener.
     */
    protected static Map<String, OnLoginStateChangeListener> mLoginListeners = new ConcurrentHashMap<>();
    /**
     * True from the moment refreshSession sends its refresh call until executePendingRequest
     * clears it; while true, session-failed requests are queued instead of starting a second
     * refresh.
     */
    private static AtomicBoolean mIsSessionRefreshing = new AtomicBoolean(false);
    /**
     * Requests that hit a session error during a refresh; drained and emptied by
     * executePendingRequest.
     */
    private static Queue<BaseHttpRequest> mPendingRequests = new ConcurrentLinkedQueue<>();

    private final int USER_LIST_MAX_COUNT = 10;

    public interface CheckSessionCallback {
        void onCompleted(HttpResponse response);
    }

    protected interface OnLoginStateChangeListener {
        void onLoggedIn();

        void onLoggedOut();
    }

    /**
     * Returns true only when the auth module for the key has a callback registered with
     * InternalCallbackHelper; an unknown key leaves callbackId null and yields false. The key must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    protected boolean checkSdkInitialize(final String inAppKey) {
        boolean ret = false;

        InternalCallbackHelper.CallbackId callbackId = null;
        switch (inAppKey) {
            case "gamania":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH;
                break;
            case "google_play_game":
                // The play-games key maps to the Google module only when the Games class can be
                // loaded; otherwise callbackId stays null and the method returns false.
                try {
                    Class<?> cls = Class.forName("com.google.android.gms.games.Games");
                    callbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
                } catch (ClassNotFoundException ce) {
                    LogUtils.e(TAG, "ClassNotFoundException : ", ce);
                }
                break;
            case "google":
                callbackId = InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH;
                break;
        }

        InternalCallback objInternalCallback = null;
        if (callbackId != null) {
            objInternalCallback = InternalCallbackHelper.getCallback(callbackId);
        }

        if (objInternalCallback == null) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Answers the callback with the response data, or with the error once a session error has
     * been handled.
     */
    protected BaseHttpRequest.Listener resultListener(final NcCallback callback, final MetaData meta) {
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
            }

            @Override
            public void onError(HttpResponse response) {
                // The error path runs through checkSessionError first, so the callback may be
                // answered only after a session refresh, or never by this listener if the request
                // is requeued or resent.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse errorResponse) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), errorResponse));
                    }
                }, meta);
            }
        };
    }

    /**
     * Chooses one of five outcomes from the response's error code: queue the request, resend it
     * with the stored session, refresh the session, log out, or pass the response straight to the
     * callback. In the first three cases the callback is not called here.
     */
    protected void checkSessionError(HttpResponse response, CheckSessionCallback callback, final MetaData md) {
        int error = response.getError().optInt("error");

        // Pending
        if (error == 3325 || error == 3102) {
            NcHttpRequest request = (NcHttpRequest) response.getRequest();
            if (mIsSessionRefreshing.get()) {
                mPendingRequests.add(request);
                return;
            } else {
                // session이 갱신됐어도 pending 되는 경우 발생함. 이 경우 재전송.
                String session = NcPreference.getSession();
                if (!TextUtils.isEmpty(session) && !TextUtils.equals(request.getSession(), session)) {
                    request.setRefreshed(session);
                    request.execute(md);
                    return;
                }
            }
        }

        // A request already marked refreshed has been tried with a new session once, so a second
        // 3325 logs out instead of refreshing again; this stops an endless refresh loop.
        if (error == 3325) {
            if (!response.getRequest().isRefreshed()) {
                refreshSession((NcHttpRequest) response.getRequest(), callback, md);
            } else {
                LogUtils.e(TAG, "Session error : " + error);
                logoutInternal();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        } else if (NcError.isInvalidSession(error)) {
            LogUtils.e(TAG, "Session error : " + error);
            logoutInternal();
            if (callback != null) {
                callback.onCompleted(response);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(response);
            }
        }
    }

    protected int getUserListSize() {
        int size = 0;
        ArrayList<JSONObject> userList = NcPreference.getUserList();
        if (userList != null) {
            size = userList.size();
        }

        return size;
    }

    /**
     * Stores the login type, user ids, names and session, then notifies listeners; the session is
     * saved before notifyLogin so listeners already see the new session. A null data object
     * changes nothing and notifies no one.
     */
    protected void loginInternal(final String loginName, NcJSONObject data) {
        if (data == null) {
            return;
        }

        NcPreference.putLoginType(loginName);
        String userId = data.optString("user_id");
        String gameAccountId = data.optString("game_account_id");
        String loginId = data.optString("login_name");
        String userName = data.optString("user_name");

        NcPreference.putUserId(userId);
        NcPreference.putGameAccountId(gameAccountId);
        NcPreference.putLoginName(loginId);
        NcPreference.putUserName(userName);

        String session = data.optString("session");
        String sessionSecret = data.optString("session_secret");
        updateSession(session, sessionSecret);

        notifyLogin();
    }

    /**
     * Clears session, identity, payment, push and cookie state, then calls onLoggedOut on each
     * listener; the user list in preferences is kept.
     */
    protected void logoutInternal() {
        NcPreference.removeSession();
        NcPreference.removeSessionSecret();
        NcPreference.removeUserId();
        NcPreference.removeGameAccountId();
        NcPreference.removeAllIncompletedPaymentIds();
        NcPreference.removeFcmDeviceToken();
        NcPreference.removeFcmMessages();
        Utils.removeAllCookies();
        UserManager.setAccountCountry("");
        notifyLogout();
    }

    /**
     * Logs out, then reports INVALID_SESSION for the given domain to the callback, if one is
     * given.
     */
    protected void logoutInternalWithCallback(final int domain, final NcCallback callback) {
        LogUtils.d(TAG, "logoutInternalWithCallback[domain=%s]", domain);

        logoutInternal();

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(domain, NcError.Error.INVALID_SESSION));
        }
    }

    protected void refreshSession(NcHttpRequest request, final MetaData md) {
        refreshSession(request, null, md);
    }

    /**
     * Builds a user entry from the login response and stores it in the saved-user list. A
     * returning user keeps their list position, registration date, memo and, in some cases,
     * display name; a new user goes to the front. Afterwards the list keeps at most one guest
     * entry and at most ten entries.
     */
    protected void saveUser(final NcJSONObject param, final Boolean useCredential, final HashMap<String, String> loginCustomParams) {
        if (param == null) {
            return;
        }

        NcJSONObject newData = null;

        try {
            newData = new NcJSONObject();
            newData.put("user_id", param.optString("user_id"));
            newData.put("game_account_id", param.optString("game_account_id"));
            newData.put("login_name", param.optString("login_name"));
            newData.put("session", param.optString("session"));
            newData.put("session_secret", param.optString("session_secret"));

            JSONObject externalAccount = param.optJSONObject("external_account");
            String loginType = getLoginType(externalAccount, param.optString("user_credential_code", ""));
            newData.put("login_type", loginType);

            // Phone-credential logins take display_name as the user name; others take user_name,
            // or the external account name for providers other than Plaync and Guest.
            String userName = param.optString("user_credential_code").equals(NcLoginType.NpPhone.getCode()) ?
                param.optString("display_name", "") : getUserName(param.optString("user_name"), externalAccount);
            newData.put("user_name", userName);

            if (!(loginCustomParams == null || loginCustomParams.isEmpty())) {
                JSONObject map = JsonUtils.mapToJson(loginCustomParams);
                newData.put("login_custom_params", map);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "saveUser JSON Exception");
        }

        // If building the entry throws partway, newData is not null, so a partly filled entry is
        // still saved.
        if (newData == null) {
            return;
        }

        ArrayList<JSONObject> userList = NcPreference.getUserList();

        long dateTime = System.currentTimeMillis();
        // Both dates start at now; for a returning user registered_date is replaced below with the
        // old value, so only new users get now as their registration date.
        newData.put("last_logon_date", dateTime);
        newData.put("registered_date", dateTime);

        // Stays 0 when no saved entry has the same user_id, so a new user is inserted at the head
        // of the list.
        int removePos = 0;
        for (int i = 0; i < userList.size(); i++) {
            JSONObject oldData = userList.get(i);
            final String userId = oldData.optString("user_id");

            if (userId != null && TextUtils.equals(newData.optString("user_id"), userId)) {
                JSONObject externalAccount = param.optJSONObject("external_account");
                String credenitalCode = param.optString("user_credential_code");
                String loginType = oldData.optString("login_type");

                // The old user name wins over the new one when the old entry was a phone login or
                // isDisconnectedAccount says so.
                if (loginType.equals(NcLoginType.NpPhone.getCode()) ||
                    oldData.optString("auth_provider_code").equals(NcLoginType.NpPhone.getCode()) ||
                    isDisconnectedAccount(oldData, externalAccount, credenitalCode)) {
                    newData.put("user_name", oldData.optString("user_name"));
                }

                String registeredDate = oldData.optString("registered_date");
                String memo = oldData.optString("memo");
                JSONObject oldLoginCustomParams = oldData.optJSONObject("login_custom_params");
                removePos = i;
                userList.remove(i);

                newData.put("registered_date", registeredDate);
                newData.put("memo", memo);

                // When useCredential is true, non-empty custom params from the old entry replace
                // any passed in by this call.
                if (useCredential) {
                    if (oldLoginCustomParams != null && oldLoginCustomParams.length() > 0) {
                        newData.put("login_custom_params", oldLoginCustomParams);
                    }
                }
                break;
            }
        }
        userList.add(removePos, newData);

        // Removes the second guest entry found and stops, so one call removes at most one extra
        // guest. With the list [guest A, user B, guest C], guest C is removed.
        int guestLoginTypeCount = 0;
        for (int i = 0; i < userList.size(); i++) {
            JSONObject item = userList.get(i);
            String loginType = item.optString("login_type");
            if (TextUtils.equals(loginType, "guest")) {
                guestLoginTypeCount++;

                if (guestLoginTypeCount > 1) {
                    userList.remove(i);
                    break;
                }
            }
        }

        NcPreference.putUserList(userList);

        // Size is read back from preferences after the save. With eleven entries, the entry with
        // the earliest last_logon_date, as found by getLastUserId, is removed.
        if (getUserListSize() > USER_LIST_MAX_COUNT) {
            final String lastUserId = getLastUserId();
            NcPreference.removeUser(lastUserId);
        }
    }

    /**
     * Rebuilds an error result for the given domain from an earlier result's error code, message,
     * extras and HTTP status, and passes it to the callback.
     */
    protected void setCallbackBuildError(final int domain, final NcResult result, final NcCallback callback) {
        if (callback != null) {
            int error = result.getError().optInt("error");
            int httpCode = result.getError().optInt("http_status");
            String message = result.getError().optString("message");
            JSONObject extras = result.getError().optJSONObject("extras");
            callback.onCompleted(NcResultBuilder.buildError(domain, error, message, extras, httpCode));
        }
    }

    /**
     * params[1] must be an int error code, so params needs at least two entries; params[2] is an
     * optional message string. A null or empty message builds the error without a message.
     */
    protected void setErrorCallback(final NcCallback callback, final MetaData md, final Object... params) {
        if (callback != null) {
            String message = null;
            if (params.length >= 3) {
                message = (String) params[2];
            }

            int error = (int) params[1];

            if (TextUtils.isEmpty(message)) {
                callback.onCompleted(NcResultBuilder.buildError(md.getApiDomain(), NcError.Error.getError(error)));
            } else {
                callback.onCompleted(NcResultBuilder.buildError(md.getApiDomain(), NcError.Error.getError(error), message));
            }
        }
    }

    /**
     * Writes the new session, secret and a fresh last_logon_date into the saved-user entry with
     * this user_id, keeping its list position; a user not in the list is left out.
     */
    protected void updateSessionForUserList(final String userId, final String session, final String sessionSecret) {
        {
            JSONObject item = NcPreference.getUser(userId);
            if (item == null) {
                // none this user in user list
                // Do nothing.
                return;
            }

            NcJSONObject newItem;
            try {
                newItem = new NcJSONObject(item);
                newItem.put("session", session);
                newItem.put("session_secret", sessionSecret);
                newItem.put("last_logon_date", System.currentTimeMillis());

                ArrayList<JSONObject> userList = NcPreference.getUserList();
                for (int i = 0; i < userList.size(); i++) {
                    JSONObject oldData = userList.get(i);
                    String oldUserId = oldData.optString("user_id");
                    if (TextUtils.equals(userId, oldUserId)) {
                        userList.remove(i);
                        userList.add(i, newItem);
                        break;
                    }
                }

                JSONObject newUserList = new NcJSONObject();
                newUserList.put(NcPlatformSdk.getAppIdInternal(), userList);

                NcPreference.putUserList(userList);
            } catch (Exception ex) {
                LogUtils.e(TAG, "updateSession JSON Exception");
            }
        }
    }

    /**
     * Starts at most one refresh at a time: a trigger that arrives while the flag is set is
     * queued. On success the new session is stored, the trigger is resent, then the queue is
     * replayed. On failure the callback gets the error and queued requests are failed with it. A
     * null trigger only refreshes.
     */
    protected synchronized void refreshSession(final NcHttpRequest requestTrigger, CheckSessionCallback checkSessionCallback, final MetaData md) {
        if (mIsSessionRefreshing.get()) {
            mPendingRequests.add(requestTrigger);
            return;
        }

        final String savedSession = NcPreference.getSession();
        final String savedSessionSecret = NcPreference.getSessionSecret();

        // A trigger sent with an older session than the stored one is simply resent, because a
        // refresh has already finished since it was sent.
        if (requestTrigger != null && !TextUtils.equals(savedSession, requestTrigger.getSession())) {
            requestTrigger.setRefreshed(savedSession);
            requestTrigger.execute(md);
            return;
        }

        mIsSessionRefreshing.set(true);

        AuthRequest.refreshSession(savedSession, savedSessionSecret, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                JSONObject data = response.getData();
                String userId = data.optString("user_id");
                String gameAccountId = data.optString("game_account_id");
                String session = data.optString("session");
                String sessionSecret = data.optString("session_secret");

                NcPreference.putUserId(userId);
                NcPreference.putGameAccountId(gameAccountId);

                updateSession(session, sessionSecret);
                updateSessionForUserList(userId, session, sessionSecret);

                if (requestTrigger != null) {
                    requestTrigger.setRefreshed(session);
                    requestTrigger.execute(md);
                }

                // Runs after the trigger is resent, so the trigger goes out before queued
                // requests; executePendingRequest also clears the refreshing flag.
                executePendingRequest(response, md);
            }

            @Override
            public void onError(HttpResponse response) {
                if (checkSessionCallback != null) {
                    checkSessionCallback.onCompleted(response);
                }
                executePendingRequest(response, md);
            }
        }).execute(md);
    }

    protected void addLoginListener(String loginListenerKey, OnLoginStateChangeListener listener) {
        mLoginListeners.put(loginListenerKey, listener);
    }

    /**
     * Reports whether the code is one of 3018, 3325, 3100, 3101 or 3102; every other code,
     * including 0, gives false.
     */
    protected boolean isSessionError(final int error) {
        if (error == 3018
                || error == 3325
                || error == 3100
                || error == 3101
                || error == 3102) {
            return true;
        }

        return false;
    }

    protected void sendInitializeError(final int domain, final NcError.Error error, final NcCallback callback) {
        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildError(domain, error));
        }
    }

    protected void updateGameAccountId(final String gameAccountId) {
        NcPreference.putGameAccountId(gameAccountId);
    }

    /**
     * Clears the refreshing flag first, then takes a copy of the queue and empties it, so requests
     * queued while this runs are not in the copy. Each copied request fails with the refresh
     * error, or is resent with the stored session when the refresh succeeded.
     */
    private synchronized void executePendingRequest(HttpResponse response, final MetaData md) {
        mIsSessionRefreshing.set(false);
        BaseHttpRequest[] pendingList = mPendingRequests.toArray(new BaseHttpRequest[0]);
        mPendingRequests.clear();

        String newSession = NcPreference.getSession();

        for (BaseHttpRequest it : pendingList) {
            NcHttpRequest request = (NcHttpRequest) it;
            if (response.hasError()) {
                request.onResponse(null, response.getError());
            } else {
                request.setRefreshed(newSession);
                request.execute(md);
            }
        }
    }

    /**
     * Sorts the saved users by last_logon_date in ascending order, so index 0 is the entry with
     * the earliest logon. Entries without the field count as 0 and sort first. Returns null for an
     * empty or missing list.
     */
    private String getLastUserId() {
        String lastLoginUserId = null;
        ArrayList<JSONObject> userList = NcPreference.getUserList();

        if (userList != null && userList.size() > 0) {
            Collections.sort(userList, new Comparator<JSONObject>() {
                @Override
                public int compare(final JSONObject object1, final JSONObject object2) {
                    long dateLeft = object1.optLong("last_logon_date");
                    long dateRight = object2.optLong("last_logon_date");

                    if (dateLeft < dateRight)
                        return -1;
                    else if (dateLeft > dateRight)
                        return 1;
                    else
                        return 0;
                }
            });

            LogUtils.d(TAG, "getLastUserId : %s", userList.get(0));
            lastLoginUserId = userList.get(0).optString("user_id");
        }

        return lastLoginUserId;
    }

    /**
     * The phone credential code wins outright. Otherwise the external account's login_type is
     * used, then its auth_provider_code, and the credential code only when both are empty or there
     * is no external account.
     */
    private String getLoginType(final JSONObject externalAccount, final String credentialCode) {
        NcLoginType type = NcLoginType.NpPhone;
        if (credentialCode.equals(type.getCode())) {
            return type.getCode();
        }

        String loginType = null;
        if (externalAccount != null) {
            loginType = externalAccount.optString("login_type");
            if (TextUtils.isEmpty(loginType)) {
                loginType = externalAccount.optString("auth_provider_code");
            }
        }

        if (!TextUtils.isEmpty(loginType)) {
            return loginType;
        } else {
            return credentialCode;
        }
    }

    private String getUserName(final String userName, final JSONObject externalAccount) {
        String name = userName;

        if (externalAccount != null) {
            String login_type = externalAccount.optString("login_type");
            if (TextUtils.isEmpty(login_type)) {
                login_type = externalAccount.optString("auth_provider_code");
            }
            if (!(TextUtils.equals(login_type, NcLoginType.Plaync.getCode())
                || TextUtils.equals(login_type, NcLoginType.Guest.getCode()))) {
                name = externalAccount.optString("external_account_name");
            }
        }
        return name;
    }

    /**
     * Returns false unless the credential code matches the phone-or-email pattern. Otherwise it is
     * tested against a second pattern built from the old login_type, a bar, and the text true or
     * false from comparing the credential code with the old auth_provider_code.
     */
    private boolean isDisconnectedAccount(JSONObject oldAccount, JSONObject newAccount, final String credentialCode) {

        final String phoneOrEmailPattern = NcLoginType.NpPhone.getCode() + "|" + NcLoginType.NpEmail.getCode();
        final String oldAccountDisconnected = oldAccount.optString("login_type")
            + "|" + credentialCode.equals(oldAccount.optString("auth_provider_code"));

        // credential code is neither phone nor email type - not disconnected
        if (!credentialCode.matches(phoneOrEmailPattern)) {
            return false;
        }
        // otherwise determined by the "oldAccountDisconnected" pattern
        else if (credentialCode.matches(oldAccountDisconnected)) {
            return true;
        }
        return false;
    }

    private void notifyLogin() {
        for (OnLoginStateChangeListener listener : mLoginListeners.values()) {
            if (listener != null) {
                listener.onLoggedIn();
            }
        }
    }

    private void notifyLogout() {
        for (OnLoginStateChangeListener listener : mLoginListeners.values()) {
            if (listener != null) {
                listener.onLoggedOut();
            }
        }
    }

    private void updateSession(String session, String sessionSecret) {
        NcPreference.putSession(session);
        NcPreference.putSessionSecret(sessionSecret);
    }
}
