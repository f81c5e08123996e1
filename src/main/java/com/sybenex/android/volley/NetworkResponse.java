/*
 * The fields keep the given status and body array, while the headers are copied into a
 * case-insensitive TreeMap, so the caller's map is not kept and must not be null.
 */
package com.sybenex.android.volley;

import java.util.Map;
import java.util.TreeMap;

/**
 * Status, body and headers of one HTTP answer. Header names are case-insensitive, so "Date" and
 * "date" find the same header.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.headers.putAll(headers);
    }
}
