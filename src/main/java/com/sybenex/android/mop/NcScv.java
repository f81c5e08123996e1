/*
 * Starts the SCV debug log: a fresh MetaData is tagged with this API's name and NcDomain, the
 * callback is wrapped for API logging, context and apiKey are checked, and only a call that passes
 * reaches ScvManager, which receives the same MetaData and wrapped callback.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * Static entry point of the SCV debug log. The engine calls it with a null callback, so there is a
 * single four-argument overload.
 */
public class NcScv {
    private static final String TAG = NcScv.class.getSimpleName();

    public static void initialize(Context context, String apiKey, Map<String, Object> options, NcCallback callback) {
        MetaData metaData = MetaData.get(null).setApiInfo(TAG, "initialize", NcDomain.NcScv_Initialize);
        // ApiLogHelper never returns null, and ScvManager calls the callback without a check.
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // options is only logged, never validated, so null or any map is passed to ScvManager
        // unchanged.
        validate.setLog("options=%s", options);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("apiKey", apiKey));
        if (!validate.isValid()) {
            return;
        }

        ScvManager.get().initialize(context, apiKey, options, metaData, callback);
    }
}
