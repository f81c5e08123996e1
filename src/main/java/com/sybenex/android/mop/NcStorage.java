/*
 * Every method runs the same steps: the caller's MetaData, or the one MetaData.get gives for it,
 * is tagged with this API's name and NcDomain, the callback is replaced by its logging wrapper,
 * parameters are checked, and StorageManager is reached only if every check passes. Validate and
 * StorageManager get the same wrapped callback and tagged MetaData, so a rejected call and a
 * completed one report through the same wrapper. A rejected call returns without touching
 * StorageManager and without calling the callback in these methods.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static cloud storage entry points: buckets and the named objects in them. Each one tags the
 * MetaData, wraps the callback for logging, validates, then hands off to StorageManager.
 */
public class NcStorage {
    private static final String TAG = NcStorage.class.getSimpleName();

    public static void addBucket(String bucketName, JSONObject metadata, NcCallback callback, MetaData metaData) {
        // The parameter is reassigned so that StorageManager receives the tagged MetaData, not the
        // caller's argument.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "addBucket", NcDomain.NcStorage_AddBucket);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // metadata is logged but not validated, so null is forwarded as it is.
        validate.setLog("metadata=%s", metadata);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().addBucket(bucketName, metadata, callback, metaData);
    }

    public static void addBucketObject(String bucketName, String objectName, String value, JSONObject metadata, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "addBucketObject", NcDomain.NcStorage_AddBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("metadata=%s", metadata);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        // value is checked with NotNullValidator, not NotEmptyValidator, so an empty string is an
        // accepted object value while the names must be non-empty.
        validate.addValidator(new NotNullValidator("value", value));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().addBucketObject(bucketName, objectName, value, metadata, callback, metaData);
    }

    public static void getBucket(String bucketName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getBucket", NcDomain.NcStorage_GetBucket);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().getBucket(bucketName, callback, metaData);
    }

    public static void getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getBucketObject", NcDomain.NcStorage_GetBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().getBucketObject(bucketName, objectName, callback, metaData);
    }

    public static void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMultipleBucketObjects", NcDomain.NcStorage_GetMultipleBucketObjects);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // The array is validated as a whole; its entries are not inspected here and reach
        // StorageManager unchanged.
        validate.addValidator(new NotEmptyValidator("bucketObjectNames", bucketObjectNames));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().getMultipleBucketObjects(bucketObjectNames, callback, metaData);
    }

    public static void removeBucket(String bucketName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "removeBucket", NcDomain.NcStorage_RemoveBucket);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().removeBucket(bucketName, callback, metaData);
    }

    public static void removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "removeBucketObject", NcDomain.NcStorage_RemoveBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().removeBucketObject(bucketName, objectName, callback, metaData);
    }

    public static void updateBucketObject(String bucketName, String objectName, String value, int expirationSeconds, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "updateBucketObject", NcDomain.NcStorage_UpdateBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // expirationSeconds has no range check, so zero or a negative count goes to StorageManager
        // unchanged; it appears only in the log line.
        validate.setLog("expirationSeconds=%s", expirationSeconds);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        // As in addBucketObject, an empty value is allowed and only null is rejected.
        validate.addValidator(new NotNullValidator("value", value));
        if (!validate.isValid()) {
            return;
        }

        StorageManager.get().updateBucketObject(bucketName, objectName, value, expirationSeconds, callback, metaData);
    }
}
