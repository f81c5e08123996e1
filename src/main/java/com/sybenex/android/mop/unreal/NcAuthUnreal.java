/*
 * Forwards authentication requests from the native layer to NcAuth and sends each outcome back as
 * a JSON string. Every public method takes a JSON parameter string and wraps it in SdkParams. It
 * reads the named arguments, then the MetaData, and calls the matching NcAuth method. Asynchronous
 * calls hand NcResult.toJsonString() to nativeCallback under the caller's callbackId, and parse
 * failures are answered the same way with an INVALID_PARAMETER error. getLastLoggedInLoginType and
 * removeGuestToken instead return their value directly. Most asynchronous methods first hop onto
 * the Activity's UI thread with runOnUiThread; unlinkExternalAccount does its work on the calling
 * thread.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcDomain;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The class holds no instance state, only the static TAG. Each request keeps its data in final
 * locals that the Runnable and NcCallback capture, so one instance can serve overlapping requests,
 * and each reply finds its way back by its own callbackId.
 */
public class NcAuthUnreal {
    
    private static final String TAG = "NcAuthUnreal";

    /**
     * Asks NcAuth for a transfer code. Only MetaData is read from the parameters; the result or a
     * parse error arrives later through nativeCallback.
     */
    public void createTransferCode(final String callbackId, Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal createTransferCode Start");
        // runOnUiThread runs the Runnable at once when called on the main thread; otherwise it
        // queues it there. From any other thread this method returns before the parameters are
        // even parsed, so the caller must wait for nativeCallback rather than rely on the return.
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    // The JSON is parsed inside run() rather than before posting. A malformed
                    // string therefore surfaces on the UI thread as a JSONException and becomes an
                    // error callback, instead of being thrown back to the native caller.
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.createTransferCode(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // callbackId is the only thing linking this reply to its request, so
                            // it must be passed through unchanged; the native side matches on it.
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    // A parse failure is logged and answered with an INVALID_PARAMETER error for
                    // this callbackId. The same holds in every async method below.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    // The NcDomain code names the operation that failed, here CreateTransferCode.
                    // Each method below passes its own domain, so a copied block must have its
                    // domain changed too, or errors will be reported under the wrong operation.
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_CreateTransferCode.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Fetches an authentication token for another app. The target is taken from the "targetAppId"
     * key, and the token comes back inside the JSON result passed to nativeCallback.
     */
    public void getAuthnToken(final String callbackId, Activity currentActivity, final String jsonParamsString){

        // Unlike most methods here, this one writes the whole parameter string to the debug log.
        LogUtils.d("DEBUG", "NcAuthUnreal getAuthnToken Start : Params : " + jsonParamsString);
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String targetAppId = params.getString("targetAppId");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.getAuthnToken(targetAppId, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_GetAuthnToken.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Queries whether the game account id can currently be moved. Only MetaData is read, and the
     * state is returned asynchronously through nativeCallback.
     */
    public void getGameAccountIdMovableState(final String callbackId, Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal getGameAccountIdMovableState Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.getGameAccountIdMovableState(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_GetGameAccountIdMovableState.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Looks up game account information for a transfer code read from the "transferCode" key,
     * without moving anything. moveGameAccountIdByTransferCode performs the actual move.
     */
    public void getGameAccountInfoByTransferCode(final String callbackId, Activity currentActivity, final String jsonParamsString){

        // The params carry the transfer code, so they are not logged
        LogUtils.d("DEBUG", "NcAuthUnreal getGameAccountInfoByTransferCode Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    // The transfer code is read before MetaData. If reading either throws
                    // JSONException, NcAuth is never called and only the error callback is sent.
                    final String transferCode = params.getString("transferCode");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.getGameAccountInfoByTransferCode(transferCode, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_GetGameAccountInfoByTransferCode.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Synchronous. There is no callbackId and no runOnUiThread, so the work runs on the calling
     * thread and the answer is the return value.
     */
    public String getLastLoggedInLoginType(Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal getLastLoggedInLoginType Start");
        try {
            final SdkParams params = new SdkParams(jsonParamsString);
            final MetaData metaData = params.getMetaData();

            // NcAuth is asked directly for the stored type. A null answer is turned into an empty
            // string just below, so the native side never receives null.
            final String lastLoggedInLoginType = NcAuth.getLastLoggedInLoginType(metaData);

            // For example, if NcAuth returns null, the method returns "", and if it returns a type
            // string, that string is returned unchanged.
            if (lastLoggedInLoginType != null)
                return lastLoggedInLoginType;
            else
                return "";
            
          
        } catch (JSONException e) {
            // A parse failure also yields "", so the caller cannot tell bad parameters from a user
            // with no recorded login type; the debug log is the only place the difference shows.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }

    }

    /**
     * Links an external login of the type given by "loginType" to the current account.
     * currentActivity is declared final because the Runnable captures it and passes it on to
     * NcAuth, presumably for UI.
     */
    public void linkExternalAccount(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal linkExternalAccount Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String loginType = params.getString("loginType");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.linkExternalAccount(currentActivity, loginType, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            // "End" is logged only after nativeCallback returns, so its presence
                            // in the log shows the result was handed to the native side; the
                            // parse-error path logs no End line.
                            LogUtils.d("DEBUG", "NcAuthUnreal linkExternalAccount End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_LinkExternalAccount.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Starts a login of the type read from "loginType". The Activity is passed on, and the result,
     * success or failure, comes back once through nativeCallback.
     */
    public void login(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal login Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String loginType = params.getString("loginType");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.login(currentActivity, loginType, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal login End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_Login.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Logs in with an existing token read from "authnToken". The token is not written to the log
     * here, only the Start and End markers.
     */
    public void loginByAuthnToken(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal loginByAuthnToken Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String authnToken = params.getString("authnToken");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.loginByAuthnToken(currentActivity, authnToken, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal loginByAuthnToken End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_LoginByAuthnToken.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Token login variant that also takes a provider code. Both "authProviderCode" and
     * "authnToken" must be readable before NcAuth is called; a failure on either produces the
     * single INVALID_PARAMETER callback.
     */
    public void loginByAuthnTokenForDev(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal loginByAuthnTokenForDev Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String authProviderCode  = params.getString("authProviderCode");
                    final String authnToken = params.getString("authnToken");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.loginByAuthnTokenForDev(currentActivity, authProviderCode, authnToken, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal loginByAuthnTokenForDev End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_LoginByAuthnTokenForDev.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Logs in using a transfer-account session. It needs no arguments beyond MetaData and no
     * Activity, so it relies on whatever session state NcAuth already holds.
     */
    public void loginByTransferAccountSession(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal loginByTransferAccountSession Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.loginByTransferAccountSession(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal loginByTransferAccountSession End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_LoginByTransferAccountSession.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Starts the login step of an account transfer for the login type in "targetLoginType". This
     * differs from the "loginType" key that login and linkExternalAccount read.
     */
    public void loginForTransferAccount(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal loginForTransferAccount Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String targetLoginType = params.getString("targetLoginType");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.loginForTransferAccount(currentActivity, targetLoginType, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal loginForTransferAccount End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_LoginForTransferAccount.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Logs out. currentActivity is only used to reach the UI thread and is not captured by the
     * Runnable, so it does not need to be final here, unlike in logoutAll.
     */
    public void logout(final String callbackId, Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal logout Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.logout(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_Logout.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Logs out with the Activity passed to NcAuth.logoutAll, which is why currentActivity is
     * final. The outcome is reported through nativeCallback and followed by an End log line.
     */
    public void logoutAll(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal logoutAll Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.logoutAll(currentActivity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal logoutAll End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_LogoutAll.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Merges the current account with the one named by "targetGameAccountId". transferAccount
     * reads the same key but calls a different NcAuth operation.
     */
    public void mergeAccount(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal mergeAccount Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String targetGameAccountId  = params.getString("targetGameAccountId");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.mergeAccount(targetGameAccountId, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal mergeAccount End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_MergeAccount.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Moves the game account id using a transfer code from "transferCode". The log marker reads
     * "moveGameAccountId Start", so log searches must use that shorter text.
     */
    public void moveGameAccountIdByTransferCode(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        // The params carry the transfer code, so they are not logged
        LogUtils.d("DEBUG", "NcAuthUnreal moveGameAccountId Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String transferCode = params.getString("transferCode");
                    final MetaData metaData = params.getMetaData();

                    // No Activity is passed to NcAuth here even though currentActivity is final;
                    // it is used only for runOnUiThread.
                    NcAuth.moveGameAccountIdByTransferCode(transferCode, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_MoveGameAccountIdByTransferCode.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Pings NcAuth with only MetaData and returns the result through nativeCallback. The full
     * parameter string is logged at entry.
     */
    public void ping(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal ping Start with Params : " + jsonParamsString);
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.ping(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_Ping.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Synchronous like getLastLoggedInLoginType. It runs on the calling thread and logs the full
     * parameters.
     */
    public boolean removeGuestToken(Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal removeGuestToken Start : Params : " + jsonParamsString);
        try {
            final SdkParams params = new SdkParams(jsonParamsString);
            final MetaData metaData = params.getMetaData();
          
            // NcAuth's boolean is returned as is, so the caller sees exactly what NcAuth reports.
            return NcAuth.removeGuestToken(metaData);
          
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            // False here means the parameters could not be parsed, which the caller cannot tell
            // apart from a false returned by NcAuth.
            return false;
        }

    }

    /**
     * Shows the login screen. It reads the booleans "cancelable" and "handleable" and the string
     * list "loginTypes", then passes them to NcAuth in the order loginTypes, cancelable,
     * handleable, which is not the order they are read.
     */
    public void showLogin(final String callbackId, Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal ShowLogin Start : Params : " + jsonParamsString);
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final boolean cancelable = params.getBoolean("cancelable");
                    final boolean handleable = params.getBoolean("handleable");
                    // loginTypes is read after the two booleans, so a bad boolean stops parsing
                    // before the list is touched; any JSONException ends in the same
                    // INVALID_PARAMETER callback.
                    final List<String> loginTypes = params.getStringList("loginTypes");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.showLogin(currentActivity, loginTypes, cancelable, handleable, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal showLogin End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_ShowLogin.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Shows a PIN code for account merging. The "options" object is read as a map of names to
     * values and forwarded to NcAuth unchanged, so this class does not check its keys.
     */
    public void showPinCodeForAccountMerging(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal showPinCodeForAccountMerging Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final Map<String, Object> options = params.getObjectMap("options");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.showPinCodeForAccountMerging(currentActivity, options, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal showPinCodeForAccountMerging End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_ShowPinCodeForAccountMerging.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Input counterpart of showPinCodeForAccountMerging. It reads the same "options" map and
     * passes the same kind of arguments, but reports errors under its own NcDomain code.
     */
    public void showPinCodeInputForAccountMerging(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal showPinCodeInputForAccountMerging Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final Map<String, Object> options = params.getObjectMap("options");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.showPinCodeInputForAccountMerging(currentActivity, options, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal showPinCodeInputForAccountMerging End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_ShowPinCodeInputForAccountMerging.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Same parameter keys and argument order as showLogin, but it calls NcAuth.showSimpleLogin and
     * reports parse errors under the ShowSimpleLogin domain.
     */
    public void showSimpleLogin(final String callbackId, Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal ShowSimpleLogin Start : Params : " + jsonParamsString);
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final boolean cancelable = params.getBoolean("cancelable");
                    final boolean handleable = params.getBoolean("handleable");
                    final List<String> loginTypes = params.getStringList("loginTypes");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.showSimpleLogin(currentActivity, loginTypes, cancelable, handleable, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal showSimpleLogin End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_ShowSimpleLogin.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Transfers the current account to the one named by "targetGameAccountId". The parameter shape
     * matches mergeAccount, so only the method name chosen on the native side tells the two apart.
     */
    public void transferAccount(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal transferAccount Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final String targetGameAccountId  = params.getString("targetGameAccountId");
                    final MetaData metaData = params.getMetaData();

                    NcAuth.transferAccount(targetGameAccountId, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal transferAccount End");
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_TransferAccount.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Unlinks the external account whose type is in "loginType". It does not use runOnUiThread, so
     * parsing and the NcAuth call run on the calling thread, and the parse-error callback is sent
     * before this method returns.
     */
    public void unlinkExternalAccount(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal unlinkExternalAccount Start");
        // A JSONException here is still caught locally, so the caller sees no exception; it is
        // answered with an INVALID_PARAMETER error.
        try {
            final SdkParams params = new SdkParams(jsonParamsString);
            final String loginType = params.getString("loginType");
            final MetaData metaData = params.getMetaData();

            // currentActivity is not passed here, unlike linkExternalAccount;
            // NcAuth.unlinkExternalAccount takes only the login type, the callback and MetaData.
            NcAuth.unlinkExternalAccount(loginType, new NcCallback() {
                @Override
                public void onCompleted(NcResult result) {
                    NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                    LogUtils.d("DEBUG", "NcAuthUnreal unlinkExternalAccount End");
                }
            }, metaData);
          
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_UnlinkExternalAccount.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
        }

    }

    /**
     * Checks the current session with NcAuth and reports the result through nativeCallback. It
     * reads only MetaData, and no End line is logged for this method.
     */
    public void verifySession(final String callbackId, final Activity currentActivity, final String jsonParamsString){

        LogUtils.d("DEBUG", "NcAuthUnreal verifySession Start");
        currentActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                try {
                    final SdkParams params = new SdkParams(jsonParamsString);
                    final MetaData metaData = params.getMetaData();

                    NcAuth.verifySession(new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            NcAuthUnreal.nativeCallback(callbackId, result.toJsonString());
                        }
                    }, metaData);
                  
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                    nativeCallback(callbackId, NcResultBuilder.buildError(NcDomain.NcAuth_VerifySession.getCode(), NcError.Error.INVALID_PARAMETER, e.getMessage()).toJsonString());
                }

            }

        });

    }

    /**
     * Declared native, so its body comes from a library registered through JNI. If that library is
     * not loaded when a result arrives, the call throws UnsatisfiedLinkError. Every request in
     * this class, whether it succeeds or fails, ends in one call to it carrying the callbackId and
     * a JSON string.
     */
    private static native void nativeCallback(final String callbackId, final String jsonString);
}
