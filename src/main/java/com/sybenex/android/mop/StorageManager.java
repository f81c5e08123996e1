/*
 * Wraps each cloud storage operation in a StorageRequest. Each method reads the session through
 * session(), builds a params object for the calls that send a body, and executes the request with
 * resultListener so the server's answer reaches the callback. When no session is stored, session()
 * has already answered through the logout path and returns null, so the method sends nothing. The
 * synchronized get() hands out one shared instance.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.StorageRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud key/value storage calls. Each one needs a session, otherwise it ends through
 * logoutInternalWithCallback; the server's answer is passed on as it is.
 */
class StorageManager extends BaseManager {
    private static StorageManager mInstance = null;

    private StorageManager() {
    }

    static synchronized StorageManager get() {
        if (mInstance == null) {
            mInstance = new StorageManager();
        }
        return mInstance;
    }

    void addBucket(String bucketName, JSONObject metadata, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            // Only the metadata goes into the body. The bucket name is a separate argument of the
            // request.
            NcJSONObject params = new NcJSONObject();
            params.put("metadata", metadata);
            StorageRequest.addBucket(params, bucketName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void addBucketObject(String bucketName, String objectName, String value, JSONObject metadata, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            // value and metadata go into the body. The bucket and object names are separate
            // arguments of the request.
            NcJSONObject params = new NcJSONObject();
            params.put("value", value);
            params.put("metadata", metadata);
            StorageRequest.addBucketObject(params, bucketName, objectName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void getBucket(String bucketName, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            StorageRequest.getBucket(bucketName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            StorageRequest.getBucketObject(bucketName, objectName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            NcJSONObject params = new NcJSONObject();
            // The caller's array goes into the body unchanged, under bucket_object_names.
            params.put("bucket_object_names", bucketObjectNames);
            StorageRequest.getMultipleBucketObjects(params, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void removeBucket(String bucketName, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            StorageRequest.removeBucket(bucketName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            StorageRequest.removeBucketObject(bucketName, objectName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    void updateBucketObject(String bucketName, String objectName, String value, int expirationSeconds, NcCallback callback, MetaData meta) {
        String session = session(callback, meta);
        if (session != null) {
            NcJSONObject params = new NcJSONObject();
            params.put("value", value);
            // The expiration is sent as an int. Unlike addBucketObject, this update sends no
            // metadata.
            params.put("expiration_seconds", expirationSeconds);
            StorageRequest.updateBucketObject(params, bucketName, objectName, session, resultListener(callback, meta)).execute(meta);
        }
    }

    /**
     * Returns the session, or answers the logout path and returns null when there is none.
     */
    private String session(NcCallback callback, MetaData meta) {
        // An empty string counts the same as null, and both lead to the logout path.
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return null;
        }
        return session;
    }
}
