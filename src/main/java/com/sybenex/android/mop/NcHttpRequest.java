/*
 * Sends an HTTP request through BaseHttpRequest while tracking a session string, and rewrites its
 * access token and URL when the session is refreshed. The constructors chain down to the full one,
 * which by default sets tag to null, timeout to the environment's API gate timeout and forApiGate
 * to true. A request built from a UrlFormatWithSession gets its URL by formatting that pattern
 * with the token value, and setSession formats the same pattern again with the new session.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;

import org.json.JSONObject;

public class NcHttpRequest extends BaseHttpRequest {
	
	private UrlFormatWithSession mUrlFormatWithSession;
	/**
	 * Read from preferences when the object is constructed; after that it changes only through
	 * setSession.
	 */
	private String mSession = NcPreference.getSession();

	public NcHttpRequest(int method, String url, JSONObject body, NcAccessToken accessToken, Listener listener) {
		this(method, url, body, accessToken, null, listener);
	}
	
	public NcHttpRequest(int method, String url, JSONObject body, NcAccessToken accessToken, Listener listener, boolean forApiGate) {
		this(method, url, body, accessToken, null, listener, forApiGate);
	}

	public NcHttpRequest(int method, UrlFormatWithSession urlFormatWithSession, JSONObject body, NcAccessToken accessToken, Listener listener) {
		// The pattern is filled with the token's value, so accessToken must be non-null here. The
		// pattern is kept so that setSession can rebuild the URL.
		this(method, String.format(urlFormatWithSession.urlFormat, accessToken.getValue()), body, accessToken, null, listener);
		this.mUrlFormatWithSession = urlFormatWithSession;
	}

	public NcHttpRequest(int method, String url, JSONObject body, NcAccessToken accessToken, Integer tag, Listener listener) {
		this(method, url, body, accessToken, tag, NcEnvironment.get().getApiGateTimeout(), listener, true);
	}

	public NcHttpRequest(int method, String url, JSONObject body, NcAccessToken accessToken, Integer tag, Listener listener, boolean forApiGate) {
		this(method, url, body, accessToken, tag, NcEnvironment.get().getApiGateTimeout(), listener, forApiGate);
	}

	public NcHttpRequest(int method, String url, JSONObject body, NcAccessToken accessToken, Integer tag, int timeout, Listener listener) {
		this(method, url, body, accessToken, tag, timeout, listener, true);
	}

	public NcHttpRequest(int method, String url, JSONObject body, NcAccessToken accessToken, Integer tag, int timeout, Listener listener, boolean forApiGate) {
		super(method, url, body, accessToken, tag, timeout, listener, forApiGate);
	}

	public void setRefreshed(String session) {
		setSession(session);
		// The session is applied before the request is marked refreshed.
		setRefreshed();
	}

	public void setSession(String session) {
		mSession = session;
		// Only tokens of type SESSION take the new value; other token types are left unchanged.
		if (getAccessToken() != null && getAccessToken().getType() == NcAccessToken.Type.SESSION) {
			getAccessToken().setValue(session);
		}
		if (mUrlFormatWithSession != null && !TextUtils.isEmpty(mUrlFormatWithSession.urlFormat)) {
			// The URL is rebuilt only for requests created from a non-empty pattern. For example,
			// "x/%s" with session "abc" becomes "x/abc".
			setUrl(String.format(mUrlFormatWithSession.urlFormat, session));
		}
	}

	String getSession() {
		return mSession;
	}

	public static class UrlFormatWithSession {
		String urlFormat;

		public UrlFormatWithSession(String urlFormat) {
			this.urlFormat = urlFormat;
		}
	}
}
