/*
 * Turns a response body into text: parseNetworkResponse decodes the bytes with the charset that
 * charsetOf picks, and deliverResponse hands the text to the listener when one was given.
 */
package com.sybenex.android.volley.toolbox;

import com.sybenex.android.volley.NetworkResponse;
import com.sybenex.android.volley.Request;
import com.sybenex.android.volley.Response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A request whose answer is the body as a String, decoded with the charset of the Content-Type
 * header, or UTF-8 when it names none.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, charsetOf(response.headers.get("Content-Type"))), null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Splits the header at ';' and takes the first parameter named charset, in any case; e.g.
     * "text/plain; Charset=ISO-8859-1" gives ISO-8859-1.
     */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                // The limit of 2 keeps any later '=' in the value; a parameter without '=' gives
                // one element and is skipped.
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    try {
                        return Charset.forName(pair[1].trim());
                    } catch (IllegalArgumentException e) {
                        // An unknown or malformed name ends the search rather than trying later
                        // parameters, so UTF-8 is used.
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
