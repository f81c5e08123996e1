/*
 * Sends one JSON object as a POST to a given URL through a lazily created Volley queue, and passes
 * the outcome to a single callback. send gets the queue first, which needs ConsoleManager's
 * context. The request it builds encodes the body as UTF-8 JSON and adds the API key header. A
 * reply passes the body string to the handler, and any Volley error passes null.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.volley.RequestQueue;
import com.sybenex.android.volley.Response;
import com.sybenex.android.volley.VolleyError;
import com.sybenex.android.volley.toolbox.StringRequest;
import com.sybenex.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 콘솔 로그를 JSON 본문의 POST 로 로그 서버에 보낸다. ScvHttp 와 같은 경로를 쓰지만 서명 헤더 없이
 * scv_api_key 만 보내며, 결과는 응답 본문 문자열 하나로 전달한다(실패 시 null).
 */
public class ConsoleHttp {

    private static final String TAG = ConsoleHttp.class.getSimpleName();
    /**
     * Passed as the method argument of the StringRequest built in send.
     */
    private static final int POST_METHOD_TYPE = 1;

    /**
     * Shared by every send call. It stays null until ConsoleManager has a context, and this class
     * never clears it afterwards.
     */
    private static RequestQueue mRequestQueue = null;

    public interface ResponseHandler {
        void onResponse(String result);
    }

    /**
     * ConsoleManager 의 context 가 정해지기 전에는 null 이며, 이때 send 는 요청을 버린다.
     */
    private static RequestQueue getRequestQueue() {
        if (mRequestQueue == null && ConsoleManager.get().getContext() != null) {
            mRequestQueue = Volley.newRequestQueue(ConsoleManager.get().getContext());
        }
        return mRequestQueue;
    }

    public static void send(String url, final JSONObject body, final ResponseHandler handler) {
        // TextUtils.isEmpty covers both null and "". A missing URL or queue drops the request with
        // a debug log, and the handler is never called.
        if (TextUtils.isEmpty(url) || getRequestQueue() == null) {
            LogUtils.d(TAG, "console log is not sent: no server host or context");
            return;
        }
        StringRequest request = new StringRequest(POST_METHOD_TYPE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (handler != null) {
                            handler.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes every failure here, such as a timeout, an error status or no
                // connection, and each one becomes a null result.
                LogUtils.w(TAG, "console log error : " + error);
                if (handler != null) {
                    handler.onResponse(null);
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // Serialises body with JSONObject.toString and encodes it as UTF-8, matching the
                // charset given in the content type above.
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The key is read from ConsoleManager whenever headers are requested, not captured
                // when send runs.
                headers.put("scv_api_key", ConsoleManager.get().getApiKey());
                return headers;
            }
        };
        // Not null here, because the check above either created the queue or found it.
        mRequestQueue.add(request);
    }
}
