/*
 * Exposes reporting features of the SDK to Unreal native code: the daily report limits for a
 * counting key, the report form for a type id, submitting a report against a game account, and
 * uploading an attachment. Each method returns immediately, while the parameter reading and the
 * NcReport call run on the UI thread. No state is kept between calls; everything a call needs
 * travels in its JSON parameters and its callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcReport;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Bridge from Unreal native code to NcReport, following the same pattern as NcPushUnreal. It
 * parses the params, calls NcReport on the UI thread, and returns the NcResult JSON through
 * nativeCallback with the caller's callbackId. A parse failure is answered with an
 * INVALID_PARAMETER error for that id.
 */
public class NcReportUnreal {
    private static final String TAG = "NcReportUnreal";

    /**
     * Native entry point for this class's replies. It is separate from NcPushUnreal's
     * nativeCallback, so each bridge class needs its own native implementation.
     */
    private native static void nativeCallback(String callbackId, String result);

    /**
     * Reads countingKey and asks NcReport for the daily report limits under that key.
     */
    public void getMyDailyReportLimits(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcReportUnreal getMyDailyReportLimits Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    String countingKey = params.getString("countingKey");

                    NcReport.getMyDailyReportLimits(countingKey, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            // The reply is delivered before the End log line, so that line marks
                            // completion after native code has been handed the result.
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG","NcReportUnreal getMyDailyReportLimits End");
                        }
                    }, params.getMetaData());

                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcReport_GetMyDailyReportLimits.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Fetches the report form for reportTypeId; this bridge forwards the form as NcResult JSON and
     * does not inspect its contents.
     */
    public void getReportForm(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcReportUnreal getReportForm Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    String reportTypeId = params.getString("reportTypeId");

                    NcReport.getReportForm(reportTypeId, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG","NcReportUnreal getReportForm End");
                        }
                    }, params.getMetaData());

                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcReport_GetReportForm.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * Gathers the target account, the list of report type ids and two free-form object maps,
     * context and extraData, and submits them in a single NcReport call. A JSONException while
     * reading any of them means NcReport.report is never called, and the caller gets an
     * INVALID_PARAMETER error under the NcReport_Report code.
     */
    public void report(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcReportUnreal report Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    String targetGameAccountId = params.getString("targetGameAccountId");
                    List<String> reportTypeIds = params.getStringList("reportTypeIds");
                    Map<String, Object> context = params.getObjectMap("context");
                    Map<String, Object> extraData = params.getObjectMap("extraData");

                    NcReport.report(targetGameAccountId, reportTypeIds, context, extraData, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG","NcReportUnreal report End");
                        }
                    }, params.getMetaData());

                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcReport_Report.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }

    /**
     * The attachment travels as a base64 string inside the JSON params and is passed to NcReport
     * without being decoded here.
     */
    public void uploadAttachmentFile(final String callbackId, Activity activity, final String jsonParamString) {
        LogUtils.d("DEBUG","NcReportUnreal uploadAttachmentFile Start with params : " +jsonParamString);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamString);
                    String base64EncodedData = params.getString("base64EncodedData");

                    NcReport.uploadAttachmentFile(base64EncodedData, new NcCallback(){
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG","NcReportUnreal uploadAttachmentFile End");
                        }
                    }, params.getMetaData());

                }
                catch (JSONException ex) {
                    LogUtils.d("DEBUG","JsonException" +ex.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcReport_UploadAttachmentFile.getCode(), NcError.Error.INVALID_PARAMETER, ex.getMessage()).toJsonString());
                }
            }
        });
    }
}
