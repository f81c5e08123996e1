/*
 * Sends the backup-auth requests for the signed-in user and reports each outcome through an
 * NcCallback. Every request method reads the stored session key, hands off to
 * logoutInternalWithCallback when it is empty, builds a path under
 * /backup_auth/v1.0/my/auth_types, and sends an NcHttpRequest authorised with a SESSION access
 * token. Successes become NcResultBuilder.buildSuccess of the response data. Failures first pass
 * through checkSessionError and then become buildError results tagged with the API domain from the
 * MetaData. The start methods send only the caller's params, while the finish methods also send a
 * session string.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.volley.Request;

import java.util.Map;

/**
 * One shared instance serves all callers and declares no per-request fields, so each call carries
 * its own callback and MetaData as arguments.
 */
class BackupAuthManager extends BaseManager {
	private static final String TAG = "BackupAuthManager";

	private static BackupAuthManager mInstance;

	/**
	 * Creates the instance on first use; the second null check inside the class lock stops two
	 * threads that both saw null from each building one.
	 */
	public static BackupAuthManager get() {
		if(mInstance == null) {
			synchronized (BackupAuthManager.class) {
				if(mInstance == null) {
					mInstance = new BackupAuthManager();
				}
			}
		}

		return mInstance;
	}
	
	/**
	 * Private, so get is the only way to obtain an instance.
	 */
	private BackupAuthManager() {
		
	}

	/**
	 * Completes the authentication flow for authType by POSTing to its auth;finish path. meta must
	 * be non-null, since its API domain is read on both the empty-session and error paths; a null
	 * callback still sends the request but drops the result.
	 */
	void finishBackupAuthAuthentication(String session, String authType, Map<String, Object> params, final NcCallback callback,
									final MetaData meta) {
		// With no session key there is nothing to authorise the request, so the caller is answered
		// through logoutInternalWithCallback and no network call is made.
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		// authType goes through Utils.UrlEncode before being formatted into the path, so an auth
		// type whose encoded form is otp yields /backup_auth/v1.0/my/auth_types/otp/auth;finish.
		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/auth;finish", Utils.UrlEncode(authType));
		// The session key travels as a SESSION-type NcAccessToken, not in the JSON body.
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		NcJSONObject jsonObject = new NcJSONObject();
		// The session argument is put before params, so a params entry keyed "session" is written
		// afterwards under the same key.
		jsonObject.put("session", session);
		// Null params is allowed and leaves the body holding only the session entry.
		if(params != null) {
			for(String key : params.keySet()) {
				jsonObject.put(key, params.get(key));
			}
		}

		// method 1: POST
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, path, jsonObject,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				// Only the response's data, not the whole response, becomes the success result.
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				// Errors are not reported directly: checkSessionError receives the response and
				// meta first. The caller's callback fires only when checkSessionError calls back,
				// and the error result is built from the API domain and the response it hands
				// back.
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		// Nothing is sent until this call, which happens after the listener is attached.
		request.execute(meta);
	}
	
	/**
	 * Same steps as finishBackupAuthAuthentication, but the request targets register;finish for
	 * authType.
	 */
	void finishBackupAuthRegistration(String session, String authType, Map<String, Object> params, final NcCallback callback,
									 final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/register;finish", Utils.UrlEncode(authType));
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		NcJSONObject jsonObject = new NcJSONObject();
		jsonObject.put("session", session);
		if(params != null) {
			for(String key : params.keySet()) {
				jsonObject.put(key, params.get(key));
			}
		}

		// method 1: POST
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, path, jsonObject,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		request.execute(meta);
	}
	
	/**
	 * Same steps again against unregister;finish; the body is the session entry plus any params.
	 */
	void finishBackupAuthUnregistration(String session, String authType, Map<String, Object> params, final NcCallback callback,
									  final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/unregister;finish", Utils.UrlEncode(authType));
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		NcJSONObject jsonObject = new NcJSONObject();
		jsonObject.put("session", session);
		if(params != null) {
			for(String key : params.keySet()) {
				jsonObject.put(key, params.get(key));
			}
		}

		// method 1: POST
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, path, jsonObject,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		request.execute(meta);
	}
	
	/**
	 * Reads details for one auth type with a GET that has no body, so it takes no params or
	 * session argument.
	 */
	void getAuthTypeInfo(String authType, final NcCallback callback, final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/info", Utils.UrlEncode(authType));
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		// method 0: GET
		NcHttpRequest request = new NcHttpRequest(Request.Method.GET, path, null,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		request.execute(meta);
	}
	
	/**
	 * Lists the user's auth types; the path has no placeholder, so no encoding step is needed.
	 */
	void getAuthTypes(final NcCallback callback, final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = "/backup_auth/v1.0/my/auth_types";
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		// method 0: GET
		NcHttpRequest request = new NcHttpRequest(Request.Method.GET, path, null,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		request.execute(meta);
	}
	
	/**
	 * Opens the authentication flow with a POST to auth;start whose body holds only the caller's
	 * params, and is empty when params is null.
	 */
	void startBackupAuthAuthentication(String authType, Map<String, Object> params, final NcCallback callback,
									   final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/auth;start", Utils.UrlEncode(authType));
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		NcJSONObject jsonObject = new NcJSONObject();
		if(params != null) {
			for(String key : params.keySet()) {
				jsonObject.put(key, params.get(key));
			}
		}

		// method 1: POST
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, path, jsonObject,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		request.execute(meta);
	}
	
	/**
	 * Registration counterpart of startBackupAuthAuthentication, posting params to register;start.
	 */
	void startBackupAuthRegistration(String authType, Map<String, Object> params, final NcCallback callback,
										   final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/register;start", Utils.UrlEncode(authType));
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		NcJSONObject jsonObject = new NcJSONObject();
		if(params != null) {
			for(String key : params.keySet()) {
				jsonObject.put(key, params.get(key));
			}
		}

		// method 1: POST
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, path, jsonObject,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		request.execute(meta);
	}
	
	/**
	 * Unregistration counterpart, posting params to unregister;start with the same session check
	 * and result handling.
	 */
	void startBackupAuthUnregistration(String authType, Map<String, Object> params, final NcCallback callback,
										   final MetaData meta) {
		String sessionKey = NcPreference.getSession();
		if (TextUtils.isEmpty(sessionKey)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		String path = String.format("/backup_auth/v1.0/my/auth_types/%s/unregister;start", Utils.UrlEncode(authType));
		NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionKey);

		NcJSONObject jsonObject = new NcJSONObject();
		if(params != null) {
			for(String key : params.keySet()) {
				jsonObject.put(key, params.get(key));
			}
		}

		// method 1: POST
		NcHttpRequest request = new NcHttpRequest(Request.Method.POST, path, jsonObject,
				accessToken, new BaseHttpRequest.Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (callback != null)
					callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null)
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		});

		// As in every method here, the listener built above is the only route by which a result
		// reaches callback once the request is sent.
		request.execute(meta);
	}
}
