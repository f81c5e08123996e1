/*
 * Bridges NcCoupon to native code with two calls. consumeCoupon passes a coupon key together with
 * server and character details, and getConsumedCoupons passes a page index and page size. Each
 * method posts to the UI thread, parses the JSON params, calls NcCoupon with a callback and the
 * metadata, and returns the serialized NcResult or an INVALID_PARAMETER error through
 * nativeCallback under the caller's callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcCoupon;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcCouponUnreal {
    private static final String TAG = "NcCouponUnreal";

    public void consumeCoupon(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " consumeCoupon Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // All four values are read before NcCoupon is called, so if reading any of
                    // them throws, consumeCoupon is never reached.
                    final String couponKey  = mParams.getString("couponKey");
                    final String gameServerId = mParams.getString("gameServerId");
                    final String characterKey  = mParams.getString("characterKey");
                    final String characterName  = mParams.getString("characterName");
                    // gameServerId arrives as a string and is parsed into a short, so "12" gives
                    // 12. Text that is not a decimal number, or lies outside -32768 to 32767,
                    // throws NumberFormatException, which is caught, logged and answered below.
                    // A null id is passed on as null.
                    NcCoupon.consumeCoupon(
                            couponKey,
                            gameServerId != null ? Short.parseShort(gameServerId) : null,
                            characterKey, characterName,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    // The NcResult is forwarded as JSON without being inspected,
                                    // so success and failure take the same path.
                                    nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                             mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcCoupon_ConsumeCoupon.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                } catch (NumberFormatException e) {
                    LogUtils.d("DEBUG", "NumberFormatException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcCoupon_ConsumeCoupon.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    public void getConsumedCoupons(final String callbackId, Activity in_Activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " getConsumedCoupons Start with params : " + jsonParamsString);
        in_Activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SdkParams mParams = new SdkParams(jsonParamsString);
                    // pageIndex and pageSize are passed as ints with no range check here, so any
                    // limits on them are enforced, if at all, inside NcCoupon.
                    NcCoupon.getConsumedCoupons(
                            mParams.getInt("pageIndex"),
                            mParams.getInt("pageSize"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult in_Result) {
                                    nativeCallback(callbackId, in_Result.toJsonString());
                                }
                            },
                            mParams.getMetaData()
                    );
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The GetConsumedCoupons domain code lets native code tell which coupon
                    // request failed.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcCoupon_GetConsumedCoupons.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    // JNI Native
    private static native void nativeCallback(String callbackId, String resultString);
}
