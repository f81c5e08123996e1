/*
 * Builds, without sending, the storage bucket and object requests. modifyBucket and
 * modifyBucketObject hold the only bucket and object path formats and take the method as a
 * parameter. The add, remove, update and get functions just fix that method (POST, DELETE, PUT or
 * GET) and pass the rest through, so a bucket or an object uses one path for every operation.
 * getMultipleBucketObjects builds its own request on a separate path. Every request wraps the
 * token as a SESSION NcAccessToken and passes 33 as an extra argument to NcHttpRequest.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.volley.Request

object StorageRequest {

    /**
     * The method is chosen by the caller, and params may be null, as the remove and get wrappers
     * pass.
     */
    @JvmStatic
    fun modifyBucket(
        params: NcJSONObject?,
        bucketName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener,
        method: Int
    ): NcHttpRequest {
        // A null bucketName is formatted as the text null in the path; "photos" gives
        // /storage/v1.0/buckets/photos.
        val apiPath = String.format("/storage/v1.0/buckets/%s", bucketName)
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(
            method,
            apiPath,
            params,
            token,
            33,
            listener
        )
    }

    @JvmStatic
    fun modifyBucketObject(
        params: NcJSONObject?,
        bucketName: String?,
        objectName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener,
        method: Int
    ): NcHttpRequest {
        // The bucket and object names fill the two slots in order; for example, b1 and o1 give
        // /storage/v1.0/buckets/b1/objects/o1.
        val apiPath =
            String.format("/storage/v1.0/buckets/%s/objects/%s", bucketName, objectName)
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        return NcHttpRequest(
            method,
            apiPath,
            params,
            token,
            33,
            listener
        )
    }

    @JvmStatic
    fun addBucket(
        params: NcJSONObject?,
        bucketName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        return modifyBucket(
            params,
            bucketName,
            accessToken,
            listener,
            Request.Method.POST
        )
    }

    @JvmStatic
    fun addBucketObject(
        params: NcJSONObject?,
        bucketName: String?,
        objectName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        return modifyBucketObject(
            params,
            bucketName,
            objectName,
            accessToken,
            listener,
            Request.Method.POST
        )
    }

    @JvmStatic
    fun removeBucket(
        bucketName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // The delete requests pass a null body.
        return modifyBucket(
            null, bucketName, accessToken, listener,
            Request.Method.DELETE
        )
    }

    @JvmStatic
    fun removeBucketObject(
        bucketName: String?,
        objectName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        return modifyBucketObject(
            null,
            bucketName,
            objectName,
            accessToken,
            listener,
            Request.Method.DELETE
        )
    }

    @JvmStatic
    fun updateBucketObject(
        params: NcJSONObject?,
        bucketName: String?,
        objectName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        // Same path as add and remove; only the method, PUT, differs.
        return modifyBucketObject(
            params,
            bucketName,
            objectName,
            accessToken,
            listener,
            Request.Method.PUT
        )
    }

    /**
     * The reads reuse the shared builders with method code 0, so a bucket and an object are read
     * from the same paths they are written to.
     */
    @JvmStatic
    fun getBucket(bucketName: String?, accessToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        return modifyBucket(null, bucketName, accessToken, listener, Request.Method.GET)
    }

    @JvmStatic
    fun getBucketObject(
        bucketName: String?,
        objectName: String?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        return modifyBucketObject(null, bucketName, objectName, accessToken, listener, Request.Method.GET)
    }

    /**
     * Several objects are read in one call; the names go in the body, so this is a POST.
     */
    @JvmStatic
    fun getMultipleBucketObjects(
        params: NcJSONObject?,
        accessToken: String?,
        listener: BaseHttpRequest.Listener
    ): NcHttpRequest {
        val token = NcAccessToken(NcAccessToken.Type.SESSION, accessToken)
        // The path is fixed and carries no bucket or object name.
        return NcHttpRequest(Request.Method.POST, "/storage/v1.0/objects;multiple", params, token, 33, listener)
    }

}
