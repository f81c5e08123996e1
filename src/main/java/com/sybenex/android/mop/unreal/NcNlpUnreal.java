/*
 * Bridges JSON-encoded requests from the native side to the static NcNlp API: a server health
 * check, text translation and character-name transliteration. Each method logs its input, moves
 * onto the activity's UI thread, parses the string with SdkParams, and calls NcNlp with the typed
 * fields and an NcCallback. The callback relays NcNlp's result JSON to nativeCallback under the
 * caller's callbackId. A parse failure is answered at once with an INVALID_PARAMETER error tagged
 * with that operation's NcDomain code.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcNlp;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

public class NcNlpUnreal {

    /**
     * Prefixes the Start and End debug messages so the lines for each operation can be paired in
     * the log.
     */
    private static final String TAG = "NcNlpUnreal";

    /**
     * 현재 MoP NLP 서버 상태를 확인합니다.
     */
    public void checkHealth(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " checkHealth Start with params : " + jsonParamsString);
        // runOnUiThread may run the work immediately or queue it, so the method can return before
        // NcNlp is called, and the Start line may come well before the End line.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // region is the only request field besides the metadata.
                    NcNlp.checkHealth(params.getString("region"), new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            // End is logged only after the result has been handed to
                            // nativeCallback, so a Start with no matching End means the callback
                            // never ran or nativeCallback did not return.
                            LogUtils.d("DEBUG", TAG + " checkHealth End");
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    // Parse errors are logged and answered with an INVALID_PARAMETER error for
                    // this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcNlp_CheckHealth.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 텍스트 번역을 요청합니다.
     */
    public void translateText(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " translateText Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // All five strings are read in argument order before translateText runs, so
                    // the first one that cannot be read supplies the error message and no
                    // translation is requested.
                    NcNlp.translateText(params.getString("requestId"), params.getString("targetLang"),
                            params.getString("gameCode"), params.getString("sourceTitle"),
                            params.getString("sourceContent"), new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " translateText End");
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcNlp_TranslateText.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * 캐릭터 명 전사(Transliteration)를 요청합니다.
     */
    public void transliterateCharacterName(final String callbackId, Activity activity, final String jsonParamsString) {
        LogUtils.d("DEBUG", TAG + " transliterateCharacterName Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    // characterNames arrives as a list of strings and extraData as a map of
                    // untyped values; SdkParams converts both before NcNlp receives them.
                    NcNlp.transliterateCharacterName(params.getStringList("characterNames"),
                            params.getString("targetLang"), params.getObjectMap("extraData"),
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult result) {
                                    nativeCallback(callbackId, result.toJsonString());
                                    LogUtils.d("DEBUG", TAG + " transliterateCharacterName End");
                                }
                            }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcNlp_TransliterateCharacterName.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }
            }
        });
    }


    /**
     * A separate native method from NcLoggerUnreal's method of the same name, so each class's
     * method must be bound in native code before replies from it can be delivered.
     */
    private static native void nativeCallback(String callbackId, String args);
}
