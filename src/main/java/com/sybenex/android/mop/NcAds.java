/*
 * Exposes ad loading and display, the ad inspector and consent queries as static calls that each
 * finish through one NcCallback. Every call follows the same order: tag the MetaData, wrap the
 * callback with it, and run validation. Calls that use loaded ads then pass through
 * checkInitialized. Only after that does it touch AdNetwork and report the outcome with
 * NcResultBuilder. An early return leaves reporting to the validator or to checkInitialized, so
 * each call completes through exactly one path.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.validate.AbstractValidator;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.Map;

import services.AdNetwork;

/**
 * Static ad entry points over the ad network and its consent service. Each one tags the MetaData,
 * wraps the callback for logging and validates; loading and showing need initialize first.
 */
public class NcAds {
    private static final String TAG = NcAds.class.getSimpleName();

    public static void initialize(Activity activity, NcCallback callback, MetaData metaData) {
        // MetaData.get gives a MetaData tagged with this API's name and domain. It replaces the
        // parameter, so later steps and error domains use the tagged one.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcAds_Initialize);
        // Wrapping has to follow tagging so the logging wrapper receives the tagged MetaData, and
        // every onCompleted below goes through the wrapper.
        callback = ApiLogHelper.wrap(callback, metaData);
        // Unlike the other calls, initialize has no checkInitialized step, so calling it again
        // runs AdNetwork.initialize again.
        if (!validate(callback, metaData, new NotNullValidator("activity", activity))) {
            return;
        }
        AdNetwork.initialize();
        callback.onCompleted(NcResultBuilder.buildSuccess());
    }

    public static void load(Activity activity, String[] placements, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "load", NcDomain.NcAds_Load);
        callback = ApiLogHelper.wrap(callback, metaData);
        // A null array reaches the validator as null and an empty one as an empty list. Because ||
        // stops at the first failure, checkInitialized runs only once the parameters have passed.
        if (!validate(callback, metaData, new NotNullValidator("activity", activity),
                      new NotEmptyValidator("placements", placements == null ? null : Arrays.<Object>asList(placements)))
                || !checkInitialized(callback, metaData)) {
            return;
        }
        // Placements are loaded and echoed in array order, and duplicates are kept: {"a","a"}
        // loads "a" twice and returns ["a","a"].
        JSONArray loaded = new JSONArray();
        for (String placement : placements) {
            AdNetwork.load(placement);
            loaded.put(placement);
        }
        NcJSONObject data = new NcJSONObject();
        data.put("placements", loaded);
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    public static void checkLoaded(String placement, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkLoaded", NcDomain.NcAds_CheckLoaded);
        callback = ApiLogHelper.wrap(callback, metaData);
        // There is no activity or initialization check here, so the answer comes straight from
        // AdNetwork.isLoaded.
        if (!validate(callback, metaData, new NotEmptyValidator("placement", placement))) {
            return;
        }
        NcJSONObject data = new NcJSONObject();
        data.put("placement", placement);
        data.put("loaded", AdNetwork.isLoaded(placement));
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    public static void clear(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "clear", NcDomain.NcAds_Clear);
        callback = ApiLogHelper.wrap(callback, metaData);
        // Runs a Validate with no validators, so clear passes the same gate as the other calls. It
        // also skips the initialization check.
        if (!validate(callback, metaData)) {
            return;
        }
        AdNetwork.clear();
        callback.onCompleted(NcResultBuilder.buildSuccess());
    }

    /**
     * A placement must be loaded; showing it uses the load up. The result tells whether the user
     * earned the ad's reward.
     */
    public static void showAd(Activity activity, String placement, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showAd", NcDomain.NcAds_ShowAd);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!validate(callback, metaData, new NotNullValidator("activity", activity), new NotEmptyValidator("placement", placement))
                || !checkInitialized(callback, metaData)) {
            return;
        }
        // A placement that is not loaded ends the call with NO_DATA before show is reached. The
        // error's domain comes from the tagged MetaData.
        if (!AdNetwork.isLoaded(placement)) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NO_DATA,
                                                            "The ad of placement " + placement + " is not loaded."));
            return;
        }
        NcJSONObject data = new NcJSONObject();
        data.put("placement", placement);
        data.put("rewarded", AdNetwork.show(placement));
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    public static void openAdInspector(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "openAdInspector", NcDomain.NcAds_OpenAdInspector);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!validate(callback, metaData, new NotNullValidator("activity", activity)) || !checkInitialized(callback, metaData)) {
            return;
        }
        // Availability is only asked once validation and initialization have passed. An
        // unavailable inspector yields UNKNOWN.
        if (!AdNetwork.isInspectorAvailable()) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN,
                                                            "The ad inspector is not available."));
            return;
        }
        callback.onCompleted(NcResultBuilder.buildSuccess());
    }

    public static void checkConsentRequired(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkConsentRequired", NcDomain.NcAds_CheckConsentRequired);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!validate(callback, metaData, new NotNullValidator("activity", activity))) {
            return;
        }
        // Unlike load and showAd, this answer is given without any initialization check.
        NcJSONObject data = new NcJSONObject();
        data.put("required", AdNetwork.isConsentRequired());
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    /**
     * The consent form is shown when consent is required, or always when forced; the result says
     * whether it was shown.
     */
    public static void showConsent(Activity activity, boolean forced, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showConsent", NcDomain.NcAds_ShowConsent);
        callback = ApiLogHelper.wrap(callback, metaData);
        if (!validate(callback, metaData, new NotNullValidator("activity", activity))) {
            return;
        }
        // Worked cases for the shown flag: required=false with forced=true gives shown=true, and
        // both false gives shown=false.
        boolean required = AdNetwork.isConsentRequired();
        NcJSONObject data = new NcJSONObject();
        data.put("required", required);
        data.put("shown", required || forced);
        callback.onCompleted(NcResultBuilder.buildSuccess(data));
    }

    /**
     * Adds the validators to one Validate in the order given and returns isValid. With no
     * validators it still runs isValid, and callers return at once on false.
     */
    private static boolean validate(NcCallback callback, MetaData metaData, AbstractValidator<?>... validators) {
        Validate validate = new Validate(callback, metaData);
        for (AbstractValidator<?> validator : validators) {
            validate.addValidator(validator);
        }
        return validate.isValid();
    }

    /**
     * When AdNetwork reports it is not initialized, this completes the callback with
     * NOT_INITIALIZED itself and returns false, so callers only need to return.
     */
    private static boolean checkInitialized(NcCallback callback, MetaData metaData) {
        if (!AdNetwork.isInitialized()) {
            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.NOT_INITIALIZED,
                                                            "NcAds is not initialized."));
            return false;
        }
        return true;
    }
}
