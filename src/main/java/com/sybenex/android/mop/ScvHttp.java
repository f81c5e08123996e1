/*
 * Posts JSON bodies to a log server through one shared Volley request queue and reports each
 * outcome through a single two-argument callback. A success response is parsed into an
 * NcJSONObject, where empty text becomes an empty object. A failure is mapped from its Volley
 * error type and HTTP status to an NcError code and delivered as an error object with a null
 * result. Every request carries a freshly signed RS256 JWT from the nested helper and the API key
 * held by ScvManager. The queue needs ScvManager's context, so before initialization send builds a
 * request but enqueues nothing.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.volley.NetworkError;
import com.sybenex.android.volley.NetworkResponse;
import com.sybenex.android.volley.NoConnectionError;
import com.sybenex.android.volley.RequestQueue;
import com.sybenex.android.volley.Response;
import com.sybenex.android.volley.ServerError;
import com.sybenex.android.volley.TimeoutError;
import com.sybenex.android.volley.VolleyError;
import com.sybenex.android.volley.toolbox.StringRequest;
import com.sybenex.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScvHttp {

    private static final String TAG = ScvHttp.class.getSimpleName();

    /**
     * Created on first use and reused after that; send also writes back whatever getRequestQueue
     * returns.
     */
    private static RequestQueue mRequestQueue = null;
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Method code handed to StringRequest for the requests built in send.
     */
    private static final int POST_METHOD_TYPE = 1;
    private static final String HTTP_DATE_HEADER = "Date";

    /**
     * In every call made from this class exactly one argument is non-null: the parsed result on
     * success, or the error object on failure.
     */
    public interface ResponseHandler {
        void onResponse(NcJSONObject result, NcJSONObject error);
    }

    /**
     * Returns null while ScvManager has no context and retries creation on each later call, so
     * callers must check for null.
     */
    public static RequestQueue getRequestQueue() {

        if (mRequestQueue == null) {
            if (ScvManager.get().getContext() == null) {
                return mRequestQueue;
            }
            mRequestQueue = Volley.newRequestQueue(ScvManager.get().getContext());
        }
        return mRequestQueue;
    }

    private static void onError(
            NcError.Error errorCode,
            int httpStatus,
            String errorMessage,
            final ResponseHandler handler)
    {

        // Any status that NcError does not count as an HTTP error is reported as 0, so a
        // connection failure with no response keeps status 0.
        if (!NcError.isHttpStatusError(httpStatus)) {
            httpStatus = 0;
        }

        // With a null handler the outcome is built nowhere and simply dropped.
        if (handler != null) {
            handler.onResponse(null, NcError.buildErrorJsonObject(errorCode, httpStatus, errorMessage));
        }
    }

    /**
     * An empty host only logs and returns, and any exception while building or enqueuing is
     * logged, so in both cases the handler is never called.
     */
    public static void send(String serverHost, final JSONObject body, final ResponseHandler handler) {
        if (TextUtils.isEmpty(serverHost)) {
            LogUtils.d(TAG, "serverHost is not set");
            return;
        }
        try {
            serverHost = serverHost.replaceAll("(?<!(http:|https:))[//]+", "/");
            StringRequest stringRequest = new StringRequest(POST_METHOD_TYPE, serverHost,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                NcJSONObject result = TextUtils.isEmpty(response)
                                        ? new NcJSONObject() : new NcJSONObject(response);
                                if (handler != null) {
                                    handler.onResponse(result, null);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "JSONException : ", e);
                                // A body that is not JSON is reported as INVALID_JSON_DATA with
                                // status 0 and the raw response text as the message.
                                onError(NcError.Error.INVALID_JSON_DATA, 0, response, handler);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Set only when the ServerError switch handled the status; otherwise the
                    // generic unhandled-status error is sent.
                    boolean resolved = false;

                    // A null error calls nothing, so the handler never hears about the request.
                    if (error != null) {
                        int httpStatus = 0;
                        if (error.networkResponse != null) {
                            httpStatus = error.networkResponse.statusCode;
                        }

                        // The subtype checks run from the most specific type down. If
                        // NoConnectionError subclasses NetworkError, as it does in Volley, moving
                        // the NetworkError branch up would hide it.
                        if (error instanceof com.sybenex.android.volley.NoConnectionError) {
                            onError(NcError.Error.NETWORK_NO_CONNECTION, httpStatus,
                                    error.getMessage(), handler);
                        } else if (error instanceof com.sybenex.android.volley.TimeoutError) {
                            onError(NcError.Error.NETWORK_TIMEOUT, httpStatus,
                                    error.getMessage(), handler);
                        }else if(error instanceof com.sybenex.android.volley.NetworkError){
                            onError(NcError.Error.NETWORK_ERROR, httpStatus,
                                    error.getMessage(), handler);
                        } else if(error instanceof com.sybenex.android.volley.ServerError){

                            // A ServerError without a response skips the switch and is reported as
                            // an unhandled status with status 0.
                            if(error.networkResponse != null){
                                switch (httpStatus){
                                    case 404:
                                        onError(NcError.Error.PAGE_NOT_FOUND, httpStatus,
                                                error.getMessage(), handler);
                                        resolved = true;
                                        break;
                                    case 503:
                                        // A 503 counts as circuit breaking only when this response
                                        // header is exactly "true"; any other 503 is
                                        // SERVICE_UNAVAILABLE.
                                        if (TextUtils.equals(error.networkResponse.headers.get("x-envoy-overloaded"), "true")) {
                                            onError(NcError.Error.CIRCUIT_BREAKING, httpStatus,
                                                    error.getMessage(), handler);
                                        } else {
                                            onError(NcError.Error.SERVICE_UNAVAILABLE, httpStatus,
                                                    error.getMessage(), handler);
                                        }
                                        resolved = true;
                                        break;
                                    case 500:
                                        String errorMessage = null;
                                        try {
                                            // Decodes the 500 body with the platform default
                                            // charset and returns it as the error object itself. A
                                            // non-JSON body becomes INVALID_JSON_DATA carrying the
                                            // raw text, and any other failure becomes UNKNOWN with
                                            // the exception message.
                                            errorMessage = new String(error.networkResponse.data);

                                            if (handler != null) {
                                                NcJSONObject errorJsonObject = new NcJSONObject(errorMessage, httpStatus);
                                                handler.onResponse(null, errorJsonObject);
                                            }
                                        } catch (JSONException e) {
                                            onError(NcError.Error.INVALID_JSON_DATA, httpStatus, errorMessage, handler);
                                        } catch (Exception e) {
                                            onError(NcError.Error.UNKNOWN, httpStatus, e.getMessage(), handler);
                                        }
                                        resolved = true;
                                        break;
                                    case 504:
                                        onError(NcError.Error.GATEWAY_TIMEOUT, httpStatus,
                                                error.getMessage(), handler);
                                        resolved = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Any status the switch does not list, such as 502, ends here as
                            // UNHANDLED_HTTP_STATUS_CODE.
                            if (resolved == false) {
                                onError(NcError.Error.UNHANDLED_HTTP_STATUS_CODE, httpStatus, "Unhandled http status", handler);
                            }
                        } else {
                            // For error types not matched above, a status that counts as an HTTP
                            // error is reported as unhandled, and anything else as UNKNOWN with
                            // Volley's message.
                            if (NcError.isHttpStatusError(httpStatus)) {
                                onError(NcError.Error.UNHANDLED_HTTP_STATUS_CODE, httpStatus, "Unhandled http status", handler);
                            } else {
                                onError(NcError.Error.UNKNOWN, httpStatus, error.getMessage(), handler);
                            }

                        }
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + DEFAULT_ENCODING;
                }

                @Override
                public byte[] getBody() {
                    try {
                        // Serializes the JSON at send time, so changes made to body before the
                        // request runs are included; returning null on an encoding failure sends
                        // no body.
                        return body.toString().getBytes(DEFAULT_ENCODING);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
                    }
                    return null;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // Rebuilt for each call, so every request gets a new JWT with the current
                    // issue time.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", ScvHttpHelper.buildJwtHeader());
                    params.put("charset", DEFAULT_ENCODING);
                    params.put("Accept-Encoding", "identity");
                    params.put("scv_api_key", ScvManager.get().getApiKey());
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };

            mRequestQueue = getRequestQueue();
            if (mRequestQueue != null) {
                mRequestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
    }

    /**
     * Holds the Base64 text that buildJwtHeader decodes into a PKCS#8 RSA private key.
     */
    private static class AppSignature {

        private static final String SCV_APP_SIGNATURE = "YOUR_SCV_APP_PRIVATE_KEY";
    }

    private static class ScvHttpHelper {
        /**
         * Used as the JWT "iss" claim.
         */
        private static final String SCV_LOG_NP_APP_ID = "YOUR_SCV_LOG_APP_ID";

        /**
         * Builds base64url(header) "." base64url(payload), signs that string with SHA256withRSA,
         * and appends the encoded signature. Any exception is logged, and whatever was appended so
         * far is still returned after the "JWT " prefix, so a key failure yields an unsigned
         * two-part token.
         */
        private static String buildJwtHeader() {
            StringBuilder sb = new StringBuilder();
            try {
                JSONObject jwtHeaderJSONObject = new JSONObject();
                jwtHeaderJSONObject.put("alg", "RS256");
                jwtHeaderJSONObject.put("typ", "JWT");
                String header = base64UrlEncode(jwtHeaderJSONObject.toString());

                NcAccessToken ncAccessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
                JSONObject jwtPayloadJSONObject = new JSONObject();
                jwtPayloadJSONObject.put("iss", SCV_LOG_NP_APP_ID);
                // Issue time in whole seconds, sent as a string; for example 1700000000123 ms
                // becomes "1700000000".
                jwtPayloadJSONObject.put("iat", String.valueOf(System.currentTimeMillis() / 1000));
                jwtPayloadJSONObject.put("typ", ncAccessToken.getType().getCode());
                String payload = base64UrlEncode(jwtPayloadJSONObject.toString());
                sb.append(header).append(".").append(payload);

                PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.decode(AppSignature.SCV_APP_SIGNATURE, Base64.NO_WRAP)));
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(privateKey);
                // Signs exactly the "header.payload" text built above, encoded with the platform
                // default charset.
                signature.update(sb.toString().getBytes());
                String signatureBase64 = base64UrlEncode(signature.sign());
                sb.append(".").append(signatureBase64);
            } catch (Exception e) {
                LogUtils.e(TAG, "buildJwtHeader", e);
            }
            return "JWT " + sb;
        }

        /**
         * Encodes the string with the platform default charset before Base64.
         */
        private static String base64UrlEncode(String str) {
            return base64UrlEncode(str.getBytes());
        }

        private static String base64UrlEncode(byte[] data) {
            // Without NO_WRAP, Android's encoder adds line breaks, and it also pads with "=";
            // removing both gives unpadded base64url, so one byte encodes to "xx" instead of
            // "xx==".
            return Base64.encodeToString(data, Base64.URL_SAFE).replaceAll("(\\r?\\n|=)", "");
        }
    }

    /**
     * Writes "method : message" to the debug log under this class's tag.
     */
    public static void log(String method, String message) {
        LogUtils.d(TAG, String.format("%s : %s", method, message));
    }
}
