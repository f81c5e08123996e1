/*
 * Holds the outcome of a request: either a parsed result with its cache entry, or an error.
 * Instances are built only through the success and error factories. The private constructors keep
 * the two cases apart: success leaves error null, and error leaves result and cacheEntry null.
 * isSuccess checks only error, so a success that carries a null result still counts as success.
 */
package com.sybenex.android.volley;

public class Response<T> {
	public interface Listener<T> {
        public void onResponse(T response);
    }

    public interface ErrorListener {
        public void onErrorResponse(VolleyError error);
    }
   
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }
    
    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;
    /**
     * The only mutable field; it stays false unless set after construction.
     */
    public boolean intermediate = false;

    public boolean isSuccess() {
        return error == null;
    }

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
