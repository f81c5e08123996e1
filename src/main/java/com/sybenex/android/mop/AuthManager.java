/*
 * Drives the SDK's sign-in paths and reports each outcome to an NcCallback. A chosen login type
 * becomes an authn token through a web page, a custom tab, the Google or Beanfun module, or a
 * guest token. login() then trades that token for a login session, and loginFinish() completes it,
 * detouring through step-up or sign-up web pages when the server asks. The singleton holds shared
 * UI state (progress spinner, dialog fragments, cached country code) and the session made by
 * createSession, which moveGameAccountId needs later. Web results come back through callbacks
 * registered with InternalCallbackHelper before each page opens.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.AuthRequest;
import com.sybenex.android.mop.internal.ApiStatus;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.DialogUtils;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;
import com.sybenex.android.volley.Request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a login state listener when it is built, so a completed login closes the
 * integrated and simple login dialogs through onLoggedIn. Most flows take a MetaData whose API
 * domain tags every error result and, in several places, picks behaviour such as whether the user
 * is saved.
 */
class AuthManager extends BaseManager implements BaseManager.OnLoginStateChangeListener {
	final private static String TAG = AuthManager.class.getSimpleName();

	/**
	 * Carried unchanged along the login, loginFinish and preCheckLogin chain, so the login started
	 * again after sign-up or step-up receives the same instance.
	 */
	public interface PolicyOpenListener {
		void onOpen();
	}

	/**
	 * Receives the result of the two-step session exchange started by login(). The default
	 * handling turns it into an NcCallback result through sendErrorCallback or
	 * sendSuccessCallback, both of which also close the shared progress spinner. Subclasses either
	 * add work through the onPreError and onPreResponse hooks or replace onError or onResponse
	 * entirely.
	 */
	public static class LoginSessionListener {
		private MetaData mMetaData;
		private NcCallback mCallback;
		private LoginData mLoginData;

		public LoginData getLoginData() {
			return mLoginData;
		}

		public MetaData getMetaData() {
			return mMetaData;
		}

		/**
		 * Without LoginData, getWebViewParmCountryCode falls back to the global country code, and
		 * no multinational country is stored on success.
		 */
		LoginSessionListener(NcCallback callback, MetaData metaData) {
			mCallback = callback;
			mMetaData = metaData;
		}

		LoginSessionListener(NcCallback callback, LoginData loginData, MetaData metaData) {
			mCallback = callback;
			mMetaData = metaData;
			mLoginData = loginData;
		}

		/**
		 * Builds the error from the server response and tags it with this listener's API domain,
		 * so callers can pass raw HTTP failures straight through.
		 */
		final void onNpError(HttpResponse response) {
			onError(NcJSONObject.buildNpError(mMetaData.getApiDomain(), response));
		}

		final void onGeneralError(NcError.Error error) {
			onError(NcJSONObject.buildError(mMetaData.getApiDomain(), error));
		}

		final void onGeneralError(NcError.Error error, String error_desc) {
			onError(NcJSONObject.buildError(mMetaData.getApiDomain(), error, error_desc));
		}

		/**
		 * The onPreError hook runs before the null check on the callback, so subclass cleanup such
		 * as dropping a rejected guest token happens even when nobody waits for the result.
		 */
		void onError(NcJSONObject error) {
			onPreError(error);

			if (mCallback != null) {
				get().sendErrorCallback(mMetaData.getApiDomain(), NcResultBuilder.buildError(error), mCallback);
			}
		}

		protected void onPreError(NcJSONObject error) {
		}

		/**
		 * Order matters here: the simple-login user is saved first, loginInternal then records the
		 * new login, the onPreResponse hook runs, and only then is the reply built for the caller.
		 * A null loginType skips loginInternal; this happens when NcLoginType.get cannot resolve a
		 * code returned by the web page.
		 */
		void onResponse(NcLoginType loginType, HttpResponse response) {
			// For the simple-login domain the user entry is saved together with the current static
			// custom params, so showSimpleLogin can later hand the same params back for that user
			// through getLoginCustomParams.
			if (mMetaData.getApiDomain() == NcDomain.NcAuth_ShowSimpleLogin.getCode()) {
				LogUtils.d(TAG, "showSimpleLogin : %s", response);
				get().saveUser(response.getData(), false, mCustomParams);
			}

			if (loginType != null) {
				get().loginInternal(loginType.getCode(), response.getData());
			}

			onPreResponse(response);

			// The caller gets either user_id or game_account_id, chosen by the environment, plus
			// login_name and user_name. Missing fields become empty strings through optString.
			NcJSONObject data = new NcJSONObject();
			if (NcEnvironment.get().isBasedOnUserId()) {
				data.put("user_id", response.getData().optString("user_id"));
			} else {
				data.put("game_account_id", response.getData().optString("game_account_id"));
			}
			data.put("login_name", response.getData().optString("login_name"));
			data.put("user_name", response.getData().optString("user_name"));
			// Custom params from the third-party web page are merged only for the ShowLogin and
			// ShowSimpleLogin domains, because those are the flows that clear them first through
			// initCustomParams.
			if (mMetaData.getApiDomain() == NcDomain.NcAuth_ShowLogin.getCode()
					|| mMetaData.getApiDomain() == NcDomain.NcAuth_ShowSimpleLogin.getCode()) {
				if (mCustomParams != null) {
					for (Map.Entry<String, String> entry : mCustomParams.entrySet()) {
						data.put(entry.getKey(), entry.getValue());
					}
				}
			}

			// Stores the chosen country. On a later multinational showLogin, that stored value
			// lets the code skip the country picker and go straight to the Ncj or Nct login.
			if (mLoginData != null && mLoginData.isMultinational()) {
				NcPreference.putMultinationalLoginCountryCode(mLoginData.getSelectedCountryCode());
			}

			if (mCallback != null) {
				get().sendSuccessCallback(mCallback, data);
			}
		}

		protected void onPreResponse(HttpResponse response) {
		}
	}

	/**
	 * Watches the activity that showed the login UI, so that destroying it does not leave the
	 * spinner up or the ShowLogin API lock held. It is registered only on Android Q and later,
	 * through the per-activity registration in showLogin.
	 */
	private class ActivityLifecycleCallbacksForShowLogin implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		/**
		 * Dismisses the spinner without nulling the field, so a later sendErrorCallback or
		 * sendSuccessCallback may call dismiss a second time on the same dialog.
		 */
		@Override
		public void onActivityDestroyed(Activity activity) {
			if (mProgressSpinnerDialog != null) {
				mProgressSpinnerDialog.dismiss();
			}

			// Releases the ShowLogin lock so another showLogin call can run after the user leaves
			// the activity mid-login.
			ApiStatus.releaseLock(NcDomain.NcAuth_ShowLogin);
			// Activity.registerActivityLifecycleCallbacks only exists from API 29, and the
			// listener only ever receives events for the activity it was registered on. This check
			// mirrors the one in showLogin, so the listener is removed exactly where it was added.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				activity.unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksForShowLogin.this);
			}
		}
	}

	/**
	 * Mutable state for one login attempt, shared by login, loginFinish, the step-up retry and the
	 * sign-up re-login. The activity is kept so the step-up and sign-up web pages can be started
	 * from it.
	 */
	class LoginSessionInfo {

		/**
		 * Set by preCheckLogin after the sign-up page succeeds. login() then sends the NpAccount
		 * provider code instead of the original provider's code.
		 */
		public static final short THIRD_PARTY_NEW_ACCOUNT = 1;

		private Activity mActivity;

		private NcLoginType mLoginType;
		/**
		 * The provider code sent to the session-token request. It may differ from mLoginType's own
		 * code, as with the trimmed, lower-cased code used by loginByAuthnTokenForDev.
		 */
		private String mAuthProviderCode;

		/**
		 * Filled from the session-token response in login(). A successful step-up resets it to
		 * null and replaces mLoginSessionId before loginFinish runs again.
		 */
		private String mLoginSession;
		private String mLoginSessionId;
		private String mPolicySession;

		/**
		 * Defaults to 0, which login() treats as an ordinary attempt that uses mAuthProviderCode.
		 */
		private short mType;

		/**
		 * Derives the provider code from the login type; a null type leaves the code null.
		 */
		public LoginSessionInfo(Activity activity, NcLoginType loginType) {
			mActivity = activity;
			mLoginType = loginType;
			if (loginType != null) {
				mAuthProviderCode = loginType.getCode();
			}
		}

		/**
		 * Takes the provider code as given, independent of the login type, so a flow can log in
		 * under NcLoginType.Unknown with any provider code.
		 */
		public LoginSessionInfo(Activity activity, NcLoginType loginType, String authProviderCode) {
			mActivity = activity;
			mLoginType = loginType;
			mAuthProviderCode = authProviderCode;
		}

		public Activity getActivity() {
			return mActivity;
		}

		public String getAuthProviderCode() {
			return mAuthProviderCode;
		}

		public String getLoginSession() {
			return mLoginSession;
		}

		public String getLoginSessionId() {
			return mLoginSessionId;
		}

		public NcLoginType getLoginType() {
			return mLoginType;
		}

		public String getPolicySession() {
			return mPolicySession;
		}

		public short getType() {
			return mType;
		}

		public void setActivity(Activity activity) {
			mActivity = activity;
		}

		public void setAuthProviderCode(String authProviderCode) {
			mAuthProviderCode = authProviderCode;
		}

		public void setLoginSession(String loginSession) {
			mLoginSession = loginSession;
		}

		public void setLoginSessionId(String loginSessionId) {
			mLoginSessionId = loginSessionId;
		}

		public void setLoginType(NcLoginType loginType) {
			mLoginType = loginType;
		}

		public void setPolicySession(String policySession) {
			mPolicySession = policySession;
		}

		public void setType(short type) {
			mType = type;
		}
	}

	/**
	 * Created lazily by get(); the constructor's listener registration happens on that first call.
	 */
	private static AuthManager mInstance;
	/**
	 * Static so that the static nested LoginSessionListener can read it without an enclosing
	 * instance. It is set from a third-party web result in loginThirdPartyAuthWeb and cleared by
	 * initCustomParams when showLogin or showSimpleLoginWithVerifySession starts.
	 */
	private static HashMap<String, String> mCustomParams;

	/**
	 * A single final instance, so the unregister call in onActivityDestroyed removes the same
	 * object that showLogin registered.
	 */
	private final ActivityLifecycleCallbacksForShowLogin mActivityLifecycleCallbacksForShowLogin = new ActivityLifecycleCallbacksForShowLogin();

	/**
	 * Created by showLogin and recreated by the retry button in handleMultinationalWebLoginError.
	 * sendErrorCallback, sendSuccessCallback and errorShowLoginByNp dismiss it and set it to null,
	 * so any later result finds no spinner to close.
	 */
	private ProgressSpinnerDialog mProgressSpinnerDialog;
	/**
	 * Reply from the last createSession call, used by moveGameAccountId as the target session. It
	 * is set to null once a move succeeds.
	 */
	private NcJSONObject mCreatedSessionInfo;
	private String mExternalAccountName;
	/**
	 * Set to true by preCheckLogin when the rebuilt sign-up URL is tagged for GDPR; read through
	 * getAddGdprPolicy.
	 */
	private boolean mAddGdprPolicy = false;
	/**
	 * The service countries offered by the country picker. selectCountry clears and refills it
	 * before each selection.
	 */
	private final ArrayList<String> mServiceCountryList = new ArrayList<>();
	/**
	 * Country guessed from geolocation. Once non-empty, selectCountry shows the picker straight
	 * away without asking the server again.
	 */
	private String mCountryCode;

	/**
	 * Each dialog fragment is kept while it is shown so it can be dismissed from other flows; null
	 * means the next show builds a new one.
	 */
	private NcLoginDialogFragment mLoginDialogFragment;
	private NcSimpleLoginDialogFragment mSimpleLoginDialogFragment;
	private NcCountrySelectionDialogFragment mCountrySelectionDialogFragment;

	/**
	 * Lazy singleton: the null check is repeated inside the class lock, so two threads racing on
	 * the first call still build only one instance.
	 */
	public static AuthManager get() {
		if (mInstance == null) {
			synchronized (AuthManager.class) {
				if (mInstance == null) {
					mInstance = new AuthManager();
				}
			}
		}
		return mInstance;
	}

	private AuthManager() {
		addLoginListener(TAG, this);
	}

	/**
	 * A completed login from any flow closes both login dialogs, because the dialogs themselves do
	 * not close on success.
	 */
	@Override
	public void onLoggedIn() {
		dismissIntegratedLoginSelect();
		dismissSimpleLogin();
	}

	@Override
	public void onLoggedOut() {
	}

	/**
	 * Fire-and-forget: logoutAll does not wait for this, and the module's result is only logged.
	 */
	private void beanfunLogoutInternal(final MetaData metaData) {
		InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
				.callback(Constants.MODULE_BEANFUN_AUTH_LOGOUT, new NcCallback() {

					@Override
					public void onCompleted(NcResult result) {
						if (result.hasError()) {
							LogUtils.e(TAG, "logoutAll/beanfunLogout - Error : %s", result.getError());
						} else {
							LogUtils.d(TAG, "logoutAll/beanfunLogout - Success. result : %s", result.getData());
						}
					}
				}, metaData);
	}

	/**
	 * dismissAllowingStateLoss also works after the activity has saved its state. Nulling the
	 * field makes the next showCountrySelectionDialog build a new fragment.
	 */
	private void dismissCountrySelection() {
		if (mCountrySelectionDialogFragment != null) {
			mCountrySelectionDialogFragment.dismissAllowingStateLoss();
			mCountrySelectionDialogFragment = null;
		}
	}

	private void dismissIntegratedLoginSelect() {
		if (mLoginDialogFragment != null) {
			mLoginDialogFragment.dismissAllowingStateLoss();
			mLoginDialogFragment = null;
		}
	}

	private void dismissSimpleLogin() {
		if (mSimpleLoginDialogFragment != null) {
			mSimpleLoginDialogFragment.dismissAllowingStateLoss();
			mSimpleLoginDialogFragment = null;
		}
	}

	/**
	 * globalType 에 해당하는 로그인 타입이 있는지 확인한다.
	 * 
	 * @param loginTypes
	 * @return true : 글로벌 로그인 타입 있음, false : 글로벌 로그인 타입 없음
	 */
	private Boolean existGlobalType(List<String> loginTypes) {

		// Returns true at the first code that is neither the Nct nor the Ncj code. For example,
		// [Nct, Google] gives true; [Nct, Ncj] and an empty list give false. selectCountry uses it
		// to decide whether to offer the global country.
		for (String loginCode : loginTypes) {
			if (!loginCode.equals(NcLoginType.Nct.getCode()) && !loginCode.equals(NcLoginType.Ncj.getCode())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Ends an account move with a POST to move;end. The request is authorised by the session
	 * passed in, not by the stored one: moveGameAccountId passes the session from createSession,
	 * and the transfer-code path passes the current one. token_id is sent only when non-empty, so
	 * the transfer-code call, which passes null, sends token_secret alone.
	 */
	private void finishMovingGameAccountIdInternal(final String tokenSecret, final String tokenId,
			final String session, final BaseHttpRequest.Listener listener, final MetaData metaData) {
		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

		NcJSONObject body = new NcJSONObject();
		body.put("token_secret", tokenSecret);
		if (!TextUtils.isEmpty(tokenId)) {
			body.put("token_id", tokenId);
		}
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, "/users/v1.0/me/game_accounts/move;end", body, token,
				new BaseHttpRequest.Listener() {
					@Override
					public void onError(HttpResponse response) {
						if (listener != null) {
							listener.onError(response);
						}
					}

					@Override
					public void onResponse(HttpResponse response) {
						if (listener != null) {
							listener.onResponse(response);
						}
					}
				});
		request.execute(metaData);
	}

	/**
	 * Runs after the Beanfun module login succeeds. It asks the module for an authn token and
	 * feeds it to createSessionInternal, which builds the transfer target session.
	 */
	private void getBeanfunAuthnTokenInternal(final Activity activity, final String targetLoginType,
			final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
		InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH)
				.callback(Constants.MODULE_BEANFUN_AUTH_GET_BEANFUN_AUTHN_TOKEN, new NcCallback() {

					@Override
					public void onCompleted(NcResult result) {
						if (result.hasError()) {
							LogUtils.e(TAG, "loginForTransferAccount/getBeanfunAuthnToken - Error : %s",
									result.getError());
							setCallbackBuildError(metaData.getApiDomain(), result, callback);
						} else {
							LogUtils.d(TAG, "loginForTransferAccount/getBeanfunAuthnToken - Success. result : %s",
									result.getData());
							String authnToken = result.getData().optString("authn_token");
							createSessionInternal(activity, authnToken, targetLoginType, currentGameAccountId, callback,
									metaData);
						}
					}
				}, metaData);
	}

	/**
	 * Google counterpart of getBeanfunAuthnTokenInternal: the module's authn_token is passed to
	 * createSessionInternal along with the remembered current game account id.
	 */
	private void getGoogleAuthnTokenInternal(final Activity activity, final String targetLoginType,
			final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
		InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH).callback(Constants.MODULE_GOOGLE_AUTH_GET_GOOGLE_AUTHN_TOKEN,
				activity, new NcCallback() {

					@Override
					public void onCompleted(NcResult result) {
						if (result.hasError()) {
							LogUtils.e(TAG, "loginForTransferAccount/getGoogleAuthnToken - Error : %s",
									result.getError());
							setCallbackBuildError(metaData.getApiDomain(), result, callback);
						} else {
							LogUtils.d(TAG, "loginForTransferAccount/getGoogleAuthnToken - Success. result : %s",
									result.getData());
							String authnToken = result.getData().optString("authn_token");
							createSessionInternal(activity, authnToken, targetLoginType, currentGameAccountId, callback,
									metaData);
						}
					}
				}, metaData);
	}

	/**
	 * Runs the request without metadata.
	 */
	private void getGuestToken(final BaseHttpRequest.Listener listener) {
		getGuestToken(listener, null);
	}

	/**
	 * Asks for a guest authn token using an app-type access token with no value and the app id in
	 * the body. Every caller reads authn_token from the reply and treats an empty one as an error.
	 */
	private void getGuestToken(final BaseHttpRequest.Listener listener, MetaData metaData) {
		NcJSONObject body = new NcJSONObject();
		body.put("app_id", NcPlatformSdk.getAppIdInternal());

		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.APP, null);

		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, "/sessions/v1.0/guest_token", body, token, listener);
		request.execute(metaData);
	}

	/**
	 * Scans the stored user list in order and returns the login_custom_params of the first entry
	 * whose user_id matches. It returns null when no user matches or the entry has no such object.
	 */
	private static JSONObject getLoginCustomParams(String userId) {
		ArrayList<JSONObject> userList = NcPreference.getUserList();
		for (int i = 0; i < userList.size(); i++) {
			JSONObject userInfo = userList.get(i);
			if (TextUtils.equals(userId, userInfo.optString("user_id"))) {
				return userInfo.optJSONObject("login_custom_params");
			}
		}
		return null;
	}

	/**
	 * 멀티내셔널 - 로그인 Params로 넘어갈 국가 코드값 확인
	 *
	 * @param loginData
	 * @return countryCode
	 */
	private String getWebViewParmCountryCode(LoginData loginData) {

		// Priority is an explicitly selected country, then the NCJ code when Ncj is the only login
		// type, then the NCT code when Nct is the only one, and otherwise the global code. For
		// example, types [Ncj] with nothing selected give the NCJ code, while [Ncj, Google] give
		// the global code.
		String countryCode = MultinationalCountryCodeType.GLOBAL.getCountryCode();

		if (loginData != null) {
			boolean existOnlyNcj = loginData.getLoginTypes().size() == 1
					&& TextUtils.equals(NcLoginType.Ncj.getCode(), loginData.getLoginTypes().get(0));
			boolean isExistOnlyNct = loginData.getLoginTypes().size() == 1
					&& TextUtils.equals(NcLoginType.Nct.getCode(), loginData.getLoginTypes().get(0));

			if (!TextUtils.isEmpty(loginData.getSelectedCountryCode())) {
				countryCode = loginData.getSelectedCountryCode();
			} else if (existOnlyNcj) {
				countryCode = MultinationalCountryCodeType.NCJ.getCountryCode();
			} else if (isExistOnlyNct) {
				countryCode = MultinationalCountryCodeType.NCT.getCountryCode();
			}
		}

		return countryCode;
	}

	/**
	 * No callback is passed, so logoutAll does not wait for the Google module.
	 */
	private void googleLogoutInternal(final Activity activity, final MetaData metaData) {
		InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH).callback(Constants.MODULE_GOOGLE_AUTH_LOGOUT,
				activity, null, metaData);
	}

	private void googlePlayGameLogoutInternal(final Activity activity, final MetaData metaData) {
		InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH).callback(Constants.MODULE_GOOGLE_PLAY_GAME_LOGOUT,
				activity, null, metaData);
	}

	/**
	 * Obtains a PlayNC authn token from the login web page without creating a session. The caller
	 * receives plaync_authn_token or an error. Both callbacks must be registered before
	 * startPlayncLoginWeb opens the page, because the page reports back through the PLAYNC_LOGIN
	 * internal callback.
	 */
	void loginPlaync(final Activity activity, NcLoginType type, final NcCallback callback,
			final int loginBehavior, final MetaData metaData) {
		if (isEmptyLoginWebUrl()) {
			responseLoginUrlError(metaData.getApiDomain(), callback);
			return;
		}

		CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);

		InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, new InternalCallback() {
			@Override
			public Object callback(Object... args) {
				// The web page sends [false, error code] on failure and [true, token] on success.
				// The casts assume exactly this shape.
				boolean result = (Boolean) args[0];

				if (!result) {
					if (callback != null) {
						int error = (Integer) args[1];
						callback.onCompleted(
								NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error)));
					}

					return null;
				}

				String loginToken = (String) args[1];
				if (callback != null) {
					NcJSONObject data = new NcJSONObject();
					data.put("plaync_authn_token", loginToken);
					callback.onCompleted(NcResultBuilder.buildSuccess(data));
				}

				return null;
			}
		});

		startPlayncLoginWeb(activity, type, metaData);
	}

	/**
	 * Gets an authn token for the given type without logging in. Every successful path hands the
	 * caller a result with authn_token. The PlayNC types convert the plaync_authn_token key; the
	 * third-party web types also add auth_provider_code through loginThirdPartyAuthWeb.
	 */
	private void loginAuthProvider(final Activity activity, final NcLoginType loginType, final NcCallback callback,
			final MetaData metaData) {
		NcCallback authProviderCallback = new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.hasError()) {
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(result.getError()));
					}
					return;
				}
				JSONObject authProviderData = result.getData();
				try {
					String authnToken = authProviderData.getString("plaync_authn_token");
					NcJSONObject jsonObject = new NcJSONObject();
					jsonObject.put("authn_token", authnToken);
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onCompleted(
								NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
					}
				}
			}
		};

		// Types with no case here fall to default, and nothing is started.
		switch (loginType) {
		case Plaync:
		case NpEmail:
		case NpPhone:
			loginPlaync(activity, loginType, authProviderCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
			break;
		case Guest:
			// A cached guest token is returned at once with no request. Otherwise a new one is
			// fetched and returned without being stored here.
			String guestToken = NcPreference.getGuestToken();
			if (!TextUtils.isEmpty(guestToken)) {
				try {
					JSONObject data = new JSONObject();
					data.put("authn_token", guestToken);
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildSuccess(data));
					}
				} catch (JSONException e) {
					LogUtils.e(TAG, "JSONException: " + e.getMessage());
					if (callback != null) {
						callback.onCompleted(
								NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
					}
				}
				return;
			}
			getGuestToken(new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					String authnToken = response.getData().optString("authn_token");
					if (TextUtils.isEmpty(authnToken)) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
						}
						return;
					}

					try {
						JSONObject data = new JSONObject();
						data.put("authn_token", authnToken);
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(data));
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "JSONException: " + e.getMessage());
						if (callback != null) {
							callback.onCompleted(
									NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
						}
					}
				}

				@Override
				public void onError(HttpResponse response) {
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
					}
				}
			}, metaData);
			break;
		case Google:
			// The Google module is asked to log out first, and the Google login starts inside that
			// completion whatever the logout result was. The extra argument 1 is passed to the
			// module as is.
			final InternalCallback googleInternalCallback = InternalCallbackHelper
					.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH);
			googleInternalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGOUT, activity, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					googleInternalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE, activity, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result.hasError()) {
								LogUtils.e(TAG, "loginAuthProvider/loginGoogle - Error : %s", result.getError());
								setCallbackBuildError(metaData.getApiDomain(), result, callback);
							} else {
								LogUtils.d(TAG, "loginAuthProvider/loginGoogle - Success. result : %s",
										result.getData());
								try {
									// Builds the authn token by Base64-encoding the text
									// "id_token=" followed by the Google id token, with NO_WRAP so
									// the result has no line breaks. A missing google_id_token
									// throws and is reported as INVALID_JSON_DATA.
									String authnTokenParam = "id_token=" + result.getData().getString("google_id_token");
									String encodedAuthnTokenParam = Base64.encodeToString(authnTokenParam.getBytes(),
											Base64.NO_WRAP);
									LogUtils.d(TAG, "authn_token created");
									NcJSONObject jsonObject = new NcJSONObject();
									jsonObject.put("authn_token", encodedAuthnTokenParam);
									if (callback != null) {
										callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (callback != null) {
										callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
												NcError.Error.INVALID_JSON_DATA));
									}
								}
							}
						}
					}, 1, metaData);
				}
			}, metaData);
			break;
		case Facebook:
		case Twitter:
		case Line:
		case Appleid:
		case Vk:
		case PlayStation:
		case XBox:
		case Steam:
		case Nintendo:
		case Nct:
		case Ncj:
			// loginForNp is false on this path, so loginThirdPartyAuthWeb only returns authn_token
			// and auth_provider_code and creates no session.
			loginThirdPartyAuthWeb(activity, loginType, callback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
			break;
		case Beanfun:
			final InternalCallback beanfunInternalCallback = InternalCallbackHelper
					.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH);
			beanfunInternalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGOUT, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					beanfunInternalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGIN_BEANFUN, activity, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result.hasError()) {
								LogUtils.e(TAG, "loginAuthProvider/loginBeanfun - Error : %s", result.getError());
								setCallbackBuildError(metaData.getApiDomain(), result, callback);
							} else {
								LogUtils.d(TAG, "loginAuthProvider/loginBeanfun - Success. result : %s",
										result.getData());
								try {
									// Same scheme as Google, but the text encoded is "token="
									// followed by the Beanfun access token.
									String authnTokenParam = "token=" + result.getData().getString("beanfun_access_token");
									String encodedAuthnTokenParam = Base64.encodeToString(authnTokenParam.getBytes(),
											Base64.NO_WRAP);
									LogUtils.d(TAG, "authn_token created");
									NcJSONObject jsonObject = new NcJSONObject();
									jsonObject.put("authn_token", encodedAuthnTokenParam);
									if (callback != null) {
										callback.onCompleted(NcResultBuilder.buildSuccess(jsonObject));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (callback != null) {
										callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
												NcError.Error.INVALID_JSON_DATA));
									}
								}
							}
						}
					}, 1, metaData);
				}
			}, metaData);
			break;
		default:
			break;
		}
	}

	/**
	 * Second step of the session exchange. It sends the login session, its id and the device
	 * token. A reply without next_step ends the login. A next_step with stepup sends the user to
	 * the step-up web page and calls this method again afterwards. An error with code 24900 and a
	 * signup_session goes to the sign-up page through preCheckLogin.
	 */
	private void loginFinish(final LoginSessionInfo loginSessionInfo, final LoginSessionListener loginSessionListener,
			final PolicyOpenListener policyOpenListener) {
		LogUtils.d(TAG, "call loginFinish");

		AuthRequest.loginFinish(loginSessionInfo.getLoginSession(), loginSessionInfo.getLoginSessionId(),
				ExtraManager.get().getDeviceToken(), new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse response) {
						LogUtils.d(TAG, "loginFinish onResponse : %s", response);
						JSONObject nextStepObject = response.getData().optJSONObject("next_step");
						if (nextStepObject == null) {
							String session = response.getData().optString("session");
							String sessionSecret = response.getData().optString("session_secret");
							// The simple-login domain requires user_credential_code. If it is
							// missing, the just-created session is logged out before
							// INVALID_RESPONSE_DATA is reported, so no session is left open behind
							// the error.
							if (loginSessionListener.getMetaData().getApiDomain() == NcDomain.NcAuth_ShowSimpleLogin
									.getCode()) {
								final String userCredentialCode;
								try {
									userCredentialCode = response.getData().getString("user_credential_code");
								} catch (JSONException e) {
									logout(new NcCallback() {
										@Override
										public void onCompleted(NcResult result) {
											loginSessionListener
													.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
										}
									}, null, session, loginSessionListener.getMetaData());
									return;
								}
								// For a phone credential the display name is fetched as well.
								// display_name and user_credential_code are added to the reply
								// data, and setData puts the extended data back before it is
								// passed on. Any failure here also logs the new session out first.
								if (TextUtils.equals(userCredentialCode, NcLoginType.NpPhone.getCode())) {
									AuthRequest.getUserCredential(session, userCredentialCode, new BaseHttpRequest.Listener() {
										@Override
										public void onResponse(final HttpResponse userCredentialResponse) {
											NcJSONObject data = response.getData();
											try {
												data.put("display_name", userCredentialResponse.getData().getString("display_name"));
											} catch (JSONException e) {
												logout(new NcCallback() {
													@Override
													public void onCompleted(NcResult result) {
														loginSessionListener
																.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
													}
												}, null, session, loginSessionListener.getMetaData());
												return;
											}
											data.put("user_credential_code", userCredentialCode);
											response.setData(data);
											loginSessionListener.onResponse(loginSessionInfo.getLoginType(), response);
										}

										@Override
										public void onError(final HttpResponse userCredentialCodeResponse) {
											logout(new NcCallback() {
												@Override
												public void onCompleted(NcResult result) {
													loginSessionListener.onNpError(userCredentialCodeResponse);
												}
											}, null, session, loginSessionListener.getMetaData());
										}
									}).execute(loginSessionListener.getMetaData());
								} else {
									loginSessionListener.onResponse(loginSessionInfo.getLoginType(), response);
								}
							} else {
								// For the Login and ShowLogin domains, with always-store-sessions
								// enabled, the session and its secret are added to the reply and
								// the user is saved. This lets the simple-login list offer this
								// account later.
								if ((loginSessionListener.getMetaData().getApiDomain() == NcDomain.NcAuth_Login.getCode()
										|| loginSessionListener.getMetaData().getApiDomain() == NcDomain.NcAuth_ShowLogin
												.getCode())
										&& NcEnvironment.get().getEnableAlwaysStoreSessions()) {
									NcJSONObject data = response.getData();
									data.put("session", session);
									data.put("session_secret", sessionSecret);
									saveUser(data, true, null);
								}
								loginSessionListener.onResponse(loginSessionInfo.getLoginType(), response);
							}
						} else {
							JSONObject stepupObject = nextStepObject.optJSONObject("stepup");
							// A next step other than stepup is not handled and ends the login with
							// NOT_IMPLEMENTATION_LOGIN_STEP.
							if (stepupObject == null) {
								loginSessionListener.onGeneralError(NcError.Error.NOT_IMPLEMENTATION_LOGIN_STEP);
								return;
							}

							String stepupId = stepupObject.optString("stepup_id");
							if (TextUtils.isEmpty(NcEnvironment.get().getStepUpWebUrl())) {
								loginSessionListener.onGeneralError(NcError.Error.NOT_SET_SERVER_URL,
										"stepup_web_url is not set");
							} else {
								// The step-up page reports [true, new login session id], or
								// [false, error code, description]. On success the old session is
								// cleared, so only the new id is sent when loginFinish is called
								// again.
								InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.LOGIN_STEPUP,
										new InternalCallback() {
											@Override
											public Object callback(Object... args) {
												boolean result = (boolean) args[0];

												if (result) {
													String loginSessionId = args[1].toString();

													loginSessionInfo.setLoginSession(null);
													loginSessionInfo.setLoginSessionId(loginSessionId);
													loginFinish(loginSessionInfo, loginSessionListener, policyOpenListener);
												} else {
													int errorCode = (int) args[1];
													String errorDesc = (String) args[2];
													loginSessionListener.onGeneralError(NcError.Error.getError(errorCode), errorDesc);
												}

												return null;
											}
										});

								String loginSessionId = loginSessionInfo.getLoginSessionId();
								String stepupWebUrl = NcEnvironment.get().getStepUpWebUrl();
								String returnUrl = "ncmop" + "://" + "login_stepup";
								String encodedReturnUrl = Utils.UrlEncode(returnUrl);
								String countryCode = getWebViewParmCountryCode(
										loginSessionListener.getLoginData());
								// A configured URL whose path is longer than "/" is used
								// unchanged. An empty or "/" path is rebuilt as protocol, host and
								// "/stepup", which keeps no port. Text that is not a valid URL is
								// used raw.
								UriBuilder uriBuilder = UriBuilder.create();
								try {
									URL url = new URL(stepupWebUrl);
									if (url.getPath().length() > 1) {
										uriBuilder.path(url.toString());
									} else {
										uriBuilder.path(String.format("%s://%s%s", url.getProtocol(), url.getHost(),
												"/stepup"));
									}
								} catch (MalformedURLException e) {
									uriBuilder.path(stepupWebUrl);
								}
								// The return URI is URL-encoded so it survives as a single query
								// parameter value, and the country code follows the priority set
								// out in getWebViewParmCountryCode.
								uriBuilder.param("login_session_id", loginSessionId)
										.param("stepup_id", stepupId)
										.param("return_uri", encodedReturnUrl)
										.param(PlatformSdkManager.get().getWebExtraParams())
										.param("country_code", countryCode);
								// The page opens inside NcWebViewFragment with the built URL, no
								// auth requirement and the caller's metadata, which travels with
								// it.
								Bundle bundle = new Bundle();
								bundle.putInt("extra_action", 115);
								bundle.putInt("action_code", NcWebViewFragment.ACTION_CODE_LOGIN_STEPUP);
								bundle.putString("extra_key_custom_url", uriBuilder.toString());
								bundle.putBoolean("extra_key_custom_auth_required", false);
								bundle.putSerializable("extra_key_custom_metadata", loginSessionListener.getMetaData());
								Utils.startNcActivity(loginSessionInfo.getActivity(), NcWebViewFragment.class, bundle);
							}
						}
					}

					@Override
					public void onError(HttpResponse response) {
						// Mirrors the error handling in login(): both steps can require sign-up,
						// and both send it to preCheckLogin.
						LogUtils.d(TAG, "loginFinish onError : %s", response);
						int error = response.getError().optInt("error");
						String signupSession = response.getError().optString("signup_session");

						if (error == 24900 && !TextUtils.isEmpty(signupSession)) {
							preCheckLogin(signupSession, loginSessionInfo, loginSessionListener, policyOpenListener);
						} else {
							loginSessionListener.onNpError(response);
						}
					}
				}).execute(loginSessionListener.getMetaData());
	}

	/**
	 * Sends the user through the sign-up policy web page, then logs in again. The page reports
	 * [false, error code] or [true, login token]. On success the attempt is marked
	 * THIRD_PARTY_NEW_ACCOUNT, so login() uses the NpAccount provider code with the new token.
	 */
	private void preCheckLogin(final String signupSession, final LoginSessionInfo loginSessionInfo,
			final LoginSessionListener loginSessionListener, final PolicyOpenListener policyOpenListener) {
		if (TextUtils.isEmpty(NcEnvironment.get().getSignUpPolicyUrl())) {
			loginSessionListener.onGeneralError(NcError.Error.NOT_SET_SERVER_URL, "sign_up_policy_url is not set");
		} else {
			InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.SIGN_UP, new InternalCallback() {
				@Override
				public Object callback(Object... args) {
					if (!(boolean) args[0]) {
						int errorCode = (int) args[1];
						loginSessionListener.onGeneralError(NcError.Error.getError(errorCode));
						return null;
					}

					String loginToken = (String) args[1];
					LogUtils.d(TAG, "loginToken received");
					loginSessionInfo.setType(LoginSessionInfo.THIRD_PARTY_NEW_ACCOUNT);
					login(loginSessionInfo, loginToken, loginSessionListener, policyOpenListener);

					return null;
				}
			});

			String policySignUpUrl = NcEnvironment.get().getSignUpPolicyUrl();
			String signupReturnUrl = "ncmop" + "://" + "sign-up";
			String encodedReturnUrl = Utils.UrlEncode(signupReturnUrl);

			UriBuilder uriBuilder = UriBuilder.create();
			try {
				URL url = new URL(policySignUpUrl);
				// As with step-up, a URL whose path is longer than "/" is used unchanged. Only the
				// rebuilt form, ending in /signup/proc, gets the from parameter and the GDPR
				// check.
				if (url.getPath().length() > 1) {
					uriBuilder.path(url.toString());
				} else {
					String from = "msdkv3";
					// With the GDPR policy enabled and consent still unknown, from becomes
					// "msdkv3.EEA" and mAddGdprPolicy is set. Any other case keeps "msdkv3".
					if (NcEnvironment.get().getPolicyEnable("gdpr")) {
						if (NcPreference.getGdprConsentMode() == NcPolicyConsentValue.UNKNOWN.getStatus()) {
							from += ".EEA";
							mAddGdprPolicy = true;
						}
					}
					uriBuilder.path(String.format("%s://%s%s", url.getProtocol(), url.getHost(),
							"/signup/proc")).param("from", from);
				}
			} catch (MalformedURLException ignore) {
				uriBuilder.path(policySignUpUrl);
			}

			// signup_session comes from the failed login reply, so the page can continue that
			// sign-up. The app id and the common web extras are added as well.
			uriBuilder.param("signup_session", signupSession)
					.param("signup_return_url", encodedReturnUrl)
					.param("app_id", NcPlatformSdk.getAppIdInternal()).param(PlatformSdkManager.get().getWebExtraParams());

			uriBuilder.param("country_code", getWebViewParmCountryCode(loginSessionListener.getLoginData()));

			Bundle bundle = new Bundle();
			bundle.putInt("extra_action", 104);
			bundle.putInt("action_code", NcWebViewFragment.ACTION_CODE_SIGN_UP);
			bundle.putString("extra_key_custom_url", uriBuilder.toString());
			bundle.putBoolean("extra_key_custom_auth_required", false);
			bundle.putSerializable("extra_key_custom_metadata", loginSessionListener.getMetaData());
			Utils.startNcActivity(loginSessionInfo.getActivity(), NcWebViewFragment.class, bundle);
		}
	}

	/**
	 * Sends the SMS opt-in as 1 or 0, together with the number, using the stored session. The
	 * sent-to-server flag is set as soon as the request is started, without waiting for the reply,
	 * and errors only go through checkSessionError.
	 */
	private void putSmsAgreement(boolean flag, String number, final MetaData metaData) {
		String session = NcPreference.getSession();
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

		NcJSONObject data = new NcJSONObject();
		data.put("mobile_phone_number", number);
		data.put("opt_in_sms", flag ? 1 : 0);
		final NcHttpRequest request = new NcHttpRequest(Request.Method.PUT, "/account/v1.0/my/contacts/sms_optin", data,
				accessToken, new BaseHttpRequest.Listener() {

					@Override
					public void onError(HttpResponse response) {
						checkSessionError(response, null, metaData);
					}

					@Override
					public void onResponse(HttpResponse response) {
					}
				});
		request.execute(metaData);
		NcPreference.putSmsAgreementSentToServer(true);
	}

	/**
	 * Both the log line and the error description tell the integrator to set the address through
	 * NcPlatformSdk.setAddress(). Nothing is reported when there is no callback.
	 */
	private void responseLoginUrlError(int apiDomain, NcCallback callback) {
		LogUtils.e(TAG, "Login web url is not set. Please call 'NcPlatformSdk.setAddress()'.");
		if (callback != null) {
			sendErrorCallback(apiDomain,
					NcResultBuilder.buildError(apiDomain, NcError.Error.NOT_SET_SERVER_URL,
							"Login web url is not set. Please call 'NcPlatformSdk.setAddress()'."),
					callback);
		}
	}

	/**
	 * The spinner keeps running but loses its dim and progress visuals while the picker is up. The
	 * fragment gets mCountryCode and the list only when it is created; a reused fragment keeps
	 * what it was built with.
	 */
	private void showCountrySelectionDialog(final Activity activity, final LoginData loginData) {
		useProgressSpinner(false);
		if (mCountrySelectionDialogFragment == null) {
			mCountrySelectionDialogFragment = NcCountrySelectionDialogFragment.newInstance(loginData, mCountryCode,
					mServiceCountryList);
		}

		FragmentManager fragmentManager = activity.getFragmentManager();
		// A null fragment manager or a fragment already added only logs, so a repeated call does
		// not add the dialog twice.
		if (fragmentManager == null || mCountrySelectionDialogFragment.isAdded()) {
			LogUtils.e(TAG, "CountrySelectionDialogFragment is already added.");
		} else {
			fragmentManager.beginTransaction()
					.add(mCountrySelectionDialogFragment, "nc_dialog_fragment_key")
					.commitAllowingStateLoss();
		}

	}

	/**
	 * The close listener is set on every call, so it uses the latest callback and metadata. A
	 * cancelled dialog reports USER_CANCELED, a country-selection close starts selectCountry, and
	 * a close with both flags set does both. The dialog is always dismissed and released.
	 */
	private void showLoginDialog(final Activity activity, final LoginData loginData, final NcCallback callback,
			final MetaData metaData) {
		if (mLoginDialogFragment == null) {
			mLoginDialogFragment = NcLoginDialogFragment.newInstance(loginData, metaData);
		}
		FragmentManager fragmentManager = activity.getFragmentManager();
		mLoginDialogFragment.setOnCloseListener(new NcLoginDialogFragment.OnCloseListener() {
			@Override
			public void onClose() {
				if (mLoginDialogFragment != null) {
					if (callback != null) {
						if (mLoginDialogFragment.isCancelled()) {
							sendErrorCallback(metaData.getApiDomain(),
									NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED),
									callback);
						}

						if (mLoginDialogFragment.isCountrySelection()) {
							selectCountry(activity, loginData, callback, metaData);
						}
					}

				}
				dismissIntegratedLoginSelect();
			}
		});

		if (fragmentManager == null || mLoginDialogFragment.isAdded()) {
			LogUtils.e(TAG, "LoginDialogFragment is already added.");
		} else {
			fragmentManager.beginTransaction()
					.add(mLoginDialogFragment, "nc_dialog_fragment_key")
					.commitAllowingStateLoss();
		}
	}

	/**
	 * With no stored users, the full login UI is shown instead. Otherwise the simple list dialog
	 * offers the saved accounts, and its listener handles three cases: adding an account, a
	 * finished login, or closing the dialog.
	 */
	private void showSimpleLogin(final Activity activity, final List<String> loginTypes, boolean closePermission,
			boolean handle, boolean twoFactorAuthPermission, final NcCallback callback, final MetaData metaData) {
		final LoginData loginData = new LoginData(closePermission, handle, loginTypes, twoFactorAuthPermission);
		int userListSize = getUserListSize();
		if (userListSize < 1) {
			showLogin(activity, loginData, callback, metaData);
		} else {
			resetPushData();
			boolean detailView = false;
			if (mSimpleLoginDialogFragment == null) {
				mSimpleLoginDialogFragment = NcSimpleLoginDialogFragment.newInstance(loginData, metaData, detailView);
			}

			final FragmentManager fragmentManager = activity.getFragmentManager();
			mSimpleLoginDialogFragment.setOnEventListener(new NcSimpleLoginDialogFragment.OnEventListener() {
				@Override
				public void onAddAccountButton() {
					// The full login UI is started before the simple dialog is dismissed.
					showLogin(activity, loginData, callback, metaData);
					dismissSimpleLogin();
				}

				@Override
				public void onCallbackComplete(NcResult result) {
					if (result.isSucceed()) {
						NcJSONObject data = new NcJSONObject();
						String userId = result.getData().optString("user_id");
						if (NcEnvironment.get().isBasedOnUserId()) {
							data.put("user_id", userId);
						} else {
							data.put("game_account_id", result.getData().optString("game_account_id"));
						}
						data.put("login_name", result.getData().optString("login_name"));
						data.put("user_name", result.getData().optString("user_name"));

						// Custom params stored with the chosen user are copied into the result, so
						// a returning user gets the same values as at first login.
						JSONObject loginCustomParams = getLoginCustomParams(userId);
						if (loginCustomParams != null && loginCustomParams.length() > 0) {
							for (Map.Entry<String, Object> entry : JsonUtils.jsonToMap(loginCustomParams).entrySet()) {
								data.put(entry.getKey(), entry.getValue());
							}
						}

						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(data));
						}
					} else {
						setCallbackBuildError(metaData.getApiDomain(), result, callback);
					}
					dismissSimpleLogin();
				}

				@Override
				public void onClose() {
					// Only a cancelled close reports USER_CANCELED. A close after
					// onCallbackComplete finds the field already null and reports nothing.
					if (mSimpleLoginDialogFragment != null && callback != null) {
						if (mSimpleLoginDialogFragment.isCancelled()) {
							callback.onCompleted(
									NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED));
						}
					}
					dismissSimpleLogin();
				}
			});

			if (fragmentManager == null || mSimpleLoginDialogFragment.isAdded()) {
				LogUtils.e(TAG, "SimpleLoginDialogFragment is already added.");
			} else {
				fragmentManager.beginTransaction()
						.add(mSimpleLoginDialogFragment, "nc_simple_login_dialog_fragment_key")
						.commitAllowingStateLoss();
			}
		}
	}

	private boolean isEmptyLoginWebUrl() {
		return TextUtils.isEmpty(NcEnvironment.get().getLoginWebUrl());
	}

	private boolean isEmptyThirdPartyAuthWebUrl() {
		return TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl());
	}

	/**
	 * True when LoginData has exactly one login type and the requested type is Ncj or Nct. For
	 * example, [Nct] with Nct gives true; two types or null LoginData give false. The value goes
	 * to the custom tab as extra_key_is_only_one_country.
	 */
	private boolean isOnlyOneCountry(LoginData loginData, NcLoginType loginType) {
		if (loginData != null) {
			if (loginData.getLoginTypes() == null || loginData.getLoginTypes().size() != 1) {
				return false;
			} else {
				if (loginType == NcLoginType.Ncj || loginType == NcLoginType.Nct) {
					return true;
				}
			}
		}

		return false;
	}

	private void resetPushData() {

	}

	/**
	 * Entry point of the full login UI. It registers the callback and activity watcher, replaces
	 * any old spinner with a new one that cannot be cancelled, and then picks a route.
	 * Multinational data may skip the dialog and go straight to a country's login or to the
	 * country picker. Other data always shows the login dialog. The spinner's visuals are shown
	 * only for multinational data.
	 */
	private void showLogin(final Activity activity, final LoginData loginData, final NcCallback callback,
			final MetaData metaData) {
		resetPushData();
		CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			activity.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksForShowLogin);
		}

		if (mProgressSpinnerDialog != null) {
			mProgressSpinnerDialog.dismiss();
		}

		mProgressSpinnerDialog = new ProgressSpinnerDialog(activity);
		mProgressSpinnerDialog.setCancelable(false);
		mProgressSpinnerDialog.show();

		useProgressSpinner(loginData.isMultinational());

		if (loginData.isMultinational()) {
			boolean existOnlyNcj = loginData.getLoginTypes().size() == 1
					&& TextUtils.equals(NcLoginType.Ncj.getCode(), loginData.getLoginTypes().get(0));
			boolean isExistOnlyNct = loginData.getLoginTypes().size() == 1
					&& TextUtils.equals(NcLoginType.Nct.getCode(), loginData.getLoginTypes().get(0));

			// Entered when Ncj or Nct is the only type or a country is already stored. The stored
			// country, possibly empty, becomes the selection. For example, types [Ncj] with
			// nothing stored go to the Ncj login; a stored NCT code with [Google, Nct] goes to the
			// Nct login; a stored global code shows the dialog.
			if ((existOnlyNcj || isExistOnlyNct
					|| !TextUtils.isEmpty(NcPreference.getMultinationalLoginCountryCode()))) {
				loginData.setSelectedCountryCode(NcPreference.getMultinationalLoginCountryCode());
				if (MultinationalCountryCodeType.NCJ.getCountryCode().equals(loginData.getSelectedCountryCode())
						|| existOnlyNcj) {

					loginViaLoginType(activity, NcLoginType.Ncj, loginData, callback, metaData);
				} else if (MultinationalCountryCodeType.NCT.getCountryCode().equals(loginData.getSelectedCountryCode())
						|| isExistOnlyNct) {

					loginViaLoginType(activity, NcLoginType.Nct, loginData, callback, metaData);
				} else {
					showLoginDialog(activity, loginData, callback, metaData);
				}
			} else {
				// Nothing is known about the country yet, so the user must pick one before any
				// login type is offered.
				selectCountry(activity, loginData, callback, metaData);
			}
		} else {
			showLoginDialog(activity, loginData, callback, metaData);
		}
	}

	/**
	 * Opens NcCustomTabFragment as a single-top activity. Results come back through the WEB_LOGIN
	 * callback registered in loginThirdPartyAuthWeb.
	 */
	private void startCustomTabLoginWeb(final Activity activity, final LoginData loginData, final int extraAction,
			final String activityCode,
			boolean isTransfer, boolean isOnlyOneCountry, final MetaData metaData) {
		Bundle bundle = new Bundle();
		bundle.putInt("extra_action", extraAction);
		if (!TextUtils.isEmpty(activityCode)) {
			bundle.putString("extra_key_login_type", activityCode);
		}
		bundle.putSerializable("extra_key_login_data", loginData);
		bundle.putSerializable("extra_key_metadata", metaData);
		bundle.putBoolean("extra_key_is_transfer", isTransfer);
		bundle.putBoolean("extra_key_is_only_one_country", isOnlyOneCountry);
		Utils.startNcSingleTopActivity(activity, NcCustomTabFragment.class, bundle);
	}

	/**
	 * Opens NcWebViewFragment. The login type code and extra params go into the bundle only when
	 * they are non-empty, so the fragment has to accept their absence.
	 */
	private void startLoginWeb(final Activity activity, final int extraAction, final int loginAction,
			final String loginTypeCode, final HashMap<String, String> params, final LoginData loginData,
			final MetaData metaData) {
		Bundle bundle = new Bundle();
		bundle.putInt("extra_action", extraAction);
		bundle.putInt("action_code", loginAction);
		if (!TextUtils.isEmpty(loginTypeCode)) {
			bundle.putString("extra_key_login_type", loginTypeCode);
		}

		if (params != null && params.size() > 0) {
			bundle.putSerializable("extra_params", params);
		}

		bundle.putSerializable("extra_key_login_data", loginData);
		bundle.putSerializable("extra_key_custom_metadata", metaData);

		Utils.startNcActivity(activity, NcWebViewFragment.class, bundle);
	}

	/**
	 * Starts an account move with the stored session. The reply carries token_secret and, for
	 * moveGameAccountId, token_id. Errors pass through checkSessionError before reaching the
	 * listener.
	 */
	private void startMovingGameAccountIdInternal(final BaseHttpRequest.Listener listener,
			final MetaData metaData) {
		String session = NcPreference.getSession();
		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, "/users/v1.0/me/game_accounts/move;start", null,
				token, new BaseHttpRequest.Listener() {

					@Override
					public void onResponse(HttpResponse response) {
						if (listener != null) {
							listener.onResponse(response);
						}
					}

					@Override
					public void onError(HttpResponse response) {
						checkSessionError(response, new BaseManager.CheckSessionCallback() {
							@Override
							public void onCompleted(HttpResponse response) {
								if (listener != null) {
									listener.onError(response);
								}
							}
						}, metaData);
					}
				});
		request.execute(metaData);
	}

	private void startPlayncLoginWeb(final Activity activity, NcLoginType type, final MetaData metaData) {
		startPlayncLoginWeb(activity, null, type, metaData);
	}

	/**
	 * Plaync, NpEmail and NpPhone each map to their own web action. Any other type gets action 99,
	 * and all of them share the PlayNC login action code.
	 */
	private void startPlayncLoginWeb(final Activity activity, final LoginData loginData, NcLoginType type,
			final MetaData metaData) {
		int action = Constants.WebView.ACTION_PLAYNC_LOGIN;
		switch (type) {
		case Plaync:
			action = Constants.WebView.ACTION_PLAYNC_LOGIN;
			break;
		case NpEmail:
			action = Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL;
			break;
		case NpPhone:
			action = Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE;
			break;
		default:
			action = 99;
			break;
		}

		startLoginWeb(activity, action, NcWebViewFragment.ACTION_CODE_PLAYNC_LOGIN, null, null, loginData, metaData);
	}

	void authnToken(String token, final BaseHttpRequest.Listener listener, final MetaData metaData) {
		authnToken(token, null, listener, metaData);
	}

	void authnToken(String token, final NcCallback callback, final MetaData metaData) {
		authnToken(token, callback, null, metaData);
	}

	/**
	 * Exchanges a token for an authn token using the stored session. Both the listener and the
	 * callback are optional: the listener gets the raw response, and the callback gets only
	 * authn_token. Errors go through checkSessionError first.
	 */
	void authnToken(String token, final NcCallback callback, final BaseHttpRequest.Listener listener,
			final MetaData metaData) {
		String session = NcPreference.getSession();
		AuthRequest.getAuthnToken(token, session, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (listener != null) {
					listener.onResponse(response);
				}

				if (callback != null) {
					String authnToken = response.getData().optString("authn_token");
					NcJSONObject data = new NcJSONObject();
					data.put("authn_token", authnToken);
					callback.onCompleted(NcResultBuilder.buildSuccess(data));
				}
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new BaseManager.CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (listener != null) {
							listener.onError(response);
						}
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
						}
					}
				}, metaData);
			}
		}).execute(metaData);
	}

	/**
	 * When not in handle mode, an error shows the failure view instead of reaching the callback,
	 * and a user cancel shows nothing. Success, or any result in handle mode, closes the
	 * integrated dialog and goes to the callback. The running flag is cleared in every case.
	 */
	void completeShowLoginByNc(final Activity activity, final NcCallback callback, final NcResult result) {
		if (result.hasError() && !NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
			int error = result.getError().optInt("error");
			if (error != NcError.Error.USER_CANCELED.getErrorCode()) {
				DialogUtils.showLoginFailView(activity, error,
						result.getError().optInt("http_status"));
			}
		} else {
			dismissIntegratedLoginSelect();
			if (callback != null) {
				callback.onCompleted(result);
			}
		}
		if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
			NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
		}
	}

	/**
	 * Without a stored session, the local logout helper is called with the callback and nothing is
	 * requested. Otherwise the token_secret from move;start is returned to the caller as
	 * transfer_code.
	 */
	void createTransferCode(final NcCallback callback, final MetaData metaData) {

		if (TextUtils.isEmpty(NcPreference.getSession())) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		startMovingGameAccountIdInternal(new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				String transferCode = response.getData().optString("token_secret");

				NcJSONObject data = new NcJSONObject();
				data.put("transfer_code", transferCode);

				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(data));
				}
			}

			@Override
			public void onError(HttpResponse response) {
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
				}
			}
		}, metaData);
	}

	void errorShowLoginByNp(final Activity activity, final NcCallback callback, final int apiDomain,
			final NcJSONObject error) {
		// Outside the plain Login domain, and not in handle mode, the spinner is closed and the
		// failure view is shown without calling back. Otherwise the dialog closes and the error
		// goes to the callback.
		if (apiDomain != NcDomain.NcAuth_Login.getCode() && !NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
			if (mProgressSpinnerDialog != null) {
				mProgressSpinnerDialog.dismiss();
				mProgressSpinnerDialog = null;
			}

			DialogUtils.showLoginFailView(activity, error.optInt("error"),
					error.optInt("http_status", 0));
		} else {
			dismissIntegratedLoginSelect();
			if (callback != null) {
				sendErrorCallback(apiDomain, NcResultBuilder.buildError(error), callback);
			}
		}
		if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
			NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
		}
	}

	void errorShowLoginByThirdPartyLogin(final NcLoginType loginType, final Activity activity, final NcCallback callback, final MetaData metaData,
			final Object... args) {
		// args[1] must be the integer error code from the third-party result.
		final int error = (Integer) args[1];

		// Google Play services being unavailable gets its own view. A user cancel is ignored.
		// Other errors go to the callback in handle mode, and to the failure view otherwise.
		if (loginType == NcLoginType.Google && error == NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode()) {
			DialogUtils.showGooglePlayServicesNotAvailableView(activity, error);
		} else if (error != NcError.Error.USER_CANCELED.getErrorCode()) {
			if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isHandle()) {
				dismissIntegratedLoginSelect();
				final NcResult result = NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error));
				sendErrorCallback(metaData.getApiDomain(), result, callback);
			} else {
				DialogUtils.showLoginFailView(activity, error);
			}
		}
		if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
			NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
		}
	}

	/**
	 * Returns null only when both values are null. When only one is present, the object holds just
	 * that key; empty strings are kept.
	 */
	JSONObject getCurrentSession() {
		String session = NcPreference.getSession();
		String session_secret = NcPreference.getSessionSecret();

		if (session == null && session_secret == null) {
			return null;
		}

		try {
			JSONObject object = new JSONObject();
			if (session != null) {
				object.put("session", session);
			}
			if (session_secret != null) {
				object.put("session_secret", session_secret);
			}
			return object;
		} catch (JSONException e) {
			LogUtils.e(TAG, "getCurrentSession", e);
		}

		return null;
	}

	/**
	 * Reports is_user_changeable as result, using 0 when the field is missing. With no callback,
	 * the request still runs and its reply is dropped.
	 */
	void getGameAccountIdMovableState(final NcCallback callback, final MetaData metaData) {
		final String session = NcPreference.getSession();

		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
		NcHttpRequest request = new NcHttpRequest(Request.Method.GET, "/users/v1.0/me/game_accounts/move;check", null,
				token, new BaseHttpRequest.Listener() {

					@Override
					public void onResponse(HttpResponse response) {
						if (callback == null) {
							return;
						}

						JSONObject data = response.getData();

						int defaultValue = 0;
						int result = data.optInt("is_user_changeable", defaultValue);
						NcJSONObject resultData = new NcJSONObject();
						resultData.put("result", result);
						callback.onCompleted(NcResultBuilder.buildSuccess(resultData));
					}

					@Override
					public void onError(HttpResponse response) {
						checkSessionError(response, new BaseManager.CheckSessionCallback() {

							@Override
							public void onCompleted(HttpResponse response) {
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
								}
							}
						}, metaData);
					}
				});
		request.execute(metaData);
	}

	/**
	 * The transfer code is placed in the path through String.format without encoding. user_name
	 * and login_name are copied only when non-empty, while game_account_id is always copied, as an
	 * empty string if missing.
	 */
	void getGameAccountInfoByTransferCode(final String transferCode, final NcCallback callback, final MetaData metaData) {
		final String session = NcPreference.getSession();

		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		String url = String.format("/users/v1.0/me/game_accounts/%s", transferCode);

		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

		NcJSONObject body = new NcJSONObject();
		body.put("app_id", NcPlatformSdk.getAppIdInternal());

		NcHttpRequest request = new NcHttpRequest(Request.Method.GET, url, body, token, new BaseHttpRequest.Listener() {

			@Override
			public void onResponse(HttpResponse response) {
				if (callback == null) {
					return;
				}

				NcJSONObject data = new NcJSONObject();

				JSONObject resultData = response.getData();
				data.put("game_account_id", resultData.optString("game_account_id"));

				String userName = resultData.optString("user_name");
				String loginName = resultData.optString("login_name");

				if (!TextUtils.isEmpty(userName)) {
					data.put("user_name", userName);
				}
				if (!TextUtils.isEmpty(loginName)) {
					data.put("login_name", loginName);
				}

				callback.onCompleted(NcResultBuilder.buildSuccess(data));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new BaseManager.CheckSessionCallback() {

					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
						}
					}
				}, metaData);
			}
		});
		request.execute(metaData);

	}

	/**
	 * Overload with no policy listener; it builds the attempt state with the provider code taken
	 * from the type.
	 */
	void login(Activity activity, String loginToken, NcLoginType loginType, LoginSessionListener listener) {
		LoginSessionInfo loginSessionInfo = new LoginSessionInfo(activity, loginType);
		login(loginSessionInfo, loginToken, listener, null);
	}

	void login(Activity activity, final String loginToken, final NcLoginType loginType,
			final String authProviderCode, LoginSessionListener listener) {
		LoginSessionInfo loginSessionInfo = new LoginSessionInfo(activity, loginType, authProviderCode);
		login(loginSessionInfo, loginToken, listener, null);
	}

	void login(Activity activity, final String loginToken, final NcLoginType loginType, LoginSessionListener listener,
			PolicyOpenListener policyOpenListener) {
		LoginSessionInfo loginSessionInfo = new LoginSessionInfo(activity, loginType);
		login(loginSessionInfo, loginToken, listener, policyOpenListener);
	}

	/**
	 * First step of the session exchange. Both session and login_session_id must be non-empty
	 * before loginFinish is called; otherwise the attempt fails with INVALID_RESPONSE_DATA. The
	 * persistent flag comes from the environment.
	 */
	void login(final LoginSessionInfo loginSessionInfo, String loginToken,
			final LoginSessionListener loginSessionListener, final PolicyOpenListener policyOpenListener) {

		String authProviderCode =
				loginSessionInfo.getType() == LoginSessionInfo.THIRD_PARTY_NEW_ACCOUNT ? NcLoginType.NpAccount.getCode()
						: loginSessionInfo.getAuthProviderCode();

		AuthRequest.loginSessionToken(loginToken, authProviderCode, NcEnvironment.get().isPersistent(),
				new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse response) {
						LogUtils.d(TAG, "onResponse : %s", response);
						String loginSession = response.getData().optString("session");
						String loginSessionId = response.getData().optString("login_session_id");

						if (TextUtils.isEmpty(loginSession) || TextUtils.isEmpty(loginSessionId)) {
							loginSessionListener.onGeneralError(NcError.Error.INVALID_RESPONSE_DATA);
						} else {
							loginSessionInfo.setLoginSession(loginSession);
							loginSessionInfo.setLoginSessionId(loginSessionId);
							loginFinish(loginSessionInfo, loginSessionListener, policyOpenListener);
						}
					}

					@Override
					public void onError(HttpResponse response) {
						LogUtils.d(TAG, "onError : %s", response);

						int error = response.getError().optInt("error");
						String signupSession = response.getError().optString("signup_session");

						if (error == 24900 && !TextUtils.isEmpty(signupSession)) {
							preCheckLogin(signupSession, loginSessionInfo, loginSessionListener, policyOpenListener);
						} else {
							loginSessionListener.onNpError(response);
						}
					}
				}).execute(loginSessionListener.getMetaData());
	}

	/**
	 * Logs in with an authn token the caller already has, under the Np login type.
	 */
	void loginByAuthnToken(Activity activity, String authnToken, NcCallback callback, MetaData metaData) {
		login(activity, authnToken, NcLoginType.Np, new LoginSessionListener(callback, metaData));
	}

	void loginByAuthnTokenForDev(Activity activity, final String providerCode, final String authnToken,
			final NcCallback callback, final MetaData metaData) {
		// The provider code is trimmed and lower-cased before use. For example, " Google " is sent
		// as "google", and the login is recorded under NcLoginType.Unknown.
		login(activity, authnToken, NcLoginType.Unknown, providerCode.trim().toLowerCase(), new LoginSessionListener(callback, metaData));
	}

	/**
	 * Builds a second session for another account while the current one stays, as the first half
	 * of an account transfer. It needs a stored session and a type that NcLoginType.get can
	 * resolve. Every branch ends in createSessionInternal, which compares the new account with the
	 * current one.
	 */
	void loginForTransferAccount(final Activity activity, final String targetLoginType,
			final NcCallback callback, final MetaData metaData) {
		resetPushData();
		final String targetAccessToken = NcPreference.getSession();
		final NcLoginType loginType = NcLoginType.get(targetLoginType);
		if (TextUtils.isEmpty(targetAccessToken) || loginType == null) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		// Captured before any web or module flow starts, so the comparison uses the account that
		// was active when the transfer began.
		final String currentGameAccountId = UserManager.getGameAccountId();

		NcCallback loginCallback = new NcCallback() {

			@Override
			public void onCompleted(NcResult result) {
				if (result.hasError()) {
					LogUtils.e(TAG, "loginForTransferAccount/loginPlaync - Error : %s", result.getError());
					setCallbackBuildError(metaData.getApiDomain(), result, callback);
				} else {
					LogUtils.d(TAG, "loginForTransferAccount/loginPlaync - Success. result : %s", result.getData());
					String authnToken = result.getData().optString("plaync_authn_token");
					createSessionInternal(activity, authnToken, targetLoginType, currentGameAccountId,
							callback, metaData);
				}
			}
		};

		switch (loginType) {
		case Plaync:
		case NpEmail:
		case NpPhone:
			loginPlaync(activity, loginType, loginCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
			break;
		case Guest:
			// A cached guest token is used as is. A fetched one is stored first, so later guest
			// flows can reuse it.
			String guestToken = NcPreference.getGuestToken();
			if (!TextUtils.isEmpty(guestToken)) {
				LogUtils.d(TAG, "loginForTransferAccount/loginGuest - Success.");
				createSessionInternal(activity, guestToken, targetLoginType, currentGameAccountId, callback, metaData);
				return;
			}
			getGuestToken(new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					String authnToken = response.getData().optString("authn_token");
					if (TextUtils.isEmpty(authnToken)) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
						}
					} else {
						LogUtils.d(TAG, "loginForTransferAccount/loginGuest - Success. result : %s", response);
						NcPreference.putGuestToken(authnToken);
						createSessionInternal(activity, authnToken, targetLoginType, currentGameAccountId, callback,
								metaData);
					}
				}

				@Override
				public void onError(HttpResponse response) {
					LogUtils.e(TAG, "loginForTransferAccount/loginGuest - Error : %s", response);
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
					}
				}
			}, metaData);

			break;
		case Facebook:
		case Twitter:
		case Line:
		case Appleid:
		case Vk:
		case PlayStation:
		case XBox:
		case Steam:
		case Nintendo:
		case Nct:
		case Ncj:
			loginAuthProvider(activity, loginType, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					if (result.hasError()) {
						LogUtils.e(TAG, "loginForTransferAccount/loginAuthProvider - Error : %s",
								result.getError());
						setCallbackBuildError(metaData.getApiDomain(), result, callback);
					} else {
						LogUtils.d(TAG, "loginForTransferAccount/loginAuthProvider - Success. result : %s",
								result.getData());
						String authnToken = result.getData().optString("authn_token");
						String authProviderCode = result.getData().optString("auth_provider_code");
						// When the web page reports its own provider code, the session is created
						// for that code rather than the requested type. For example, a Facebook
						// request reported back under another code is created under that code.
						String convertedLoginType = authProviderCode.isEmpty() ? targetLoginType : authProviderCode;
						createSessionInternal(activity, authnToken, convertedLoginType, currentGameAccountId, callback,
								metaData);
					}
				}
			}, metaData);
			break;
		case Google:
			final InternalCallback googleInternalCallback = InternalCallbackHelper
					.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH);
			googleInternalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGOUT, activity, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					googleInternalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGIN_GOOGLE, activity, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result.hasError()) {
								LogUtils.e(TAG, "loginForTransferAccount/loginGoogle - Error : %s",
										result.getError());
								setCallbackBuildError(metaData.getApiDomain(), result, callback);
							} else {
								LogUtils.d(TAG, "loginForTransferAccount/loginGoogle - Success. result : %s",
										result.getData());
								// Unlike loginAuthProvider, the Google branch does not read a
								// token from the login result; it asks the module for an authn
								// token in a separate call.
								getGoogleAuthnTokenInternal(activity, targetLoginType, currentGameAccountId, callback,
										metaData);
							}
						}
					}, 1, metaData);
				}
			}, metaData);
			break;
		case Beanfun:
			final InternalCallback beanfunInternalCallback = InternalCallbackHelper
					.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH);
			beanfunInternalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGOUT, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					beanfunInternalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGIN_BEANFUN, activity, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result.hasError()) {
								LogUtils.e(TAG, "loginForTransferAccount/loginBeanfun - Error : %s",
										result.getError());
								setCallbackBuildError(metaData.getApiDomain(), result, callback);
							} else {
								LogUtils.d(TAG, "loginForTransferAccount/loginBeanfun - Success. result : %s",
										result.getData());
								getBeanfunAuthnTokenInternal(activity, targetLoginType, currentGameAccountId, callback,
										metaData);
							}
						}
					}, 1, metaData);
				}
			}, metaData);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the email variant of the PlayNC page and hands the caller the result with
	 * plaync_authn_token.
	 */
	void loginPlayncForAuthnToken(Activity activity, final NcCallback callback, final MetaData metaData) {
		loginPlaync(activity, NcLoginType.NpEmail, new NcCallback() {

			@Override
			public void onCompleted(NcResult result) {
				if (result.hasError()) {
					setCallbackBuildError(metaData.getApiDomain(), result, callback);
				} else {
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}
		}, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
	}

	void loginThirdPartyAuthWeb(final Activity activity, final NcLoginType loginType, final NcCallback callback,
			final int loginBehavior, final MetaData metaData) {
		loginThirdPartyAuthWeb(activity, loginType, false, null, callback, loginBehavior, metaData);
	}

	/**
	 * Opens a third-party login in the in-app web view or a custom tab. Cookies are cleared first.
	 * With loginForNp false, a success returns authn_token and auth_provider_code; with it true,
	 * the token is used straight away to log in. The page reports [false, error code], or [true,
	 * country-selection flag, authn token, login type code, …, custom params].
	 */
	void loginThirdPartyAuthWeb(final Activity activity, final NcLoginType loginType, final boolean loginForNp,
			final LoginData loginData, final NcCallback callback, final int loginBehavior, final MetaData metaData) {
		if (isEmptyThirdPartyAuthWebUrl()) {
			responseLoginUrlError(metaData.getApiDomain(), callback);
			return;
		}

		Utils.removeAllCookies();

		CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);

		InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, new InternalCallback() {
			@Override
			public Object callback(Object... args) {
				boolean result = (boolean) args[0];
				LogUtils.d(TAG, "loginThirdPartyAuthWeb - result : %s", result);
				if (!result) {
					int error = (int) args[1];

					// A failure first clears the login dialog's running state and its spinner, so
					// the dialog can accept another choice.
					if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
						NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
						if (NcLoginDialogFragment.ShowLoginStatus.progressSpinner != null) {
							NcLoginDialogFragment.ShowLoginStatus.progressSpinner.dismiss();
						}
					}

					if (loginForNp) {
						// For Ncj and Nct logins, a user cancel goes to the callback. Any other
						// error opens the retry dialog in handleMultinationalWebLoginError.
						if (loginType == NcLoginType.Ncj || loginType == NcLoginType.Nct) {
							if (error == NcError.Error.USER_CANCELED.getErrorCode()) {
								sendErrorCallback(metaData.getApiDomain(),
										NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED),
										callback);
							} else {
								handleMultinationalWebLoginError(activity,
										NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error)),
										loginType, loginData, callback, metaData);
							}
							return null;
						}
						// Other types depend on the behaviour: the client behaviour reports to the
						// callback, the select-view behaviour shows the failure view except on
						// cancel, and any other behaviour does nothing.
						switch (loginBehavior) {
						case Constants.LOGIN_BEHAVIOR_CLIENT:
							if (callback != null) {
								callback.onCompleted(
										NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error)));
							}
							break;
						case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
							if (error != NcError.Error.USER_CANCELED.getErrorCode()) {
								DialogUtils.showLoginFailView(activity, error);
							}
							break;
						default:
							break;
						}
					} else {
						if (callback != null) {
							callback.onCompleted(
									NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error)));
						}
					}
					return null;
				}

				// args[1] true means the user asked to change country from the page, so the picker
				// opens instead of a login.
				if ((boolean) args[1]) {
					selectCountry(activity, loginData, callback, metaData);
				} else {
					String authnToken = (String) args[2];
					// An empty token is accepted only when args[3] carries the guest code, and
					// then a guest login runs. Any other empty token fails with
					// INVALID_RESPONSE_DATA.
					if (TextUtils.isEmpty(authnToken)) {
						String guestTypeCode = (String) args[3];
						if (NcLoginType.Guest.getCode().equals(guestTypeCode)) {
							loginViaGuest(activity, loginData, new NcCallback() {
								@Override
								public void onCompleted(NcResult result) {
									if (result.isSucceed()) {
										if (callback != null) {
											callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
										}
									} else {
										handleMultinationalWebLoginError(activity,
												NcResultBuilder.buildError(result.getError()), loginType, loginData,
												callback, metaData);
									}
								}
							}, metaData);
						} else {
							if (callback != null) {
								sendErrorCallback(metaData.getApiDomain(), NcResultBuilder
										.buildError(metaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA), callback);
							}
						}
						return null;
					}
					if (loginForNp) {
						NcLoginType receivedLoginType = loginType;
						// The type reported by the page replaces the requested one only when it
						// resolves; an unknown code keeps the requested type.
						if (args.length > 3 && args[3] instanceof String) {
							final String receivedLoginTypeString = (String) args[3];
							final NcLoginType convertedLoginType = NcLoginType.get(receivedLoginTypeString);
							LogUtils.d(TAG, "convertedLoginType: " + convertedLoginType);
							if(convertedLoginType != null) {
								receivedLoginType = convertedLoginType;
							}
						}
						LogUtils.d(TAG, "deliveredLoginType: " + receivedLoginType);

						// Custom params are replaced only when args[5] is a HashMap; otherwise the
						// static value from before is kept.
						if(args.length > 5 && args[5] instanceof HashMap) {
							mCustomParams = (HashMap<String, String>) args[5];
						}
						login(activity, authnToken, receivedLoginType, new LoginSessionListener(callback, loginData, metaData) {
							@Override
							void onError(NcJSONObject error) {
								switch (loginBehavior) {
								case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
								case Constants.LOGIN_BEHAVIOR_CLIENT:
									if (loginType == NcLoginType.Ncj || loginType == NcLoginType.Nct) {
										handleMultinationalWebLoginError(activity, NcResultBuilder.buildError(error),
												loginType, loginData, callback, metaData);
									} else {
										sendErrorCallback(metaData.getApiDomain(),
												NcResultBuilder.buildError(error), callback);

									}
									break;
								default:
									break;
								}
							}
						});
					} else {
						NcLoginType receivedLoginType = loginType;
						if (args.length > 3 && args[3] instanceof String) {
							final String receivedLoginTypeString = (String) args[3];
							final NcLoginType convertedLoginType = NcLoginType.get(receivedLoginTypeString);
							LogUtils.d(TAG, "convertedLoginType: " + convertedLoginType);
							if(convertedLoginType != null) {
								receivedLoginType = convertedLoginType;
							}
						}
						LogUtils.d(TAG, "deliveredLoginType: " + receivedLoginType);

						// Without loginForNp, no session is made; the caller gets the token and
						// the code of the type that resolved.
						NcJSONObject data = new NcJSONObject();
						data.put("authn_token", authnToken);
						data.put("auth_provider_code", receivedLoginType.getCode());

						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(data));
						}
					}
				}

				return null;
			}
		});

		// the login type's ordinal selects the web action; action code 199 opens a custom tab
		int action = 99;
		int loginAction = NcWebViewFragment.ACTION_CODE_UNKNOWN;
		switch (loginType.ordinal()) {
		case 3:
			action = Constants.WebView.ACTION_GOOGLE_LOGIN;
			break;
		case 4:
			action = Constants.WebView.ACTION_FACEBOOK_LOGIN;
			break;
		case 5:
			action = Constants.WebView.ACTION_TWITTER_LOGIN;
			break;
		case 6:
			action = Constants.WebView.ACTION_APPLEID_LOGIN;
			loginAction = NcWebViewFragment.ACTION_CODE_APPLE_LOGIN;
			break;
		case 7:
			action = Constants.WebView.ACTION_LINE_LOGIN;
			break;
		case 8:
			action = Constants.WebView.ACTION_VK_LOGIN;
			loginAction = NcWebViewFragment.ACTION_CODE_VK_LOGIN;
			break;
		case 13:
			action = Constants.WebView.ACTION_NCT_LOGIN;
			break;
		case 14:
			action = Constants.WebView.ACTION_NCJ_LOGIN;
			break;
		case 15:
			action = Constants.WebView.ACTION_PLAY_STATION_LOGIN;
			break;
		case 16:
			action = Constants.WebView.ACTION_XBOX_LOGIN;
			loginAction = NcWebViewFragment.ACTION_CODE_XBOX_LOGIN;
			break;
		case 17:
			action = Constants.WebView.ACTION_STEAM_LOGIN;
			loginAction = NcWebViewFragment.ACTION_CODE_STEAM_LOGIN;
			break;
		case 18:
			action = Constants.WebView.ACTION_NINTENDO_ACCOUNT_LOGIN;
			break;
		default:
			break;
		}

		// Only the ordinals that set a fragment action code (6, 8, 16 and 17) open the in-app web
		// view. Every other type goes to the custom tab, flagged as a transfer when the domain is
		// LoginForTransferAccount.
		if (loginAction == NcWebViewFragment.ACTION_CODE_UNKNOWN) {
			boolean isTransfer = metaData.getApiDomain() == NcDomain.NcAuth_LoginForTransferAccount.getCode();
			startCustomTabLoginWeb(activity, loginData, action, loginType.getCode(), isTransfer, isOnlyOneCountry(loginData, loginType), metaData);
		} else {
			startLoginWeb(activity, action, loginAction, loginType.getCode(), null, loginData, metaData);
		}
	}

	/**
	 * Routes a login type to its full login flow, session included. Ncj and Nct results are passed
	 * on untouched, because their errors are already handled by the retry dialog. Types without a
	 * case start nothing.
	 */
	void loginViaLoginType(final Activity activity, NcLoginType type, final LoginData loginData, final NcCallback callback,
			final MetaData metaData) {
		resetPushData();

		NcCallback playncCallback = new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.hasError()) {
					LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaPlaync - Error : %s", result.getError());
					setCallbackBuildError(metaData.getApiDomain(), result, callback);
				} else {
					LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaPlaync - Success. result : %s", result.getData());
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
					}
				}
			}
		};

		switch (type) {
		case Plaync:
		case NpEmail:
		case NpPhone:
			loginViaPlaync(activity, type, loginData, playncCallback, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
			break;
		case Google:
			InternalCallback googleInternalCallback = InternalCallbackHelper
					.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH);
			// Google is handled entirely by its module, which receives the caller's callback
			// directly. If the module is not registered, nothing happens.
			if (googleInternalCallback != null) {
				googleInternalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGIN, activity, loginData, callback, 3, metaData);
			}
			break;
		case Beanfun:
			final InternalCallback beanfunInternalCallback = InternalCallbackHelper
					.getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH);
			beanfunInternalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGOUT, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					beanfunInternalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGIN, activity, loginData, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							if (result.hasError()) {
								LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaBeanfun - Error : %s", result.getError());
								setCallbackBuildError(metaData.getApiDomain(), result, callback);
							} else {
								LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaBeanfun - Success. result : %s", result.getData());
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
								}
							}
						}
					}, 1, metaData);
				}
			}, metaData);
			break;
		case Guest:
			loginViaGuest(activity, loginData, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					if (result.hasError()) {
						LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaGuest - Error : %s", result.getError());
						setCallbackBuildError(metaData.getApiDomain(), result, callback);
					} else {
						LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaGuest - Success. result : %s", result.getData());
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
						}
					}
				}
			}, metaData);
			break;
		case Twitter:
		case Line:
		case Appleid:
		case Facebook:
		case Vk:
		case PlayStation:
		case XBox:
		case Steam:
		case Nintendo:
			loginThirdPartyAuthWeb(activity, type, true, loginData, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					if (result.hasError()) {
						LogUtils.e(TAG, "loginViaAuthProviderCode/loginViaThidpartyAuthWeb - Error : %s", result.getError());
						setCallbackBuildError(metaData.getApiDomain(), result, callback);
					} else {
						LogUtils.d(TAG, "loginViaAuthProviderCode/loginViaThidpartyAuthWeb - Success. result : %s",
								result.getData());
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(result.getData()));
						}
					}
				}
			}, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
			break;
		case Nct:
		case Ncj:
			loginThirdPartyAuthWeb(activity, type, true, loginData, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}, Constants.LOGIN_BEHAVIOR_CLIENT, metaData);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the cached guest token when there is one, and fetches a new one otherwise.
	 * guestLoginInternal stores a new token only once the login succeeds.
	 */
	void loginViaGuest(final Activity activity, final LoginData loginData, final NcCallback callback, final MetaData metaData) {
		String guestToken = NcPreference.getGuestToken();
		if (!TextUtils.isEmpty(guestToken)) {
			guestLoginInternal(activity, guestToken, loginData, callback, metaData);
		} else {
			getGuestToken(new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					String authnToken = response.getData().optString("authn_token");
					if (TextUtils.isEmpty(authnToken)) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
						}
						return;
					}

					guestLoginInternal(activity, authnToken, loginData, callback, metaData);
				}

				@Override
				public void onError(HttpResponse response) {
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
					}
				}
			}, metaData);
		}
	}

	/**
	 * Like loginPlaync, but the token is used straight away to log in, so the caller gets user
	 * data instead of a token. The page reports [false, error code] or [true, authn token, login
	 * type code].
	 */
	void loginViaPlaync(final Activity activity, NcLoginType type, final LoginData loginData, final NcCallback callback, final int loginBehavior, final MetaData metaData) {
		if (isEmptyLoginWebUrl()) {
			responseLoginUrlError(metaData.getApiDomain(), callback);
			return;
		}

		CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, callback);

		InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, new InternalCallback() {
			@Override
			public Object callback(Object... args) {
				boolean result = (boolean) args[0];
				// With no callback, a failure is not reported at all. A cancel in select-view mode
				// only resets the dialog's running state and spinner, leaving the user on the
				// dialog.
				if (!result) {
					if (callback != null) {
						int error = (int) args[1];
						switch (loginBehavior) {
						case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
							if (error == NcError.Error.USER_CANCELED.getErrorCode()) {
								if (NcLoginDialogFragment.ShowLoginStatus.getInstance().isRunning()) {
									NcLoginDialogFragment.ShowLoginStatus.getInstance().setRunning(false);
									if (NcLoginDialogFragment.ShowLoginStatus.getInstance().progressSpinner != null) {
										NcLoginDialogFragment.ShowLoginStatus.getInstance().progressSpinner.dismiss();
									}
								}
							} else {
								DialogUtils.showLoginFailView(activity, error);
							}
							break;
						case Constants.LOGIN_BEHAVIOR_CLIENT:
							sendErrorCallback(metaData.getApiDomain(),
									NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error)), callback);
							break;
						default:
							break;
						}
					}
					return null;
				}

				String authnToken = (String) args[1];

				String loginTypeCode = (String) args[2];
				// An unknown code resolves to null, and LoginSessionListener then skips
				// loginInternal.
				NcLoginType loginType = NcLoginType.get(loginTypeCode);

				login(activity, authnToken, loginType, new LoginSessionListener(callback, loginData, metaData) {
					@Override
					void onError(NcJSONObject error) {
						switch (loginBehavior) {
						case Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW:
						case Constants.LOGIN_BEHAVIOR_CLIENT:
							if (callback != null) {
								sendErrorCallback(metaData.getApiDomain(), NcResultBuilder.buildError(error), callback);
							}
							break;
						default:
							break;
						}
					}
				});

				return null;
			}
		});
		startPlayncLoginWeb(activity, loginData, type, metaData);
	}

	void logout(BaseHttpRequest.Listener listener, final MetaData metaData) {
		logout(null, listener, metaData);
	}

	void logout(NcCallback callback, final MetaData metaData) {
		logout(callback, null, metaData);
	}

	void logout(NcCallback callback, BaseHttpRequest.Listener listener, final MetaData metaData) {
		logout(callback, listener, NcPreference.getSession(), metaData);
	}

	/**
	 * With no session, only local state is cleared. Otherwise the server is told first, and local
	 * state is cleared whether that request succeeds or fails. The callback always gets success,
	 * while the listener sees the raw reply or error.
	 */
	void logout(NcCallback callback, BaseHttpRequest.Listener listener, String session, final MetaData metaData) {
		if (TextUtils.isEmpty(session)) {
			logoutInternal();
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildSuccess());
			}
			return;
		}

		AuthRequest.logout(session, new BaseHttpRequest.Listener() {

			@Override
			public void onResponse(HttpResponse response) {
				logoutInternal();
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
				if (listener != null) {
					listener.onResponse(response);
				}
			}

			@Override
			public void onError(HttpResponse response) {
				logoutInternal();
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
				if (listener != null) {
					listener.onError(response);
				}
			}
		}).execute(metaData);
	}

	/**
	 * The session logout runs first. Then each external SDK that is initialised is logged out
	 * without waiting, and the caller is told success straight away.
	 */
	void logoutAll(final Activity activity, final NcCallback callback, final MetaData metaData) {
		logout(new NcCallback() {

			@Override
			public void onCompleted(NcResult result) {
				LogUtils.d(TAG, "logoutAll/logout - Success. result : %s", result.getData());
				if (checkSdkInitialize("google")) {
					googleLogoutInternal(activity, metaData);
				}
				if (checkSdkInitialize("google_play_game")) {
					googlePlayGameLogoutInternal(activity, metaData);
				}
				if (checkSdkInitialize("gamania")) {
					beanfunLogoutInternal(metaData);
				}
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess());
				}
			}
		}, metaData);
	}

	/**
	 * Completes an account transfer. The target must match the game_account_id of the session
	 * created by createSession. The move is started with the current session and finished with the
	 * created one. On success the local user switches to the created session.
	 */
	void moveGameAccountId(final String targetGameAccountId, final NcCallback callback, final MetaData metaData) {
		if (TextUtils.isEmpty(NcPreference.getSession())) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		if (mCreatedSessionInfo != null && !TextUtils.isEmpty(targetGameAccountId)
				&& TextUtils.equals(targetGameAccountId, mCreatedSessionInfo.optString("game_account_id"))) {
			startMovingGameAccountIdInternal(new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					String tokenId = response.getData().optString("token_id");
					String tokenSecret = response.getData().optString("token_secret");

					NcJSONObject tokenData = new NcJSONObject();
					tokenData.put("token_id", tokenId);
					tokenData.put("token_secret", tokenSecret);

					finishMovingGameAccountIdInternal(tokenSecret, tokenId, mCreatedSessionInfo.optString("session"),
							new BaseHttpRequest.Listener() {
								// The outgoing account's stored entry, and its guest token if it
								// logged in as a guest, are removed before the local logout. The
								// created session is then recorded under the login type saved by
								// createSessionInternal.
								private void onSuccessResponse(String gameAccountId) {
									NcPreference.removeUser(NcPreference.getUserId());
									if (NcLoginType.get(NcPreference.getLoginType()) == NcLoginType.Guest) {
										NcPreference.removeGuestToken();
									}
									logoutInternal();
									mCreatedSessionInfo.put("game_account_id", gameAccountId);
									loginInternal(NcPreference.getTempTransferAccountLoginType(), mCreatedSessionInfo);
									mCreatedSessionInfo = null;

									final NcJSONObject data = new NcJSONObject();
									data.put("game_account_id", gameAccountId);
									// The session check refreshes stored user fields, but its
									// result is ignored, so the caller gets success with the new
									// game account id either way.
									verifySession(new NcCallback() {
										@Override
										public void onCompleted(NcResult result) {
											if (callback != null) {
												callback.onCompleted(NcResultBuilder.buildSuccess(data));
											}
										}
									}, metaData);
								}

								@Override
								public void onResponse(HttpResponse response) {
									onSuccessResponse(response.getData().optString("game_account_id"));
								}

								@Override
								public void onError(HttpResponse response) {
									int error = response.getError().optInt("error");
									// A session error on finish becomes
									// MOVE_ACCOUNT_INVALID_SESSION instead of the raw server
									// error.
									if (isSessionError(error)) {
										if (callback != null) {
											callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
													NcError.Error.MOVE_ACCOUNT_INVALID_SESSION));
										}
									} else if (error == 3780) {
										// this error still completes the move to the requested game account
										onSuccessResponse(targetGameAccountId);
									} else {
										if (callback != null) {
											callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
										}
									}
								}
							}, metaData);
				}

				@Override
				public void onError(HttpResponse response) {
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
					}
				}
			}, metaData);
			return;
		}

		// Reached when no session was created or the id does not match. For example, calling this
		// without createSession, or with an id other than the created one, gives
		// SESSION_NOT_CREATED.
		if (callback != null) {
			callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.SESSION_NOT_CREATED));
		}
	}

	/**
	 * Moves the current session's account using a transfer code as the token secret, with no token
	 * id. On success the stored game account id is updated.
	 */
	void moveGameAccountIdByTransferCode(final String transferCode, final NcCallback callback, final MetaData metaData) {
		String session = NcPreference.getSession();

		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		finishMovingGameAccountIdInternal(transferCode, null, session, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				String gameAccountId = response.getData().optString("game_account_id");

				NcJSONObject data = new NcJSONObject();
				data.put("game_account_id", gameAccountId);

				updateGameAccountId(gameAccountId);
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(data));
				}
			}

			@Override
			public void onError(HttpResponse response) {
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
				}
			}
		}, metaData);
	}

	/**
	 * 멀티내셔널 - 국가 선택
	 * 
	 * @param activity
	 * @param loginData
	 * @param callback
	 * @param metaData
	 */
	void selectCountry(final Activity activity, final LoginData loginData, final NcCallback callback, final MetaData metaData) {
		// The picker reports [true, country code] or [false, error code]. A choice of NCJ or NCT
		// goes straight to that login, and any other country shows the login dialog. The picker is
		// dismissed first in every case.
		InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.MULTINATIONAL_COUNTRY_SELECTION, new InternalCallback() {
			@Override
			public Object callback(Object... args) {
				dismissCountrySelection();
				if ((boolean) args[0] && loginData != null) {
					loginData.setSelectedCountryCode((String) args[1]);
					if (MultinationalCountryCodeType.NCJ.getCountryCode().equals(loginData.getSelectedCountryCode())) {
						loginViaLoginType(activity, NcLoginType.Ncj, loginData, callback, metaData);
					} else if (MultinationalCountryCodeType.NCT.getCountryCode()
							.equals(loginData.getSelectedCountryCode())) {
						loginViaLoginType(activity, NcLoginType.Nct, loginData, callback, metaData);
					} else {
						showLoginDialog(activity, loginData, callback, metaData);
					}
				} else {
					int error = (int) args[1];
					sendErrorCallback(metaData.getApiDomain(),
							NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.getError(error)), callback);
				}
				return null;
			}
		});

		// The list is rebuilt on each call: the global country when any other login type exists,
		// plus NCT and NCJ when offered. For example, [Google, Nct] gives the global and NCT
		// codes. A HashSet is used, so the order is not fixed.
		mServiceCountryList.clear();
		Set<MultinationalCountryCodeType> set = new HashSet<>();

		if (loginData != null) {
			if (existGlobalType(loginData.getLoginTypes())) {
				set.add(MultinationalCountryCodeType.GLOBAL);
			}
			if (loginData.getLoginTypes().contains(NcLoginType.Nct.getCode())) {
				set.add(MultinationalCountryCodeType.NCT);
			}
			if (loginData.getLoginTypes().contains(NcLoginType.Ncj.getCode())) {
				set.add(MultinationalCountryCodeType.NCJ);
			}
		}

		for (MultinationalCountryCodeType countryCodeType : set) {
			mServiceCountryList.add(countryCodeType.getCountryCode());
		}

		// mCountryCode is set to null before asking the server, so a failed or unusable reply
		// leaves the picker with no preset.
		if (!TextUtils.isEmpty(mCountryCode)) {
			showCountrySelectionDialog(activity, loginData);
		} else {
			mCountryCode = null;
			BaseHttpRequest.Listener listener = new BaseHttpRequest.Listener() {
				@Override
				public void onResponse(HttpResponse response) {
					try {
						if (!response.hasError()) {
							final String geolocation = response.getData().getString("geolocation");
							// The detected country is kept only if it is NCT or NCJ and that type
							// is offered; any other location becomes the global code. For example,
							// a detected NCJ location with only Nct offered gives the global code.
							if ((loginData.getLoginTypes().contains(NcLoginType.Nct.getCode())
									&& geolocation.equals(MultinationalCountryCodeType.NCT.getCountryCode()))
									|| loginData.getLoginTypes().contains(NcLoginType.Ncj.getCode())
									&& geolocation.equals(MultinationalCountryCodeType.NCJ.getCountryCode())) {
								mCountryCode = geolocation;
							} else {
								mCountryCode = MultinationalCountryCodeType.GLOBAL.getCountryCode();
							}
						} else {
							LogUtils.e(TAG, "geolocation response error : ", response.getError());
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "cannot find geolocation : ", e);
					}

					showCountrySelectionDialog(activity, loginData);
				}

				@Override
				public void onError(HttpResponse response) {
					showCountrySelectionDialog(activity, loginData);
				}
			};

			// The reply listener, the error path and the fallback callback all end by showing the
			// picker, so a failed lookup still lets the user choose.
			ExtraManager.get().getGeoLocationWithoutSession(NcDomain.valueOf(metaData.getApiDomain()), listener, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					showCountrySelectionDialog(activity, loginData);
				}
			}, metaData);
		}
	}

	/**
	 * 멀티내셔널 국가 선택 전 로그인 에러 발생 안내
	 * 
	 * @param activity
	 * @param result
	 * @param loginType
	 * @param loginData
	 * @param callback
	 * @param metaData
	 */
	private void handleMultinationalWebLoginError(final Activity activity, final NcResult result, final NcLoginType loginType, final LoginData loginData,
			final NcCallback callback, final MetaData metaData) {

		// Builds a dialog that offers cancel or retry after a multinational login error. Cancel
		// reports USER_CANCELED. Retry brings back a spinner if needed and runs the same login
		// type again.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		String title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),
				"ncmop_login_error_message_without_param");
		String message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_sa_login_fail_desc",
				NcError.getDisplayError(result.getError().optInt("error"),
						result.getError().optInt("http_status")));

		// Error 7620 uses a different message resource, with the same display code as the general
		// message.
		if (result.getError().optInt("error") == 7620) {
			message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),
					"ncmop_login_fail_nintendo_association_not_found",
					NcError.getDisplayError(result.getError().optInt("error"),
							result.getError().optInt("http_status")));
		}

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendErrorCallback(metaData.getApiDomain(),
								NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED), callback);
					}
				});
		builder.setNegativeButton(
				ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_retry"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (mProgressSpinnerDialog == null) {
							mProgressSpinnerDialog = new ProgressSpinnerDialog(activity);
							mProgressSpinnerDialog.setCancelable(false);
							mProgressSpinnerDialog.show();
						}
						useProgressSpinner(loginData.isMultinational());
						loginViaLoginType(activity, loginType, loginData, callback, metaData);
					}
				});

		// The dialog is shown only when LoginData exists and is not handleable. Otherwise the
		// original error goes straight to the caller, which means the retry path can rely on
		// loginData not being null.
		if (loginData != null && !loginData.getHandleable()) {
			builder.show();
		} else {
			sendErrorCallback(metaData.getApiDomain(), result, callback);
		}
	}

	void verifySession(final NcCallback callback, final MetaData metaData) {
		verifySession(false, callback, metaData);
	}

	/**
	 * Checks the stored session and refreshes stored user fields from the reply. Fields are
	 * written only when non-empty, so an empty value never overwrites a stored one. The external
	 * account name is cached for getExternalAccountName. forceCheck is passed to execute, and ping
	 * sets it.
	 */
	void verifySession(boolean forceCheck, final NcCallback callback, final MetaData metaData) {
		String session = NcPreference.getSession();

		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(metaData.getApiDomain(), callback);
			return;
		}

		NcHttpRequest.UrlFormatWithSession formatWithSession = new NcHttpRequest.UrlFormatWithSession("/sessions/v1.0/%s");
		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
		NcHttpRequest request = new NcHttpRequest(Request.Method.GET, formatWithSession, null, token,
				new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse response) {
						String userId = response.getData().optString("user_id");
						String gameAccountId = response.getData().optString("game_account_id");
						String userName = response.getData().optString("user_name");
						String loginName = response.getData().optString("login_name");

						if (!TextUtils.isEmpty(userId)) {
							NcPreference.putUserId(userId);
						}

						if (!TextUtils.isEmpty(gameAccountId)) {
							NcPreference.putGameAccountId(gameAccountId);
						}

						if (!TextUtils.isEmpty(userName)) {
							NcPreference.putUserName(userName);
						}

						if (!TextUtils.isEmpty(loginName)) {
							NcPreference.putLoginName(loginName);
						}

						JSONObject externalAccount = response.getData().optJSONObject("external_account");
						if (externalAccount != null) {
							mExternalAccountName = externalAccount.optString("external_account_name");
						}

						if (callback != null) {
							NcJSONObject data = new NcJSONObject();
							if (NcEnvironment.get().isBasedOnUserId()) {
								data.put("user_id", userId);
							} else {
								data.put("game_account_id", gameAccountId);
							}
							data.put("user_name", userName);
							data.put("login_name", loginName);
							callback.onCompleted(NcResultBuilder.buildSuccess(data));
						}
					}

					@Override
					public void onError(HttpResponse response) {
						checkSessionError(response, new BaseManager.CheckSessionCallback() {
							@Override
							public void onCompleted(HttpResponse response) {
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
								}
							}
						}, metaData);
					}
				});
		request.execute(forceCheck, metaData);
	}

	void showLogin(Activity activity, List<String> loginTypes, boolean closePermission, boolean handle,
			boolean twoFactorAuthPermission, NcCallback callback, final MetaData metaData) {
		initCustomParams();
		showLogin(activity, new LoginData(closePermission, handle, loginTypes, twoFactorAuthPermission), callback, metaData);
	}

	/**
	 * Checks the session first, but opens the simple login whatever the check returns.
	 */
	void showSimpleLoginWithVerifySession(final Activity activity, final List<String> loginTypes,
			final boolean closePermission, final boolean handle, final boolean twoFactorAuthPermission,
			final NcCallback callback, final MetaData metaData) {
		LogUtils.d(TAG, "userList : %s", NcPreference.getUserList());
		initCustomParams();
		verifySession(new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				showSimpleLogin(activity, loginTypes, closePermission, handle, twoFactorAuthPermission, callback, metaData);
			}
		}, metaData);
	}

	/**
	 * Only changes how the existing spinner looks; it neither opens nor closes it.
	 */
	void useProgressSpinner(boolean use) {
		if (mProgressSpinnerDialog != null) {
			mProgressSpinnerDialog.setDimBehind(use);
			mProgressSpinnerDialog.setProgressVisible(use);
		}
	}

	/**
	 * Restores a saved account from the simple-login list using its stored session pair. Success
	 * saves the user and records the login. Error 3325 refreshes the pair and calls this method
	 * again; if the refresh returns an empty session, the retry fails with INVALID_PARAMETER.
	 */
	void verifySessionForSimpleLogin(final String loginType, final String session, final String sessionSecret,
			final NcCallback callback, final MetaData metaData) {

		LogUtils.d(TAG, "verifySessionForSimpleLogin");

		if (TextUtils.isEmpty(session) || TextUtils.isEmpty(sessionSecret)) {
			LogUtils.d(TAG, "session or sessionSecret is null");
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
			}
			return;
		}

		NcHttpRequest.UrlFormatWithSession formatWithSession = new NcHttpRequest.UrlFormatWithSession("/sessions/v1.0/%s");
		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);
		NcHttpRequest request = new NcHttpRequest(Request.Method.GET, formatWithSession, null, token,
				new BaseHttpRequest.Listener() {
					@Override
					public void onResponse(HttpResponse response) {
						final NcJSONObject data = response.getData();
						data.put("session", session);
						data.put("session_secret", sessionSecret);

						saveUser(data, true, null);
						loginInternal(loginType, data);
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(data));
						}
					}

					@Override
					public void onError(HttpResponse response) {
						if (response.getError().optInt("error") == 3325) {
							AuthRequest.refreshSession(session, sessionSecret, new BaseHttpRequest.Listener() {
								@Override
								public void onResponse(HttpResponse response) {
									String newSession = response.getData().optString("session");
									String newSessionSecret = response.getData().optString("session_secret");
									verifySessionForSimpleLogin(loginType, newSession, newSessionSecret, callback, metaData);
								}

								@Override
								public void onError(HttpResponse response) {
									if (callback != null) {
										callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
									}
								}
							}).execute(metaData);
						} else {
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
							}
						}
					}
				});
		request.execute(metaData);
	}

	/**
	 * Requests a token from the OAuth endpoint with grant_type 2, using an app-type token, and
	 * passes the reply through unchanged.
	 */
	void oauthToken(final BaseHttpRequest.Listener listener, final MetaData metaData) {
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
		NcJSONObject data = new NcJSONObject();
		data.put("grant_type", 2);
		data.put("app_id", NcPlatformSdk.getAppIdInternal());

		final NcHttpRequest request = new NcHttpRequest(Request.Method.POST, "/oauth2/v1.0/token", data, accessToken,
				new BaseHttpRequest.Listener() {
					@Override
					public void onError(HttpResponse response) {
						if (listener != null) {
							listener.onError(response);
						}
					}

					@Override
					public void onResponse(HttpResponse response) {
						if (listener != null) {
							listener.onResponse(response);
						}
					}
				});
		request.execute(metaData);
	}

	boolean getAddGdprPolicy() {
		return mAddGdprPolicy;
	}

	void setCreatedSessionInfo(NcJSONObject createSessionInfo) {
		mCreatedSessionInfo = createSessionInfo;
	}

	NcJSONObject getCreatedSessionInfo() {
		return mCreatedSessionInfo;
	}

	String getExternalAccountName() {
		return mExternalAccountName;
	}

	/**
	 * Called at the start of the public showLogin and simple-login entry points, so params from an
	 * earlier web login do not leak into a new one.
	 */
	void initCustomParams() {
		mCustomParams = null;
	}

	boolean removeGuestToken() {
		return NcPreference.removeGuestToken();
	}

	void ping(final NcCallback callback, final MetaData metaData) {
		verifySession(true, callback, metaData);
	}

	/**
	 * Logs in without switching the current user. The overridden onResponse skips loginInternal,
	 * saveUser and the spinner handling of the base class. It only keeps the reply in
	 * mCreatedSessionInfo for moveGameAccountId and returns the account fields.
	 */
	void createSession(Activity activity, String loginToken, NcLoginType loginType,
					   final NcCallback callback, final MetaData metaData) {
		login(activity, loginToken, loginType, new LoginSessionListener(callback, metaData) {
			@Override
			public void onResponse(NcLoginType loginType, HttpResponse response) {
				NcJSONObject data = response.getData();
				mCreatedSessionInfo = data;

				String userId = data.optString("user_id");
				String gameAccountId = data.optString("game_account_id");
				String userName = data.optString("user_name");
				String loginName = data.optString("login_name");

				if (callback != null) {

					NcJSONObject callbackData = new NcJSONObject();
					if (NcEnvironment.get().isBasedOnUserId()) {
						callbackData.put("user_id", userId);
					} else {
						callbackData.put("game_account_id", gameAccountId);
					}
					callbackData.put("user_name", userName);
					callbackData.put("login_name", loginName);

					callback.onCompleted(NcResultBuilder.buildSuccess(callbackData));
				}
			}
		});
	}

	/**
	 * Creates the target session for a transfer and checks it. The current game account id must
	 * not be null, and the target must differ from it. For example, current "A" and target "A"
	 * give GAME_ACCOUNT_ID_ARE_THE_SAME. On success the target's login type is saved for the later
	 * switch.
	 */
	private void createSessionInternal(final Activity activity, final String authnToken, final String targetLoginType,
			final String currentGameAccountId, final NcCallback callback, final MetaData metaData) {
		createSession(activity, authnToken, NcLoginType.get(targetLoginType), new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.hasError()) {
					LogUtils.e(TAG, "loginForTransferAccount/createSessionInternal - Error : %s", result.getError());
					setCallbackBuildError(metaData.getApiDomain(), result, callback);
					return;
				}
				LogUtils.d(TAG, "loginForTransferAccount/createSessionInternal - Success. result : %s",
						result.getData());

				JSONObject data = result.getData();
				String targetGameAccountId = data.optString("game_account_id");
				String loginName = data.optString("login_name");
				String userName = data.optString("user_name");

				if (currentGameAccountId == null || targetGameAccountId == null) {
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
								NcError.Error.GAME_ACCOUNT_ID_NOT_FOUND.getErrorCode(),
								"The value of the current gameAccountId or target gameAccountId does not exist."));
					}
					return;
				}

				if (currentGameAccountId.equals(targetGameAccountId)) {
					if (callback != null) {
						callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(),
								NcError.Error.GAME_ACCOUNT_ID_ARE_THE_SAME.getErrorCode(),
								"The gameAccountId of the account transform is the same."));
					}
					return;
				}

				NcPreference.putTempTransferAccountLoginType(targetLoginType);
				if (callback != null) {
					NcJSONObject callbackData = new NcJSONObject();
					callbackData.put("game_account_id", targetGameAccountId);
					callbackData.put("user_name", userName);
					callbackData.put("login_name", loginName);
					callback.onCompleted(NcResultBuilder.buildSuccess(callbackData));
				}
			}
		}, metaData);
	}

	/**
	 * Every error sent through here also closes and releases the spinner before the error is built
	 * for the callback.
	 */
	void sendErrorCallback(int apiDomain, NcResult result, NcCallback callback) {
		if (mProgressSpinnerDialog != null) {
			mProgressSpinnerDialog.dismiss();
			mProgressSpinnerDialog = null;
		}
		setCallbackBuildError(apiDomain, result, callback);
	}

	/**
	 * Closes the spinner before the caller's callback runs, so the caller may open new UI without
	 * the spinner on top.
	 */
	void sendSuccessCallback(NcCallback callback, NcJSONObject data) {
		if (mProgressSpinnerDialog != null) {
			mProgressSpinnerDialog.dismiss();
			mProgressSpinnerDialog = null;
		}
		if (callback != null) {
			callback.onCompleted(NcResultBuilder.buildSuccess(data));
		}
	}

	/**
	 * Logs in as a guest. If the server rejects the login with 3330, 3329 or 3002, the stored
	 * guest token and guest user are removed, so the next attempt fetches a new token. After a
	 * successful login, a token that differs from the stored one is saved.
	 */
	private void guestLoginInternal(final Activity activity, final String guestToken, final LoginData loginData, final NcCallback callback, final MetaData metaData) {
		LoginSessionListener loginSessionListener = new LoginSessionListener(callback, loginData, metaData) {
			@Override
			protected void onPreError(NcJSONObject error) {
				int errorCode = error.optInt("error");
				if (errorCode == 3330 || errorCode == 3329 || errorCode == 3002) {
					NcPreference.removeGuestToken();
					NcPreference.removeGuestUser();
				}
			}

			@Override
			protected void onPreResponse(HttpResponse response) {
				if (!TextUtils.equals(guestToken, NcPreference.getGuestToken())) {
					NcPreference.putGuestToken(guestToken);
				}
			}
		};

		login(activity, guestToken, NcLoginType.Guest, loginSessionListener);
	}
}
