/*
 * Hosts a WebView in a fragment for login, sign-up, step-up, account-merge and custom-URL flows,
 * and turns the pages' navigations into SDK callbacks. onCreateView finds the views and then calls
 * initialize, which reads the arguments, configures the WebView and loads a URL picked by the
 * action, either built by UrlBuilder or passed in directly. BaseWebViewClient intercepts every
 * navigation. It reloads http(s) links without the ext_browser and wv_close parameters or hands
 * them to another app, and sends ncmop links to NcWebViewClient.processUrl, which reads query
 * parameters, fires InternalCallbackHelper callbacks and usually closes the fragment.
 * NcWebChromeClient and onActivityResult handle image picking and inquiry uploads, with mFinderUri
 * and the file-path callbacks carrying state from the request to the result. Load times are kept
 * in loadingStartMap and reported through the start and end log helpers.
 */
package com.sybenex.android.mop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.EventReceiverHandler;
import com.sybenex.android.mop.internal.ImageFileUploadHelper;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.view.CloseImageView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;
import com.sybenex.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NcWebViewFragment extends BaseNcWebFragment {

    /**
     * Hosts of ncmop links that NcWebViewClient.processUrl matches case-insensitively; each
     * selects one branch there.
     */
    static final String LOGIN_STEP_UP       = "login_stepup";
    static final String LOGIN_TOKEN         = "login_token";
    static final String OPEN_EXTERNAL_BROWSER = "open_external_browser";
    static final String OPEN_FINDER = "open_finder";
    private static final String TAG = NcWebViewFragment.class.getSimpleName();
    /**
     * Argument keys read by initialize; when absent, the back-key and close-button flags default
     * to true and the metadata falls back to MetaData.get().
     */
    static final String EXTRA_KEY_PIN_CODE_MERGE_ACCOUNT_RESOLVE_URL= "extra_key_pin_code_merge_account_resolve_url";
    static final String EXTRA_KEY_BACK_KEY_EVENT = "extra_key_back_key_event";
    static final String EXTRA_KEY_CUSTOM_URL = "extra_key_custom_url";
    static final String EXTRA_KEY_CUSTOM_METADATA = "extra_key_custom_metadata";
    static final String EXTRA_KEY_CUSTOM_AUTH_REQUIRED = "extra_key_custom_auth_required";
    /**
     * Values for mActionCode, read from the action_code argument: initialize ends the flow with a
     * WEB_LOGIN error for ACTION_CODE_UNKNOWN, and onBackPressed uses the others to choose which
     * cancel callback to fire.
     */
    static final int ACTION_CODE_UNKNOWN                        = 199;
    static final int ACTION_CODE_SIGN_UP                        = 104;
    static final int ACTION_CODE_PLAYNC_LOGIN                   = 101;
    static final int ACTION_CODE_LOGIN_SELECT_VIEW_PLAYNC_LOGIN = 103;
    static final int ACTION_CODE_PIN_CODE_MERGE_ACCOUNT_RESOLVE = 113;
    static final int ACTION_CODE_VK_LOGIN                       = 109;
    static final int ACTION_CODE_PLAY_STATION_LOGIN             = 110;
    static final int ACTION_CODE_XBOX_LOGIN                     = 111;
    static final int ACTION_CODE_STEAM_LOGIN                    = 112;
    static final int ACTION_CODE_NINTENDO_ACCOUNT_LOGIN         = 114;
    static final int ACTION_CODE_APPLE_LOGIN                    = 107;
    static final int ACTION_CODE_LOGIN_STEPUP                   = 115;

    /**
     * Scheme of links that shouldOverrideUrlLoading handles itself; it is compared after the
     * link's scheme is lowercased.
     */
    static final String SCHEME_NC_MOP   = "ncmop";
    static final String SIGN_UP = "sign-up";
    static final String EXTRA_KEY_SHOW_CLOSE_BTN = "extra_key_show_close_btn";
    /**
     * Return URL given to the login pages. URL-encoded it reads ncmop%3A%2F%2Flogin_token, which
     * onPageFinished looks for in finished URLs, and the redirect to it reaches processUrl under
     * the login_token host.
     */
    static final String SCHEME_LOGIN_TOKEN = "ncmop://login_token";
    static final String SCHEME_SHOW_PIN_CODE_FOR_ACCOUNT_MERGE = "ncmoppincodemerge";
    /**
     * 1,048,576 bytes. File sizes are divided by it with integer division for the size dialogs, so
     * a 1.5 MB limit shows as 1.
     */
    static final int ONE_MEGABYTE = 1024 * 1024;
    /**
     * When false, onBackPressed consumes both the back key and the close button without firing a
     * callback or closing.
     */
    private boolean                 backKeyEvent = true;
    /**
     * Start time in milliseconds per URL. loadUrl and shouldOverrideUrlLoading write it, and
     * onPageFinished removes it to time the load. It is created in onCreateView before initialize
     * starts any load.
     */
    private Map<String, Long> loadingStartMap;
    /**
     * Stays -1 when the arguments carry no action_code, which matches no case in onBackPressed, so
     * back just closes.
     */
    private int mActionCode = -1;

    /**
     * Launches a non-web link as an intent. It returns false when the string does not parse, or
     * when no activity handles the intent and the intent names no package;
     * shouldOverrideUrlLoading then lets the WebView deal with the link. In every other case it
     * returns true, including when the store page is opened instead.
     */
    private boolean sendUrlActionIntent(String strUrl, int flag) {
        Intent intent;
        try {
            // URI_INTENT_SCHEME reads intent: syntax, with action, package and extras taken from
            // the link; flag 0 makes the whole string the data of a VIEW intent.
            intent = Intent.parseUri(strUrl, flag);
        } catch (URISyntaxException e) {
            LogUtils.e(TAG, "URISyntaxException", e);
            return false;
        }
        // The browsable category is added and the component and selector are cleared, so the link
        // can reach only activities whose intent filters accept browsable intents, not a class
        // named in the link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a package there is no store page to open, so false hands the link back to
            // the WebView.
            if (TextUtils.isEmpty(intent.getPackage())) {
                return false;
            } else {
                // no app can handle the intent: open the store page of its package
                Utils.showAppStore(getActivity(), intent.getPackage());
            }
        }
        return  true;
    }

    /**
     * Shared navigation handling: close and alert links are answered here for every subclass,
     * which only supplies processUrl for the other ncmop hosts.
     */
    private abstract class BaseWebViewClient extends WebViewClient {

        public String extractObsoleteParamFromUri(String strUrl) {
            try {
                // replace obsolete parameters such as ext_browser, wv_close
                String resultUrl = strUrl.replaceAll("(&?ext_browser=yes|&?ext_browser=no|&?wv_close=yes|&?wv_close=no)", "");
                // remove& or? that is not followed by parameters.
                resultUrl = resultUrl.replaceAll("(\\?&)", "\\?").trim();

                if(resultUrl.charAt(resultUrl.length()-1) == '?') {
                    resultUrl = resultUrl.substring(0, resultUrl.length()-1);
                }

                return Uri.parse(resultUrl).toString();
            }catch (Exception e) {
                LogUtils.e(TAG, "extractObsoleteParamFromUri : ", e);
            }

            return strUrl;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
            LogUtils.d(TAG, "WEB OverUrl : " + strUrl);
            // The start time is stored under the URL exactly as given, so onPageFinished can match
            // it only when the page finishes under the same string.
            long time = System.currentTimeMillis();
            loadingStartMap.put(strUrl, time);
            LogUtils.d(TAG, "PageLoading::shouldOverrideUrlLoading: " + time + ": " + strUrl);

            sendScvLogStart(strUrl);

            // The scheme is lowercased so that HTTPS or NCMOP links take the same branches; a link
            // without a scheme keeps null and falls through to the intent handling at the end.
            Uri uri = Uri.parse(strUrl);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                scheme = scheme.toLowerCase();
            }

            // Web links are always consumed here, so the WebView never follows them on its own.
            // With ext_browser=yes the stripped URL goes to another app; otherwise it is reloaded
            // here through loadUrl without extra parameters. With wv_close=yes the fragment then
            // closes.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                // Both parameters are read from the original link before stripping, because the
                // stripped URL no longer carries them.
                String extBrowserParam = uri.getQueryParameter("ext_browser");
                String wvCloseParam = uri.getQueryParameter("wv_close");

                String strippedUrl = extractObsoleteParamFromUri(strUrl);
                if("yes".equalsIgnoreCase(extBrowserParam)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strippedUrl));
                    startActivity(browserIntent);
                } else {
                    loadUrl(strippedUrl, false);
                }

                if("yes".equalsIgnoreCase(wvCloseParam)){
                    finish();
                }


                return true;
            } else if (SCHEME_NC_MOP.equals(scheme)) {
                // Host matching here is case-sensitive, unlike in processUrl. Any host other than
                // close and alert, even a null one, goes to processUrl and the link is consumed.
                String host = uri.getHost();
                if ("close".equals(host)) {
                    finish();
                    return true;
                } else if ("alert".equals(host)) {
                    // Shows the title and content query parameters with a single confirm button
                    // that only dismisses the dialog; the page stays loaded.
                    NcAlertDialog dialog = new NcAlertDialog(getActivity());
                    dialog.setTitle(uri.getQueryParameter("title"));
                    dialog.setMessage(uri.getQueryParameter("content"));
                    dialog.setPositiveButton(getString(((ResourceUtils.getStringResId(getActivity(), "ncmop_common_confirm"))))
                            , null);
                    dialog.show();
                    return true;
                }
                processUrl(uri);
                return true;
            }
            // Links with the intent scheme are parsed with URI_INTENT_SCHEME and all other schemes
            // with flag 0. Returning false lets the WebView try to load the link itself.
            if ("intent".equals(scheme)) {
                if (sendUrlActionIntent(strUrl, Intent.URI_INTENT_SCHEME)) {
                    return true;
                }
            } else {
                if (sendUrlActionIntent(strUrl, 0)) {
                    return true;
                }
            }
            return false;
        }

        protected abstract void processUrl(Uri uri);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows the spinner and every finish dismisses it, so each redirect
            // toggles it once.
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            dismissProgress();

            /* Log Event */
            if (loadingStartMap != null) {
                // remove stops the map from growing and makes the end log fire at most once per
                // recorded start. A missing entry becomes 0, which skips the end log.
                Long millis = loadingStartMap.remove(url);
                if (millis == null) {
                    millis = 0L;
                }

                if(millis != 0L) {
                    long diffTime = System.currentTimeMillis() - millis;
                    LogUtils.d(TAG, "PageLoading::onPageFinished: " + diffTime + "ms: " + url);
                    sendScvLogEnd(url);
                }
            }

            // For the three PLAYNC_LOGIN actions, a finished URL that carries the encoded login
            // return URL is the sign-in form from buildPlayncLoginUrl, so its email field gets
            // focus.
            switch (mAction) {
                case Constants.WebView.ACTION_PLAYNC_LOGIN:
                case Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE:
                case Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL:
                    try {
                        String strEncodedScheme = URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8");
                        if (url.contains(strEncodedScheme)) {
                            focusEmailInput(view);
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs as a javascript: URL, so it depends on JavaScript being enabled in setupWebView. It
         * focuses only the first input whose type attribute is exactly email and does nothing if
         * the page has none.
         */
        public void focusEmailInput(WebView view) {
            view.loadUrl("javascript:var inputs = document.getElementsByTagName(\"input\"); " +
                    "for(var i = 0; i < inputs.length; i++) {" +
                    "if( inputs[i].getAttribute(\"type\") == \"email\") { inputs[i].focus(); break;} }");
        }

    }

    /**
     * Maps ncmop hosts to SDK results. Hosts are compared case-insensitively, and most branches
     * end by firing one callback and calling finish.
     */
    private class NcWebViewClient extends BaseWebViewClient {

        /**
         * Fires WEB_LOGIN with the given arguments between a progress show and dismiss, then
         * closes the fragment; only the nc_authn_token branch uses it.
         */
        private void response(Object... args) {
            showProgress(false, false);
            InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, args);
            dismissProgress();
            finish();
        }

        @Override
        public void processUrl(Uri uri) {
            String intentHost = uri.getHost();
            // An empty authn_token closes the fragment without a callback. A token is reported
            // only when mActionCode is ACTION_CODE_PLAYNC_LOGIN, with the login type narrowed to
            // the phone or email code by mAction.
            if (LOGIN_TOKEN.equalsIgnoreCase(intentHost)) {
                String authnToken = uri.getQueryParameter("authn_token");
                String adPushEnable     = uri.getQueryParameter("ad_push_enable");
                String nightPushEnable  = uri.getQueryParameter("night_push_enable");
                String consentValue     = uri.getQueryParameter("consent_value");

                if (TextUtils.isEmpty(authnToken)) {
                    finish();
                    return;
                }
                showProgress();

                String responseLoginType;
                if (mActionCode == ACTION_CODE_PLAYNC_LOGIN) {
                    responseLoginType = NcLoginType.Plaync.getCode();
                    if(mAction == Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE){
                        responseLoginType = NcLoginType.NpPhone.getCode();
                    }else if(mAction == Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL){
                        responseLoginType = NcLoginType.NpEmail.getCode();
                    }
                    // Consent is saved only while UrlBuilder's GDPR flag is set, which
                    // buildPlayncLoginUrl does when it requests the EEA form. saveConsentValue
                    // clears the flag once it stores a mode.
                    savePushData(adPushEnable, nightPushEnable);

                    saveConsentValue(UrlBuilder.getAddGdprPolicy(), consentValue);

                    InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN,
                            true,
                            authnToken,
                            responseLoginType
                    );
                    dismissProgress();
                    finish();
                }
            }else if (OPEN_EXTERNAL_BROWSER.equalsIgnoreCase(intentHost)) {
                // Opens the url parameter in another app. With wv_close=yes this fragment also
                // closes; otherwise the page stays.
                String extUrl = uri.getQueryParameter("url");
                String wvCloseParam = uri.getQueryParameter("wv_close");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(extUrl));
                startActivity(browserIntent);
                if("yes".equalsIgnoreCase(wvCloseParam)){
                    finish();
                }
            }else if (OPEN_FINDER.equalsIgnoreCase(intentHost)) {
                // Kept in a field because handleInquiryFileUpload needs the size, extensions and
                // service_parameter values after the picker returns.
                mFinderUri = uri;
                LogUtils.d(TAG, "File Upload Button Scheme Uri[uri=%s]", mFinderUri.toString());

                String fileType = mFinderUri.getQueryParameter("type");
                String inquiryType = mFinderUri.getQueryParameter("service_type");
                if("image".equalsIgnoreCase(fileType)) {
                    // Only the image type opens the picker, which lists images from external
                    // storage; other type values are ignored.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
                    // The request code is 0 unless service_type is inquiry. onActivityResult acts
                    // only on REQUEST_INQUIRY_GALLERY, so a pick made with code 0 is dropped.
                    int requestCode = 0;
                    if (INQUIRY_TYPE.equals(inquiryType)) {
                        requestCode = REQUEST_INQUIRY_GALLERY;
                    }

                    startActivityForResult(pickIntent, requestCode);
                }
            }else if (SIGN_UP.equalsIgnoreCase(intentHost)) {
                // The login_token parameter is passed on as the sign-up result, and an empty one
                // reports NO_DATA. The push values are saved and a callback fired only when
                // mAction is 104; for any other action the link is ignored.
                String loginType   = uri.getQueryParameter("login_token");
                String adPushEnable    = uri.getQueryParameter("ad_push_enable");
                String nightPushEnable = uri.getQueryParameter("night_push_enable");
                String consentValue     = uri.getQueryParameter("consent_value");

                if (mAction == 104) {
                    savePushData(adPushEnable, nightPushEnable);

                    if(TextUtils.isEmpty(loginType)) {
                        LogUtils.d(TAG, "login_token is empty or null. ");
                        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.SIGN_UP, false,
                                NcError.Error.NO_DATA.getErrorCode());
                    } else {
                        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.SIGN_UP, true, loginType);
                    }

                    saveConsentValue(AuthManager.get().getAddGdprPolicy(), consentValue);

                    dismissProgress();
                    finish();
                }
            } else if ("nc_authn_token".equalsIgnoreCase(intentHost)) {
                // The login type defaults to the one passed in the arguments. A non-empty
                // auth_provider_code replaces it, and a code NcLoginType.get does not recognise
                // becomes Unknown rather than null.
                String authnToken = uri.getQueryParameter("authn_token");
                LogUtils.d(TAG, "uri authn_token: " + authnToken);
                String strLoginType = uri.getQueryParameter("auth_provider_code");
                LogUtils.d(TAG, "uri loginType: " + strLoginType);
                String loginType = mLoginType.code;
                if (!TextUtils.isEmpty(strLoginType)) {
                    NcLoginType type = NcLoginType.get(strLoginType);
                    if (type == null) {
                        type = NcLoginType.Unknown;
                    }
                    loginType = type.code;
                }
                response(true, false, authnToken, loginType);

            } else if (LOGIN_STEP_UP.equalsIgnoreCase(intentHost)) {
                // Step-up succeeds with the login_session_id; without one it fails with
                // INVALID_RESPONSE_DATA. Both cases close the fragment.
                InternalCallbackHelper.CallbackId callbackId = InternalCallbackHelper.CallbackId.LOGIN_STEPUP;
                String loginSessionId = uri.getQueryParameter("login_session_id");

                if (TextUtils.isEmpty(loginSessionId)) {
                    InternalCallbackHelper.executeCallback(callbackId, false, NcError.Error.INVALID_RESPONSE_DATA.getErrorCode(), "Invalid loginSessionId");
                } else {
                    InternalCallbackHelper.executeCallback(callbackId, true, loginSessionId);
                }
                dismissProgress();
                finish();

            } else if (!TextUtils.isEmpty(intentHost)) {
                // Any other named host is forwarded to EventReceiverHandler. The wv_close value is
                // lowercased, so YES or Yes also closes the fragment. A link with no host is
                // ignored.
                EventReceiverHandler.onReceive(EventReceiverHandler.TYPE_WEB_VIEW, uri);
                String wv_close = uri.getQueryParameter("wv_close")==null?null:uri.getQueryParameter("wv_close").toLowerCase();
                if (TextUtils.equals(wv_close, "yes")) {
                    finish();
                }
            }
        }
    }

    /**
     * Parses a comma-separated list of key_value pairs. Example: a_1,b_2 gives a mapped to the
     * status of 1 and b mapped to the status of 2. Items that do not split into exactly two parts
     * on underscore, such as x or a_b_1, are skipped. The value part must be an integer because it
     * goes through Integer.parseInt. A later duplicate key overwrites an earlier one.
     */
    private Map<String, Integer> consentValueToHashMap(String values) {
        Map<String, Integer> hMapConsentInfos = new HashMap<>();

        String [] arrConsent = values.split(","); // group
        for (String consentInfo : arrConsent) {
            String [] kVal = consentInfo.split("_"); // key value
            if(kVal.length == 2) {
                NcPolicyConsentValue consentValue = NcPolicyConsentValue.Companion.toPolicyConsentValue(Integer.parseInt(kVal[1]));
                hMapConsentInfos.put(kVal[0], consentValue.getStatus());
            }
        }

        return hMapConsentInfos;
    }

    /**
     * Stores the GDPR consent mode only when the flag is set, the value is non-null and at least
     * one pair parsed. A list without the GDPR key stores UNKNOWN's status. Afterwards the
     * UrlBuilder flag is cleared, and buildPlayncLoginUrl sets it again only if the stored mode is
     * still UNKNOWN.
     */
    private void saveConsentValue(boolean isGdprConsent, String consentValue) {
        if(consentValue != null) {
            Map<String, Integer> hMapConsentInfos = consentValueToHashMap(consentValue);
            if (isGdprConsent && !hMapConsentInfos.isEmpty()) {
                try {
                    NcPolicyType gdpr = NcPolicyType.GDPR;
                    NcPreference.putGdprConsentMode(
                            hMapConsentInfos.get(gdpr.getType()) == null ? NcPolicyConsentValue.UNKNOWN.getStatus() : hMapConsentInfos.get(gdpr.getType())
                    );
                    UrlBuilder.setAddGdprPolicy(false);
                } catch (Exception e) {
                    LogUtils.e(TAG, "consentValueToHashMap Exception : ", e);
                }
            }
        }
    }

    private void savePushData(String adPushEnable, String nightPushEnable){
    }

    /**
     * The open_finder link waiting for a picked image. processUrl sets it, and it is cleared once
     * an upload has been started.
     */
    private Uri mFinderUri;
    /**
     * Request code for inquiry image picks started from processUrl.
     */
    private static final int REQUEST_INQUIRY_GALLERY = 101;
    /**
     * Request code for the chooser opened by NcWebChromeClient.imageChooser.
     */
    private static final int REQUEST_CODE_INPUT_FILE = 102;
    private static final String TYPE_IMAGE = "image/*";


    /**
     * Callbacks the WebView waits on for a chosen file. onShowFileChooser sets the array one and
     * openFileChooser the single one; onActivityResult answers and clears both.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilesPathCallback;

    private WebView                       mWebView;
    private CloseImageView mCloseImageView;
    private MetaData mMetaData;

    /**
     * Must run before any load in initialize. Cache, history and form data are cleared, and
     * neither passwords nor form data are saved. JavaScript is enabled because focusEmailInput and
     * the upload result use javascript: URLs. resumeTimers affects every WebView in the process,
     * since WebView timers are global.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mWebView.setWebChromeClient(new NcWebChromeClient());
        mWebView.setWebViewClient(new NcWebViewClient());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.resumeTimers();
        mWebView.getSettings().setUserAgentString(Utils.getCustomUserAgentForWebView(mWebView));
        LogUtils.d(TAG, "Web User-Agent : " + mWebView.getSettings().getUserAgentString());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.clearFormData();
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public int getLayoutResId() {
        // Looked up by name at run time, so the layout must be named ncmop_fragment_webview and
        // contain the views with ids webview and close that onCreateView finds.
        return ResourceUtils.getLayoutResId(getActivity(), "ncmop_fragment_webview");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // For inquiry picks, a result with a URI is uploaded and data without a URI shows the
        // cannot-find-file dialog. A result with no data, as on cancel, does nothing.
        if(requestCode == REQUEST_INQUIRY_GALLERY) {
            if (intent != null) {
                Uri resultUri = intent.getData();
                if (resultUri != null) {
                    handleInquiryFileUpload(resultUri);
                } else {
                    LogUtils.w(TAG, "Request Inquiry Gallery[uri is  null]");
                    showCannotFindFileDialog();
                }
            }
        }

        // For chooser results, a successful pick goes to the array callback as a one-element
        // array. A failure or cancel answers both callbacks with null so the page's file input is
        // released.
        if(requestCode == REQUEST_CODE_INPUT_FILE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                LogUtils.d(TAG, "data : %s", intent.getDataString());
                Uri resultUri = getResultUri(intent);

                if(resultUri == null) {
                    LogUtils.e(TAG, "resultUri is null");
                    showCannotFindFileDialog();
                } else {
                    LogUtils.d(TAG, "resultUri : %s", resultUri.toString());
                    // A successful pick with no array callback waiting shows the failure dialog.
                    if (mFilesPathCallback != null) {
                        mFilesPathCallback.onReceiveValue(new Uri[]{resultUri}); //inquiry file url
                    } else  {
                        showFailDialog();
                    }
                }
            } else {
                if (mFilesPathCallback != null) {
                    mFilesPathCallback.onReceiveValue(null); //inquiry cancel
                }
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null); //inquiry cancel
                }
                if (intent != null) {
                    LogUtils.e(TAG, "result code : %d, data : %s", resultCode, intent.getDataString());
                    showCannotFindFileDialog(); //inquiry fail
                } else {
                    LogUtils.e(TAG, "result code : %d, data : null", resultCode);
                }
            }

            // Both callbacks are cleared after every chooser result, so each one is answered at
            // most once.
            mFilesPathCallback = null;
            mFilePathCallback = null;
        }


    }
    /**
     * Returns null for a null intent; both callers check the result before using it.
     */
    private Uri getResultUri(Intent data) {
        return (data != null) ? Uri.parse(data.getDataString()) : null;
    }

    private static final String INQUIRY_TYPE = "inquiry";

    /**
     * Needs mFinderUri from the open_finder link. It reads the size and extension limits and the
     * uploadUrl inside the service_parameter JSON; uploadUrl stays empty when that JSON does not
     * parse. ImageFileUploadHelper checks the file first, and each failed check shows its own
     * dialog and stops. Only OK goes on to the multipart upload, whose result arrives
     * asynchronously.
     */
    private void handleInquiryFileUpload(Uri uri) {
        boolean isNextProcess = true;

        String fileSize         = mFinderUri.getQueryParameter("size");
        String extensions       = mFinderUri.getQueryParameter("extensions");
        String serviceParameter  = mFinderUri.getQueryParameter("service_parameter");
        String uploadUrl = "";

        try {
            uploadUrl = new NcJSONObject(serviceParameter).optString("uploadUrl", "");
        }catch(JSONException e) {
            LogUtils.e(TAG, "uploadUrl JSONException : %s", e);
        }

        ImageFileUploadHelper imageFileUploadHelper =
                new ImageFileUploadHelper(uri, fileSize, extensions, uploadUrl);


        // A result code not listed stops the upload without any dialog.
        int checkResult = imageFileUploadHelper.checkBeforeImageFileUpload();
        switch (checkResult) {
            case ImageFileUploadHelper.ERR_OVER_FILE_SIZE:
                isNextProcess = false;
                showSizeOverflowDialog(imageFileUploadHelper.getFileSize() / ONE_MEGABYTE);
                break;
            case ImageFileUploadHelper.ERR_INVALID_EXTENSION:
                isNextProcess = false;
                showInvalidExtensionDialog(imageFileUploadHelper.getExtensions());
                break;
            case ImageFileUploadHelper.ERR_FILE_NOT_EXIST:
            case ImageFileUploadHelper.ERR_FILE_IS_NULL:
            case ImageFileUploadHelper.ERR_FILE_PATH_IS_NULL:
                isNextProcess = false;
                showCannotFindFileDialog();
                break;
            case ImageFileUploadHelper.ERR_URI_IS_NULL:
                isNextProcess = false;
                showFailDialog();
                break;
            case ImageFileUploadHelper.OK:
                break;
            default:
                isNextProcess = false;
                break;
        }

        if(!isNextProcess) {
            return;
        }

        // The spinner shown here is dismissed in both response callbacks.
        showProgress();
        try {
            imageFileUploadHelper.sendImageFile(new MultiPartClient.IResponseHandler() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.d(TAG, "Multipart onResponse[response=%s]", response);
                    try {
                        NcJSONObject result = new NcJSONObject(response);
                        String successed = result.getString("successed");
                        // successed is read as a string, not a boolean. The value true passes the
                        // whole response JSON to the page's setUploadedFileInfo function; each
                        // known error code maps to its own dialog, and unknown codes get the
                        // generic failure dialog.
                        switch (successed) {
                            //currently it is only case for success answer.
                            case "true":
                                if (mWebView != null) {
                                    mWebView.loadUrl(String.format("javascript:setUploadedFileInfo('%s')", response));
                                }
                                break;
                            case "INVALID_TOKEN":
                                showFailDialog(NcError.Error.INQUIRY_INVALID_TOKEN);
                                break;
                            case "EXPIRED_TOKEN":
                                showFailDialog(NcError.Error.INQUIRY_EXPIRED_TOKEN);
                                break;
                            case "EXCEED_FILE_SIZE":
                                // The size shown is the helper's getFileSize in whole megabytes,
                                // using the same truncating division as the pre-check.
                                showSizeOverflowDialog(imageFileUploadHelper.getFileSize() / ONE_MEGABYTE);
                                break;
                            case "INVALID_FILE_TYPE":
                                showInvalidExtensionDialog(imageFileUploadHelper.getExtensions());
                                break;
                            case "FILESERVER_ERROR":
                                showFailDialog(NcError.Error.INQUIRY_FILESERVER_ERROR);
                                break;
                            case "EXCEED_MAX_UPLOAD":
                                showFailDialog(NcError.Error.INQUIRY_EXCEED_MAX_UPLOAD);
                                break;
                            case "INVALID_REQUEST":
                                showFailDialog(NcError.Error.INQUIRY_INVALID_REQUEST);
                                break;
                            case "INVALID_CHANNEL":
                                showFailDialog(NcError.Error.INQUIRY_INVALID_CHANNEL);
                                break;
                            default:
                                showFailDialog();
                                break;
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "executeMultiPartRequest response JSONException : %s", e);
                        showFailDialog();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    LogUtils.e(TAG,"Volley Error : " + error.toString());
                    showFailDialog();
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "executeMultiPartRequest request Exception : %s", e);
            showFailDialog();
        }

        // Reached after the upload has started or failed to start; the early returns above leave
        // mFinderUri set.
        mFinderUri = null;
    }

    /**
     * maxFileSize fills the format argument of the exceed-file-size string.
     */
    private void showSizeOverflowDialog(long maxFileSize) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_exceed_file_size", maxFileSize));
    }

    private void showInvalidExtensionDialog(String extensions) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_invalid_file_type", extensions));
    }

    private void showCannotFindFileDialog() {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_cannot_find_file"));
    }

    private void showFailDialog() {
        showFailDialog(NcError.Error.INQUIRY_UNKNOWN);
    }

    /**
     * The display form of the error code fills the server-error string; the overload without
     * arguments uses INQUIRY_UNKNOWN.
     */
    private void showFailDialog(NcError.Error error) {
        showAlertDialog(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_server_error", NcError.getDisplayError(error.getErrorCode())));
    }

    /**
     * Every inquiry dialog goes through here. The message is logged first, and any exception while
     * building or showing the dialog is logged instead of being passed to the caller, including
     * the asynchronous upload callbacks.
     */
    private void showAlertDialog(String message) {
        LogUtils.e(TAG, "AlertDialog Message : %s", message);

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice"));
            alert.setMessage(message);
            alert.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }
            );
            alert.show();
        } catch (Exception e) {
            LogUtils.e(TAG, "AlertDialog Exception", e);
        }
    }

    /**
     * Handles the pages' file choosers and custom full-screen views for the WebView.
     */
    private class NcWebChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        /**
         * An earlier callback that is still pending is answered with null before it is replaced,
         * so its page is not left waiting. Returning true tells the WebView the app owns this
         * chooser and will call the callback.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
            LogUtils.d(TAG, "onShowFileChooser (API Version : %d", Build.VERSION.SDK_INT);

            if (mFilesPathCallback != null) {
                mFilesPathCallback.onReceiveValue(null);
            }
            mFilesPathCallback = filePath;

            imageChooser();
            return true;
        }

        /**
         * Single-file variant: it stores its callback and opens the same chooser.
         */
        public void openFileChooser(ValueCallback<Uri> filePath, String acceptType, String capture) {
            LogUtils.d(TAG,  "openFileChooser (API Version : %d", Build.VERSION.SDK_INT);
            mFilePathCallback = filePath;
            imageChooser();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress){
        }

        /**
         * A second request while a view is already shown hides the current view and ignores the
         * new one. Otherwise the view is laid over the decor view when that is a FrameLayout, and
         * Utils.setSystemUI is called with true; onHideCustomView undoes both.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback){
            super.onShowCustomView(view, callback);

            if(mCustomView != null){
                onHideCustomView();
                return;
            }
            if(getActivity() != null)
            {
                mCustomView = view;
                mCustomViewCallback = callback;
                View root = getActivity().getWindow().getDecorView();
                if(root instanceof FrameLayout)
                {
                    ((FrameLayout) root).addView(mCustomView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                Utils.setSystemUI(getActivity().getWindow(), true);
            }
        }

        /**
         * Removes the view, resets the system UI to the environment's immersive setting, then
         * tells the WebView through its callback that the view is gone. Without an activity
         * nothing is undone.
         */
        @Override
        public void onHideCustomView(){
            super.onHideCustomView();

            if(getActivity() != null)
            {
                View root =  getActivity().getWindow().getDecorView();
                if(root instanceof FrameLayout)
                {
                    ((FrameLayout) root).removeView(mCustomView);
                }
                mCustomView = null;

                Utils.setSystemUI(getActivity().getWindow(), NcEnvironment.get().isImmersiveModeEnabled());
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
        }

        /**
         * Wraps a GET_CONTENT request for any image type in a chooser so the user picks the app.
         * The result returns to onActivityResult under REQUEST_CODE_INPUT_FILE.
         */
        private void imageChooser() {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType(TYPE_IMAGE);

            Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
            pickIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
            pickIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            startActivityForResult(pickIntent, REQUEST_CODE_INPUT_FILE);
        }
    }

    /**
     * Builds the login start URLs for initialize. mAddGdprPolicy is static, so every fragment
     * instance shares it and it keeps its value from one instance to the next.
     */
    static class UrlBuilder {

        static boolean mAddGdprPolicy;

        /**
         * Builds with no extra parameters and no action code.
         */
        static String build(int action) {
            return build(action, null, -1);
        }

        /**
         * Appends the query by hand: app_id and target_app_id both carry the app id, and
         * return_url is the encoded ncmop login-token link the page redirects to when it finishes.
         * Every Java platform must support UTF-8, so the catch is never reached.
         */
        private static String buildLoginUrl(String cmd) {
            StringBuffer sb = new StringBuffer();
            sb.append(NcEnvironment.get().getLoginWebUrl()).append(cmd);
            try {
                sb.append("?")
                        .append("app_id=").append(NcPlatformSdk.getAppIdInternal())
                        .append("&")
                        .append("target_app_id=").append(NcPlatformSdk.getAppIdInternal())
                        .append("&")
                        .append("return_url=").append(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
            }
            return sb.toString();
        }

        /**
         * Builds through UriBuilder. Phone and email actions add login_type. The from value is
         * msdkv3, or msdkv3.EEA when the gdpr policy is enabled and no consent mode is stored yet;
         * that case also sets mAddGdprPolicy so processUrl saves the consent value the page
         * returns. The web extra parameters are appended last.
         */
        private static String buildPlayncLoginUrl(String cmd, int action){
            String strUrl;
            strUrl = String.format("%s%s", NcEnvironment.get().getLoginWebUrl(), cmd);
            String param = null;
            try {
                param = URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
            }

            UriBuilder uriBuilder = UriBuilder.create().path(strUrl);
            if(action == Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE){
                uriBuilder.param("login_type", "np_phone");
            }else if(action == Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL){
                uriBuilder.param("login_type", "np_email");
            }

            String fromValue = "msdkv3";
            if(NcEnvironment.get().getPolicyEnable("gdpr")
                    && NcPreference.getGdprConsentMode() == NcPolicyConsentValue.UNKNOWN.getStatus()) {
                fromValue += ".EEA";
                mAddGdprPolicy = true;
            }

            strUrl = uriBuilder.param("app_id", NcPlatformSdk.getAppIdInternal())
                    .param("target_app_id", NcPlatformSdk.getAppIdInternal())
                    .param("return_url", param)
                    .param("hide_external_login_button", "true")
                    .param("from", fromValue)
                    .param(PlatformSdkManager.get().getWebExtraParams())
                    .toString();

            LogUtils.d(TAG, "requestUrl: "+strUrl);
            return strUrl;
        }

        /**
         * Picks the base URL by action, and an action not listed leaves url null. params are then
         * added, and action_code only for a positive actionCode. The -1 passed from initialize
         * adds nothing, while 101 adds an action_code parameter of 101.
         */
        static String build(int action, Map<String, String> params, int actionCode) {
            String url = null;

            switch (action) {
                case Constants.WebView.ACTION_PLAYNC_LOGIN:
                    url = buildPlayncLoginUrl("/nclogin/signin", action);
                    break;
                case Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE:
                case Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL:
                    url = buildPlayncLoginUrl("/nclogin/signin", action);
                    break;
                case Constants.WebView.ACTION_FACEBOOK_LOGIN:
                    url = buildLoginUrl("/login/facebook/signin");
                    break;
                case Constants.WebView.ACTION_GOOGLE_LOGIN:
                    url = buildLoginUrl("/login/google/signin");
                    break;
            }

            String strUrl = Utils.addParameterToUrl(url, params);

            if(actionCode > 0){
                Map<String, String> actionCodeParam = new HashMap<>();
                actionCodeParam.put("action_code", String.valueOf(actionCode));

                strUrl = Utils.addParameterToUrl(strUrl, actionCodeParam);
            }

            return strUrl;
        }

        static boolean getAddGdprPolicy() {
            return mAddGdprPolicy;
        }

        static void setAddGdprPolicy(boolean addGdprPolicy) {
            mAddGdprPolicy = addGdprPolicy;
        }
    }

    /**
     * Reads the arguments and starts the first load. It ends early with finish when there are no
     * arguments, after a WEB_LOGIN failure for the error cases, or when a custom URL is empty.
     */
    private void initialize() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            finish();
            return;
        }

        mMetaData = (MetaData) bundle.getSerializable(EXTRA_KEY_CUSTOM_METADATA);

        if(mMetaData == null)
            mMetaData = MetaData.get();

        mAction = bundle.getInt("extra_action");
        mActionCode = bundle.getInt("action_code", -1);

        // action 99 and the unknown action code end the web login with an error
        if (mAction == Constants.WebView.ACTION_ACCOUNT_ERROR || mActionCode == ACTION_CODE_UNKNOWN) {
            InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, false, NcError.Error.UNKNOWN.getErrorCode());
            dismissProgress();
            finish();
            return;
        }

        // extra_params may be absent, in which case null is passed on to UrlBuilder.build.
        Map<String, String> params = (Map<String, String>) bundle.getSerializable("extra_params");
        mLoginType = NcLoginType.get(bundle.getString("extra_key_login_type", ""));

        // The WebView has to be configured before any of the loads below.
        setupWebView();

        // The close button's visibility is set here, so mCloseImageView must already have been
        // found in onCreateView.
        boolean isShowCloseBtn = bundle.getBoolean(EXTRA_KEY_SHOW_CLOSE_BTN, true);
        if(isShowCloseBtn) {
            mCloseImageView.setVisibility(View.VISIBLE);
        } else{
            mCloseImageView.setVisibility(View.GONE);
        }

        backKeyEvent = bundle.getBoolean(EXTRA_KEY_BACK_KEY_EVENT, true);

        switch (mAction) {
            case Constants.WebView.ACTION_PLAYNC_LOGIN:
            case Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE:
            case Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL:
                // Cutout area use is switched off for these login pages; onDestroy switches it
                // back on when the login is left unfinished.
                mUseCutoutArea = false;
                loadUrl(UrlBuilder.build(mAction, params, -1), false);
                break;

            case Constants.WebView.ACTION_GOOGLE_LOGIN:
                loadUrl(UrlBuilder.build(mAction, params, -1), false);
                break;

            case Constants.WebView.ACTION_TWITTER_LOGIN:
            case Constants.WebView.ACTION_LINE_LOGIN:
            case Constants.WebView.ACTION_APPLEID_LOGIN:
            case Constants.WebView.ACTION_VK_LOGIN:
            case Constants.WebView.ACTION_PLAY_STATION_LOGIN:
            case Constants.WebView.ACTION_XBOX_LOGIN:
            case Constants.WebView.ACTION_STEAM_LOGIN:
            case Constants.WebView.ACTION_NINTENDO_ACCOUNT_LOGIN:
                // These actions load the third-party auth URL built from the login type in the
                // arguments.
                loadUrl(buildThirdPartyAuthWebUrl(mLoginType, false, WebViewAuthType.LOGIN).toString(), false);
                break;
            case 113:
                // The pin-code and step-up URLs come straight from the arguments, with the web
                // extra parameters appended.
                loadUrl(bundle.getString(EXTRA_KEY_PIN_CODE_MERGE_ACCOUNT_RESOLVE_URL), true);
                break;
            case 115:
                loadUrl(bundle.getString(EXTRA_KEY_CUSTOM_URL), true);
                break;
            case Constants.WebView.ACTION_CUSTOM_URL:
            case 104: {
                // web extra parameters are added for action 50 only
                boolean includeWebExtraParam = mAction != 104;
                String customUrl = bundle.getString(EXTRA_KEY_CUSTOM_URL);
                boolean authRequired = bundle.getBoolean(EXTRA_KEY_CUSTOM_AUTH_REQUIRED);

                // An empty URL closes the fragment without firing a callback.
                if(TextUtils.isEmpty(customUrl)) {
                    LogUtils.d(TAG, "The url cannot be null or empty.");
                    finish();
                    return;
                }

                // With authRequired, a token is fetched first and the load happens later,
                // asynchronously, in loadUrlWithSso.
                if (authRequired) {
                    loadUrlWithSso(customUrl, includeWebExtraParam);
                } else {
                    loadUrl(customUrl, includeWebExtraParam);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Appends the web extra parameters when asked, records the start time and start log under the
     * URL as passed in rather than the built one, then loads. Once onDestroy has nulled mWebView,
     * the call does nothing at all, including the timing and the log.
     */
    private void loadUrl(String strUrl, boolean includeWebExtraParam) {
        UriBuilder builder = UriBuilder.create().path(strUrl);
        if (includeWebExtraParam) {
            builder.param(PlatformSdkManager.get().getWebExtraParams());
        }
        String builtUrl = builder.toString();
        if (mWebView != null) {
            LogUtils.d(TAG, "WEB LoadUrl : " + builtUrl);
            long time = System.currentTimeMillis();
            loadingStartMap.put(strUrl, time);
            LogUtils.d(TAG, "PageLoading::loadUrl: " + time + ": " + strUrl);
            sendScvLogStart(strUrl);

            mWebView.loadUrl(builtUrl);
        }
    }

    /**
     * Requests an authn token with the environment's app id and mMetaData, then loads the SSO URL
     * built from that token and the target. On error, the OPEN_WEB_VIEW callback gets false with
     * the error response and the fragment closes.
     */
    private void loadUrlWithSso(String strUrl, boolean includeWebExtraParam) {
        showProgress();
        AuthManager.get().authnToken(NcEnvironment.get().getPlayncAppId(), new BaseHttpRequest.Listener() {
            @Override
            public void onError(HttpResponse error) {
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW, false, error);
                dismissProgress();
                finish();
            }

            @Override
            public void onResponse(HttpResponse response) {
                dismissProgress();
                // optString returns an empty token when authn_token is missing, and that empty
                // token is still passed to getSsoUrl.
                String authnToken = response.getData().optString("authn_token");
                loadUrl(PlatformSdkManager.get().getSsoUrl(authnToken, strUrl), false);
            }
        }, mMetaData);
    }

    /**
     * Order matters: loadingStartMap and both views must exist before initialize, which loads a
     * URL and sets the close button's visibility. The close button goes through onBackPressed, so
     * it fires the same cancel callbacks as the back key.
     */
    @Override
    public void onCreateView() {
        NcPlatformSdk.setLanguageCodeInternal(mContext
                , NcPlatformSdk.getLanguageCodeInternal());
        // The spinner is shown without dimming the page behind it.
        if(mProgressSpinner != null) mProgressSpinner.setDimBehind(false);

        loadingStartMap = new HashMap<>();
        mWebView = mRootView.findViewById(ResourceUtils.getIdResId(getActivity(), "webview"));

        mCloseImageView = mRootView.findViewById(ResourceUtils.getIdResId(getActivity(), "close"));
        mCloseImageView.setClickListener(new CloseImageView.OnCloseImageClickListener() {
            @Override
            public void onClicked() {
                onBackPressed();
            }
        });

        initialize();
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed first and the field nulled, so any later loadUrl
        // call does nothing.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
        }

        // A custom-URL view always reports success when it closes. A PLAYNC_LOGIN action that is
        // still unfinished when destroyed reports a user cancel and restores cutout use.
        if(mAction == Constants.WebView.ACTION_CUSTOM_URL) {
            InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW, true);
        } else if( (mAction == Constants.WebView.ACTION_PLAYNC_LOGIN || mAction == Constants.WebView.ACTION_PLAYNC_LOGIN_EMAIL || mAction == Constants.WebView.ACTION_PLAYNC_LOGIN_PHONE)
                && !isFinished ) {
            mUseCutoutArea = true;
            InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN);
        }

        super.onDestroy();
    }

    @Override
    protected boolean onBackPressed() {
        // Returning true consumes the key in both cases; with back handling off nothing else
        // happens and the fragment stays open.
        if(!backKeyEvent)
            return true;

        // Each action code reports its own failure before the fragment closes: USER_CANCELED for
        // most, and STEPUP_FAILED with a localised message for step-up. Codes with no case, such
        // as -1, just close.
        switch(mActionCode) {
            case ACTION_CODE_PLAYNC_LOGIN:
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, false, NcError.Error.USER_CANCELED.getErrorCode());
                break;

            case ACTION_CODE_APPLE_LOGIN:
            case ACTION_CODE_NINTENDO_ACCOUNT_LOGIN:
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, false, NcError.Error.USER_CANCELED.getErrorCode());
                break;
            case ACTION_CODE_LOGIN_STEPUP:
                String stepUpFailMessage = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_fail_stepup", NcError.Error.STEPUP_FAILED.getErrorCode());
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.LOGIN_STEPUP, false, NcError.Error.STEPUP_FAILED.getErrorCode(), stepUpFailMessage);
                break;
            case ACTION_CODE_SIGN_UP:
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.SIGN_UP, false, NcError.Error.USER_CANCELED.getErrorCode());
                break;

            case ACTION_CODE_VK_LOGIN:
            case ACTION_CODE_PLAY_STATION_LOGIN:
            case ACTION_CODE_XBOX_LOGIN:
            case ACTION_CODE_STEAM_LOGIN:
                InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, false, NcError.Error.USER_CANCELED.getErrorCode());
            break;
        }
        finish();
        return true;
    }

    /**
     * Takes the next log sequence id from the metadata, or 1 when there is none, and logs the end
     * of the load with the URL's host and success set to true.
     */
    private void sendScvLogEnd(String url){
        NcJSONObject req = new NcJSONObject();
        req.put("browser", "webview");
        req.put("url",     url);
        int sequenceId = 1;

        if (mMetaData != null){
            sequenceId = mMetaData.nextLogSequenceId();
        }

        ApiLogManager.get().npLogEnd(sequenceId, Uri.parse(url).getHost(), url, true, req, mMetaData);
    }

    /**
     * Logs the start of a load with the same browser and url fields that the end log sends.
     */
    private void sendScvLogStart(String url) {
        NcJSONObject req = new NcJSONObject();
        req.put("browser" , "webview");
        req.put("url" , url);
        ApiLogManager.get().npLogStart(mMetaData, req);
    }
}
