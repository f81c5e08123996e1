/*
 * Relays storage requests from native code to NcStorage and returns each result as JSON text. Each
 * public method takes a callbackId, an Activity and a JSON parameter string. On the Activity's UI
 * thread it parses the string into SdkParams and pulls out bucket and object names, values,
 * metadata or expiry. It then calls the matching static NcStorage method with a callback that
 * forwards the NcResult's JSON to nativeCallback under the same callbackId, always passing
 * sdkParams.getMetaData() last. Requests that add, remove or update an object read its fields from
 * a nested bucketObject with snake_case keys, while the bucket-level calls and getBucketObject
 * read top-level camelCase keys.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcStorage;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instance fields, and each method reads only its own arguments, so concurrent
 * requests are distinguished only by callbackId.
 */
public class NcStorageUnreal {

    private static final String TAG = NcStorageUnreal.class.getSimpleName();


    /**
     * Implemented outside Java through JNI. Both the NcStorage completion and the parse-error path
     * report through here with the request's callbackId and the JSON text of an NcResult.
     */
    private static native void nativeCallback(String callbackId, String jsonString);


    /**
     * 버킷을 생성한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void addBucket(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal addBucket Start with params : " + jsonParamsString);

        // When called off the UI thread, runOnUiThread queues the Runnable, so this method returns
        // before the request is parsed or sent.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // SdkParams is built inside the try, so a JSONException from parsing or from
                    // any read below goes to the catch.
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final String bucketName = sdkParams.getString("bucketName");
                    // metadata is a request field taken as a JSONObject and passed on as it is. It
                    // is separate from sdkParams.getMetaData(), which is always the last argument.
                    final JSONObject metadata = sdkParams.getJSONObject("metadata");

                    NcStorage.addBucket(bucketName, metadata, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            // The result goes back to native code unchanged, whether it reports
                            // success or failure.
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    // A JSONException is logged and answered with an INVALID_PARAMETER error for
                    // this callbackId. The same holds for every method below.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_AddBucket.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷에 있는 오브젝트를 추가한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void addBucketObject(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal addBucketObject Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // bucketObject must contain the snake_case keys bucket_name, name and value,
                    // unlike the camelCase top-level keys. If one is missing, getString throws
                    // JSONException and the request ends in the catch with an error reply.
                    final JSONObject bucketObject = sdkParams.getJSONObject("bucketObject");
                    // Here too, metadata is a request field, separate from
                    // sdkParams.getMetaData().
                    final JSONObject metadata = sdkParams.getJSONObject("metadata");

                    // The three strings are read in argument order: bucket_name, name, value. A
                    // numeric value such as 3 arrives as "3" because JSONObject.getString converts
                    // it to text.
                    NcStorage.addBucketObject(bucketObject.getString("bucket_name")
                            , bucketObject.getString("name")
                            , bucketObject.getString("value")
                            , metadata
                            , new NcCallback() {

                                @Override
                                public void onCompleted(final NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_AddBucketObject.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷을 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getBucket(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal getBucket Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // getBucket and removeBucket take the bucket from the top-level bucketName,
                    // whereas the object methods read bucket_name from inside bucketObject.
                    final String bucketName = sdkParams.getString("bucketName");

                    NcStorage.getBucket(bucketName, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_GetBucket.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷 오브젝트를 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getBucketObject(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal getBucketObject Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // Unlike the other object methods, this one reads the top-level camelCase keys
                    // bucketName and objectName rather than a nested bucketObject.
                    final String bucketName = sdkParams.getString("bucketName");
                    final String objectName = sdkParams.getString("objectName");

                    NcStorage.getBucketObject(bucketName, objectName, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_GetBucketObject.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷 오브젝트를 여러개 가져온다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void getMultipleBucketObjects(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal getMultipleBucketObjects Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // bucketObjectNames is passed to NcStorage as a raw JSONArray, and its entries
                    // are neither converted nor checked here.
                    final JSONArray bucketObjectNames = sdkParams.getJSONArray("bucketObjectNames");

                    NcStorage.getMultipleBucketObjects(bucketObjectNames, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_GetMultipleBucketObjects.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷을 삭제한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void removeBucket(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal removeBucket Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final String bucketName = sdkParams.getString("bucketName");

                    NcStorage.removeBucket(bucketName, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_RemoveBucket.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷에서 오브젝트를 삭제한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void removeBucketObject(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal removeBucketObject Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final JSONObject bucketObject = sdkParams.getJSONObject("bucketObject");

                    // Only bucket_name and name are read from bucketObject, and a value key, if
                    // present, is ignored.
                    NcStorage.removeBucketObject(bucketObject.getString("bucket_name"), bucketObject.getString("name"), new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_RemoveBucketObject.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 버킷의 오브젝트를 수정한다.
     *
     * @param callbackId       결과를 전달받을 Callback ID
     * @param activity         UI 콘텍스트
     * @param jsonParamsString 함수에 필요한 모든 값을 json으로 전달 받음
     */
    public void updateBucketObject(final String callbackId, final Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcStorageUnreal updateBucketObject Start with params : " + jsonParamsString);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final SdkParams sdkParams = new SdkParams(jsonParamsString);

                    final JSONObject bucketObject = sdkParams.getJSONObject("bucketObject");

                    // expirationSeconds is a top-level int that sits next to the nested
                    // bucketObject. It is not range-checked here, so 0 or a negative number
                    // reaches NcStorage as given.
                    final int expirationSeconds = sdkParams.getInt("expirationSeconds");

                    // value is required here, as in addBucketObject. If any of bucket_name, name
                    // or value is missing, the request ends in the catch with an INVALID_PARAMETER
                    // reply.
                    NcStorage.updateBucketObject(bucketObject.getString("bucket_name"), bucketObject.getString("name"), bucketObject.getString("value"), expirationSeconds, new NcCallback() {

                        @Override
                        public void onCompleted(final NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (final JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcStorage_UpdateBucketObject.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

}
