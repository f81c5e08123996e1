/*
 * Bridges calls from an Unreal-side caller into the NcAds Java API and sends each answer back
 * through the native nativeCallback entry point. Every public method takes a caller-chosen
 * callbackId, an Activity and a JSON string of parameters, which it parses with SdkParams before
 * calling the matching NcAds method. The NcResult that NcAds delivers is turned into a JSON string
 * and returned under the same callbackId, so the caller can match replies to requests. The three
 * methods that show UI, openAdInspector, showAd and showConsent, do all their work on the UI
 * thread.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcAds;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

import org.json.JSONException;

/**
 * Holds no per-call state, so one instance can serve any number of overlapping requests; replies
 * are told apart only by their callbackId.
 */
public class NcAdsUnreal {
	private static final String TAG = "NcAdsUnreal";

	/**
	 * Returns as soon as NcAds accepts the call, and the reply may arrive later from the
	 * NcCallback. callbackId is final so that the anonymous callback can capture it.
	 */
	public void checkConsentRequired(final String callbackId, Activity activity, String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal checkConsentRequired Start with params : " + jsonParamsString);

		try {
			final SdkParams params = new SdkParams(jsonParamsString);
			// The metadata from the parsed parameters travels with every NcAds call in this class,
			// always as the last argument.
			NcAds.checkConsentRequired(activity, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					nativeCallback(callbackId, result.toJsonString());
				}
			}, params.getMetaData());
		} catch (JSONException e) {
			// A parse failure is logged and answered with an INVALID_PARAMETER error for this
			// callbackId. The same holds in every method below.
			LogUtils.d("DEBUG", "JsonException" + e.getMessage());
			nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_CheckConsentRequired.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
		}
	}

	/**
	 * activity is accepted to keep one signature across all bridge methods but is not passed on
	 * here; the check needs only the placement name.
	 */
	public void checkLoaded(final String callbackId, Activity activity, String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal checkLoaded Start with params : " + jsonParamsString);

		try {
			final SdkParams params = new SdkParams(jsonParamsString);
			// Any JSONException thrown inside this try, not only one from the SdkParams
			// constructor, is reported as INVALID_PARAMETER under the CheckLoaded domain code.
			String placement = params.getString("placement");
			NcAds.checkLoaded(placement, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					nativeCallback(callbackId, result.toJsonString());
				}
			}, params.getMetaData());
		} catch (JSONException e) {
			LogUtils.d("DEBUG", "JsonException" + e.getMessage());
			nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_CheckLoaded.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
		}
	}

	/**
	 * Like checkLoaded, this does not use activity; only the callback and metadata reach
	 * NcAds.clear.
	 */
	public void clear(final String callbackId, Activity activity, String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal clear Start with params : " + jsonParamsString);

		try {
			final SdkParams params = new SdkParams(jsonParamsString);
			NcAds.clear(new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					nativeCallback(callbackId, result.toJsonString());
				}
			}, params.getMetaData());
		} catch (JSONException e) {
			LogUtils.d("DEBUG", "JsonException" + e.getMessage());
			nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_Clear.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
		}
	}

	public void initialize(final String callbackId, Activity activity, String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal initialize Start with params : " + jsonParamsString);

		try {
			final SdkParams params = new SdkParams(jsonParamsString);
			NcAds.initialize(activity, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					nativeCallback(callbackId, result.toJsonString());
				}
			}, params.getMetaData());
		} catch (JSONException e) {
			LogUtils.d("DEBUG", "JsonException" + e.getMessage());
			nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_Initialize.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
		}
	}

	/**
	 * The placement names come from the "placements" key as a String array, so one call can
	 * request several placements and still receive a single reply for them.
	 */
	public void load(final String callbackId, Activity activity, String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal load Start with params : " + jsonParamsString);

		try {
			final SdkParams params = new SdkParams(jsonParamsString);
			String placements[] = params.getStringArray("placements");
			NcAds.load(activity, placements, new NcCallback() {
				@Override
				public void onCompleted(NcResult result) {
					nativeCallback(callbackId, result.toJsonString());
				}
			}, params.getMetaData());
		} catch (JSONException e) {
			LogUtils.d("DEBUG", "JsonException" + e.getMessage());
			nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_Load.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
		}
	}

	public void openAdInspector(final String callbackId, final Activity activity, final String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal clear Start with params : " + jsonParamsString);

		// Parsing and the NcAds call are posted to the UI thread, so this method returns before
		// anything is checked. Even a parse error is reported later, from the UI thread, instead
		// of during this call.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final SdkParams params = new SdkParams(jsonParamsString);
					NcAds.openAdInspector(activity, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							nativeCallback(callbackId, result.toJsonString());
						}
					}, params.getMetaData());
				} catch (JSONException e) {
					LogUtils.d("DEBUG", "JsonException" + e.getMessage());
					nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_OpenAdInspector.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
				}
			}
		});
	}

	public void showAd(final String callbackId, final Activity activity, final String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal showAd Start with params : " + jsonParamsString);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final SdkParams params = new SdkParams(jsonParamsString);
					String placement = params.getString("placement");

					// Extra data is read from the "extraData" key as a String-to-Object map and is
					// passed to NcAds.showAd without changes.
					Map<String, Object> extraData = params.getObjectMap("extraData");

					NcAds.showAd(activity, placement, extraData, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							nativeCallback(callbackId, result.toJsonString());
						}
					}, params.getMetaData());
				} catch (JSONException e) {
					LogUtils.d("DEBUG", "JsonException" + e.getMessage());
					nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_ShowAd.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
				}
			}
		});
	}

	public void showConsent(final String callbackId, final Activity activity, final String jsonParamsString) {
		LogUtils.d("DEBUG", "NcAdsUnreal showConsent Start with params : " + jsonParamsString);

		// Runs on the UI thread for the same reason as openAdInspector, because showing consent
		// needs the activity's UI.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final SdkParams params = new SdkParams(jsonParamsString);
					// The "forced" flag is read as a boolean and is the only consent-specific
					// parameter passed to NcAds.showConsent.
					boolean forced = params.getBoolean("forced");
					NcAds.showConsent(activity, forced, new NcCallback() {
						@Override
						public void onCompleted(NcResult result) {
							nativeCallback(callbackId, result.toJsonString());
						}

					}, params.getMetaData());
				} catch (JSONException e) {
					LogUtils.d("DEBUG", "JsonException" + e.getMessage());
					nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAds_ShowConsent.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
				}

			}
		});

	}

	/**
	 * This method has no Java body, so a JNI library supplying it must be loaded before any reply
	 * is sent, or the call throws UnsatisfiedLinkError. It is static so that the anonymous
	 * callbacks can call it without an enclosing instance. It may run on the UI thread or on
	 * whatever thread NcAds uses for callbacks.
	 */
	private static native void nativeCallback(String callbackId, String resultJson);

}
