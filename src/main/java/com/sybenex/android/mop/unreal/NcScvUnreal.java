/*
 * Starts NcScv from a JSON params string by reading a required apiKey and an optional options
 * object and copying six fixed option fields into a map. It then calls NcScv.initialize
 * synchronously on the calling thread with no callback.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.util.Log;

import com.sybenex.android.mop.NcScv;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcScvUnreal {
    private static final String TAG = NcScvUnreal.class.getSimpleName();


    public void initialize(Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", "NcScvUnreal initialize Start with params : "+ jsonParamsString);

        String apiKey;

        try {
            Log.d(TAG, "NcScvUnreal Initialize : " + jsonParamsString);

            SdkParams params = new SdkParams(jsonParamsString);
            apiKey =  params.getString("apiKey");
            JSONObject optionsObj = params.isNull("options") ? null : params.getJsonObject("options");
            // Without options, initialize still receives an empty map rather than null.
            Map<String, Object> options = new HashMap<>();

            // When options is present it must carry all six keys. If any one is missing, a
            // JSONException is thrown, initialize is never called and the failure is only logged.
            if(optionsObj != null)
            {
                options.put("tag", optionsObj.getString("tag"));
                options.put("server_host", optionsObj.getString("server_host"));
                options.put("branch", optionsObj.getString("branch"));

                options.put("instance_id", optionsObj.getLong("instance_id"));
                options.put("device_id", optionsObj.getString("device_id"));
                options.put("by_engine", optionsObj.getBoolean("by_engine"));
            }

            NcScv.initialize(activity, apiKey, options, null);

        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }
}
