/*
 * Base web fragment that builds the third-party authentication URL for a login type and an auth
 * flow, adding login-type-specific parameters. buildThirdPartyAuthWebUrl joins the environment's
 * auth base URL, the login type code and the flow's provider path, then attaches an encoded return
 * URI whose scheme may carry the app package name, plus the app id. WebViewAuthType pairs each
 * flow with its return host, provider path and callback id. The lifecycle overrides only call
 * through to BaseNcFragment.
 */
package com.sybenex.android.mop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.UriBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

abstract public class BaseNcWebFragment extends BaseNcFragment {
	/**
	 * Browser choice, URL and intent data keys and values shared with subclasses.
	 */
	protected static final String SCV_BROWSER_VALUE_CUSTOMTAB = "customtab";
	protected static final String SCV_BROWSER_VALUE_WEBVIEW = "webview";
	protected static final String SCV_KEY_BROWSER = "browser";
	protected static final String SCV_KEY_URL = "url";
	protected static final String SCV_KEY_INTENT_DATA = "intent_data";
	private static final String TAG = BaseNcWebFragment.class.getSimpleName();
	protected NcLoginType mLoginType;
	protected int mAction;

	/**
	 * Prefixes the package name with "ncmop"; for a package "com.example.app" this gives
	 * "ncmopcom.example.app".
	 */
	protected String getCustomScheme(){
		return "ncmop" + NcPlatformSdk.getApplicationContext().getPackageName();
	}

	protected final UriBuilder buildThirdPartyAuthWebUrl(NcLoginType ncLoginType, boolean isCallbackTypeUsingCustomScheme, WebViewAuthType authType) {
		// A null login type becomes Unknown, so its code still fills the path and the switch falls
		// through to default.
		if (ncLoginType == null) {
			ncLoginType = NcLoginType.Unknown;
		}
		String url = NcEnvironment.get().getThirdpartyAuthWebUrl();

		String customScheme = "ncmop";
		// Without the flag the scheme stays the bare "ncmop" prefix.
		if (isCallbackTypeUsingCustomScheme) {
			customScheme += NcPlatformSdk.getApplicationContext().getPackageName();
		}
		String returnUriScheme = customScheme + "://"+ authType.getHost();
		try {
			returnUriScheme = URLEncoder.encode(returnUriScheme, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(TAG, "buildThirdPartyAuthWebUrl - " + e.getMessage());
		}

		// authn_token / client_code access url.
		String accessUrl = String.format("%s/%s%s", url, ncLoginType.code, authType.getProvider());

		// Example: base B, login code C and GET_CLIENT_CODE give the path "B/C/oauth/client_code",
		// since each provider path starts with its own slash.
		UriBuilder uriBuilder = UriBuilder.create()
				.path(accessUrl)
				.param("return_uri", returnUriScheme)
				.param("app_id", NcPlatformSdk.getAppId())
				;

		switch (ncLoginType) {
			case Nct:
			case Ncj:
				// These types always get the package-based scheme from getCustomScheme, even when
				// return_uri uses the bare prefix.
				uriBuilder.param("custom_scheme", getCustomScheme());
				uriBuilder.param("callback_type", "callback_available");
				break;

			case PlayStation:
				// custom_params is added only when a network environment value is set; it holds
				// "env=" plus that value, URL-encoded, and is dropped if encoding fails.
				if (!TextUtils.isEmpty(NcEnvironment.get().getPlaystationNetworkEnvironment())) {
					try {
						uriBuilder.param("custom_params", URLEncoder.encode(
								String.format("env=%s", NcEnvironment.get().getPlaystationNetworkEnvironment()), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						LogUtils.e(TAG, "You could not encode PlayStationNetworkEnvironment.", e);
					}
				}
				break;

			default:
				break;
		}

		return uriBuilder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each constant fixes the host used in return_uri, the provider path appended to the access
	 * URL, and the callback id for that flow.
	 */
	protected enum WebViewAuthType {
		LOGIN("nc_authn_token", "/login/authntoken", InternalCallbackHelper.CallbackId.WEB_LOGIN),
		GET_CLIENT_CODE("oauth_client_code", "/oauth/client_code", InternalCallbackHelper.CallbackId.WEB_CLIENT_CODE);

		private final String host;
		private final String provider;
		private final InternalCallbackHelper.CallbackId callbackId;

		WebViewAuthType(String host, String provider, InternalCallbackHelper.CallbackId callbackId) {
			this.host = host;
			this.provider = provider;
			this.callbackId = callbackId;
		}

		public InternalCallbackHelper.CallbackId getCallbackId() {
			return callbackId;
		}

		public String getHost() {
			return host;
		}

		public String getProvider() {
			return provider;
		}
	}
}
