/*
 * Builds and runs one campaign dialog from a campaign JSON object, showing either a configured
 * WebView page or a downloaded image under a title bar with a close control. The caller calls
 * setCampaign to inflate the layout and set alpha and sizing, getRootView to attach it, showView
 * to start timing and make it visible, then loadUrl to start loading; redraw re-applies sizing
 * after a layout change. WebView navigations to the ncmop scheme and image clicks are turned into
 * OnEventListener callbacks. Every close path runs sendCampaignViewLog, which records display time
 * and releases the WebView and bitmaps.
 */
package com.sybenex.android.mop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.AsyncThread;
import com.sybenex.android.mop.internal.EventReceiverHandler;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class CampaignView {

    private static final String TAG = "CampaignView";

    /**
     * Values of the campaign's "eType", stored in mEType; they choose the layout, the content
     * branch in setCampaignUi and what loadUrl loads.
     */
    static final int TYPE_WEB_VIEW = 1;
    static final int TYPE_NATIVE_UI_FRAME = 2;
    static final int TYPE_IMAGE_VIEW = 3;

    static final int A_TYPE_NO_ACTION = 0;
    static final int A_TYPE_OPEN_WEB = 1;
    static final int A_TYPE_OPEN_MARKET = 2;
    static final int A_TYPE_GAME_EVENT = 3;

    /**
     * Values of the "action_code" query parameter on a campaign_action link: WEB reloads the
     * WebView, MARKET and BROWSER hand the URL to an external ACTION_VIEW intent.
     */
    private static final String WEBVIEW_ACTION_WEB = "1";
    private static final String WEBVIEW_ACTION_MARKET = "2";
    private static final String WEBVIEW_ACTION_BROWSER = "3";

    /**
     * Values of the campaign's "contentMode", read by setCampaignSize.
     */
    private static final int PADDING_MODE = 1;
    private static final int ASPECT_TO_FIT_MODE = 2;

    /**
     * Arguments passed to OnEventListener.onLoadEvent around page loads, image downloads and
     * teardown.
     */
    public static final int STARTED = 0;
    public static final int FINISHED = 1;

    /**
     * Result codes of setBitmapFromURL, checked in the downloader's onPostExecute.
     */
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;

    private static final String SCHEME_NC_MOP = "ncmop";

    private Context mContext;
    private View mRootView;
    private LinearLayout mNDateLinearLayout;
    private ImageView mImageView;
    /**
     * Full-size downloaded image, written by setBitmapFromURL and held until applyBitmap scales it
     * into mImageView; it is recycled and set to null there or in invalidateImageView.
     */
    private Bitmap mImageViewOriginalBitmap;
    private WebView mWebView;

    private JSONObject mCampaign;
    private MetaData mMetaData;

    private int mEType;
    private boolean mNDateIsChecked = false;
    /**
     * Opacity as a percentage; kept here while the root view sits at alpha 0 until showView
     * applies it.
     */
    private int mAlpha;
    /**
     * Measured width of the root view in pixels, 0 until a layout pass reports a positive width;
     * applyBitmap scales the image to this width.
     */
    private int mRootViewWidth;
    /**
     * Set in showView; sendCampaignViewLog subtracts it from the current time to get the displayed
     * duration.
     */
    private long mDisplayStartTime;

    private String mUrl;
    /**
     * Set by loadUrl and cleared by cancelWithLog; while false, page start and finish are not
     * reported to the listener.
     */
    private boolean mDisplayProgress;

    private final WebViewClient mWebViewClient = new WebViewClient() {

        // Close requests from page links are dropped when no listener is set, because close calls
        // the listener without checking.
        private void processClose(String campaignCloseAll, String campaignClose, String wv_close) {
            if (mOnEventListener == null) {
                return;
            }
            close(campaignCloseAll, campaignClose, wv_close);
        }

        private void redirectUrl(String returnUrl) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required when starting an activity from a Context that may not be an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(returnUrl);
            i.setData(uri);
            mContext.startActivity(i);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mDisplayProgress == false) { // if mDisplayProgress is false, just return;
                return;
            }
            callLoadEvent(STARTED);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mDisplayProgress == false) { // if mDisplayProgress is false, just return;
                return;
            }
            callLoadEvent(FINISHED);
        }

        // Links with the ncmop scheme are handled here and never navigated: true is returned for
        // every such host. Any other scheme falls through to the default WebViewClient handling.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtils.d(TAG, "shouldOverrideUrlLoading : %s", url);

            final Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();

            if (SCHEME_NC_MOP.equalsIgnoreCase(scheme)) {
                final String host = uri.getHost();
                final String campaignCloseAll = uri.getQueryParameter("campaign_close_all");
                final String wv_close = uri.getQueryParameter("wv_close");
                final String campaignClose = uri.getQueryParameter("campaign_close");


                // A campaign_action link logs a click, acts on its action code, then applies any
                // close parameters. For example, action code "2" with a non-empty return_url and
                // campaign_close=yes opens the URL externally and then runs cancelWithLog.
                if ("campaign_action".equals(host)) {
                    NcLogger.sendCampaignClickLog(mCampaign.optString("id"));

                    final String actionCode = uri.getQueryParameter("action_code");
                    final String returnUrl = uri.getQueryParameter("return_url");


                    // Action code "1" with no return_url does nothing before the close step.
                    if (TextUtils.equals(actionCode, WEBVIEW_ACTION_WEB) && !TextUtils.isEmpty(returnUrl)) {
                        if (mWebView != null) {
                            LogUtils.d(TAG, "WEB LoadUrl : %s", returnUrl);
                            mWebView.loadUrl(returnUrl);
                        }
                    } else if (TextUtils.equals(actionCode, WEBVIEW_ACTION_MARKET) || TextUtils.equals(actionCode, WEBVIEW_ACTION_BROWSER)) {
                        if (!TextUtils.isEmpty(returnUrl)) {
                            redirectUrl(returnUrl);
                        }
                    }
                    processClose(campaignCloseAll, campaignClose, wv_close);
                } else {
                    // Every other ncmop host goes to EventReceiverHandler; only "custom_value"
                    // links also honour the close parameters.
                    EventReceiverHandler.onReceive(EventReceiverHandler.TYPE_CAMPAIGN, uri);
                    if ("custom_value".equals(host)) {
                        processClose(campaignCloseAll, campaignClose, wv_close);
                    }
                }

                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private OnEventListener mOnEventListener;


    /**
     * Image download flow: onPreExecute reports STARTED, doInBackground fetches
     * "values.rawImgUrl", and onPostExecute either shows the bitmap or the error text.
     */
    private final AsyncThread<JSONObject, Integer> mImgDownLoader = new AsyncThread<JSONObject, Integer>() {
        @Override
        protected void onPreExecute() {
            callLoadEvent(STARTED);
        }

        @Override
        protected Integer doInBackground(JSONObject params) {
            final JSONObject values = params.optJSONObject("values");

            int setBitmapFromURLResult = LOAD_FAIL;
            // A missing "values" object or empty rawImgUrl skips the network call and yields
            // LOAD_FAIL.
            if (values != null && !TextUtils.isEmpty(values.optString("rawImgUrl"))) {
                setBitmapFromURLResult = setBitmapFromURL(values.optString("rawImgUrl"));
            }
            return setBitmapFromURLResult;
        }

        @Override
        protected void onPostExecute(Integer setBitmapFromURLResult) {
            if (setBitmapFromURLResult == LOAD_SUCCESS) {
                applyBitmap();
            } else {
                showErrorText();
            }
        }
    };

    CampaignView(Context context, MetaData metaData) {
        mContext = context;
        mMetaData = metaData;
        // ResourceUtils is primed with the context here because every layout and id lookup in this
        // class goes through it.
        ResourceUtils.setResource(context);
    }

    /**
     * Called both when the download finishes and when the root view first gets a width; it acts
     * only once both the bitmap and the width exist, so whichever event comes second does the
     * work, and nulling the original bitmap afterwards makes later calls do nothing.
     */
    private void applyBitmap() {
        if (mImageView != null && mImageViewOriginalBitmap != null && !mImageViewOriginalBitmap.isRecycled() && mRootViewWidth > 0) {
            callLoadEvent(FINISHED);

            Bitmap resizeBitmap = null;
            // Scales to the root view's width and keeps the aspect ratio: a 540x300 image in a
            // 1080 px wide view gives a rate of 2.0 and a 1080x600 bitmap.
            float imgResizeRate = ((float) mRootViewWidth) / mImageViewOriginalBitmap.getWidth();

            if (imgResizeRate > 0) {
                resizeBitmap = Bitmap.createScaledBitmap(mImageViewOriginalBitmap, (int) (mImageViewOriginalBitmap.getWidth() * imgResizeRate), (int) (mImageViewOriginalBitmap.getHeight() * imgResizeRate), true);
            } else {
                resizeBitmap = Bitmap.createBitmap(mImageViewOriginalBitmap); // fail case
            }
            // The bitmap shown before is recycled before the new one replaces it, so repeated
            // redraws do not keep old bitmaps alive.
            if (mImageView.getDrawable() != null && mImageView.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) mImageView.getDrawable()).getBitmap() != null) {
                    ((BitmapDrawable) mImageView.getDrawable()).getBitmap().recycle();
                }
            }
            mImageView.setImageBitmap(resizeBitmap);
            mImageView.setVisibility(View.VISIBLE);
            mImageViewOriginalBitmap.recycle();
            mImageViewOriginalBitmap = null;
        }
    }

    private void callLoadEvent(int event) {
        if (mOnEventListener != null) {
            mOnEventListener.onLoadEvent(event);
        }
    }

    /**
     * Releases both the displayed bitmap and any undisplayed original; called during teardown.
     */
    private void invalidateImageView() {
        if (mImageView != null) {
            if (mImageView.getDrawable() != null && mImageView.getDrawable() instanceof BitmapDrawable) {
                if (((BitmapDrawable) mImageView.getDrawable()).getBitmap() != null) {
                    ((BitmapDrawable) mImageView.getDrawable()).getBitmap().recycle();
                }
            }
        }
        if (mImageViewOriginalBitmap != null) {
            mImageViewOriginalBitmap.recycle();
            mImageViewOriginalBitmap = null;
        }
    }

    /**
     * Teardown shared by every close path: store the NDate choice, send the view log, destroy the
     * WebView, free bitmaps and report FINISHED.
     */
    private void sendCampaignViewLog() {
        LogUtils.d(TAG, "Campaign cancel");
        final JSONObject campaign = mCampaign;
        if (campaign != null) {
            try {
                final int template = campaign.optInt("template");
                final JSONObject values = NcJSONObject.toNcJsonObject(campaign.optJSONObject("values"));

                // Only templates 10 and 11 record an exception entry, and only if the NDate layout
                // exists and was tapped; the entry stores the campaign id, the "uDate" value and
                // the current time.
                if (template == 10 || template == 11) {
                    if (mNDateLinearLayout != null && mNDateIsChecked) {
                        NcPreference.putExceptCampaignData(mCampaign.optString("id"), values.optInt("uDate"), System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception : ", e);
            }
            // Campaign display tracking
            long displayedTime = System.currentTimeMillis() - mDisplayStartTime;
            LogUtils.d(TAG, "cancel displayedDuration : %s", displayedTime);
            MapManager.get().sendCampaignViewLog(mCampaign.optString("id"), displayedTime, null, mMetaData);
        }

        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
        }
        invalidateImageView();
        callLoadEvent(FINISHED);
    }

    /**
     * Runs inside the downloader and writes mImageViewOriginalBitmap directly; any exception, or a
     * decode that returns null, gives LOAD_FAIL.
     */
    private int setBitmapFromURL(String src) {

        int result = LOAD_FAIL;
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            URL url = new URL(src);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = new BufferedInputStream(conn.getInputStream());

            final BitmapFactory.Options options = new BitmapFactory.Options();
            is.mark(is.available());
            options.inJustDecodeBounds = false;
            options.inDither = true;
            options.inMutable = true;
            // RGB_565 uses two bytes per pixel and has no alpha channel; the bitmap is mutable and
            // dithered.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            mImageViewOriginalBitmap = BitmapFactory.decodeResourceStream(null, null, is, null, options);
            result = mImageViewOriginalBitmap != null ? LOAD_SUCCESS : LOAD_FAIL;
        } catch (Exception e) {
            LogUtils.e(TAG, "Image Download Error : " + e.getMessage());
        } finally {
            // The connection and the stream are released in finally so a failed decode does not
            // keep them open.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Hides the root view with alpha 0 until showView; a missing, zero or negative "alpha" becomes
     * 100, so 80 later gives an alpha of 0.8.
     */
    private void setCampaignAlpha() {
        int alpha = mCampaign.optInt("alpha", 100);
        alpha = alpha > 0 ? alpha : 100;
        this.mAlpha = alpha;
        LogUtils.d(TAG, "campaign alpha : %s", alpha);
        mRootView.setAlpha(0f);
    }

    /**
     * Sizing is applied as padding on the root view, so the dialog content fills what is left
     * inside it.
     */
    private void setCampaignSize() {
        final int contentMode = mCampaign.optInt("contentMode");

        if (contentMode == PADDING_MODE) {
            final JSONObject padding = mCampaign.optJSONObject("padding");
            int top = 0, bottom = 0, left = 0, right = 0;
            if (padding != null) {
                // Each pair is checked by getPaddingValue; for example top 60 and bottom 50 sum
                // past 100 and both become 0.
                int[] targets = getPaddingValue(padding.optInt("top"), padding.optInt("bottom"));
                top = targets[0];
                bottom = targets[1];
                targets = getPaddingValue(padding.optInt("left"), padding.optInt("right"));
                left = targets[0];
                right = targets[1];
            }
            if (top > 0 || bottom > 0 || left > 0 || right > 0) {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

                LogUtils.d(TAG, "setCampaignSize width=%d, height=%d, densityDpi=%d", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
                // Padding values are percentages of the display: with a 1920 px tall display, top
                // 10 and bottom 20 become 192 px and 384 px.
                top = metrics.heightPixels * top / 100;
                bottom = metrics.heightPixels * bottom / 100;
                left = metrics.widthPixels * left / 100;
                right = metrics.widthPixels * right / 100;

                LogUtils.d(TAG, "setCampaignSize top=%d, bottom=%d, left=%d, right=%d ", top, bottom, left, right);
                mRootView.setPadding(left, top, right, bottom);
            }

        } else if (contentMode == ASPECT_TO_FIT_MODE) {
            final JSONObject aspectToFit = mCampaign.optJSONObject("aspectToFit");
            final double width = aspectToFit != null ? aspectToFit.optDouble("width") : 0;
            final double height = aspectToFit != null ? aspectToFit.optDouble("height") : 0;
            // Without an "aspectToFit" object the sizes are 0, so no listener is added and no
            // padding is set.
            final double scale = aspectToFit != null ? getScaleValue(aspectToFit.optDouble("scale", 100)) : 1;
            final double topMarginRate = aspectToFit != null ? getMarginRateValue(aspectToFit.optDouble("topMarginRate", 50)) : 50;
            final double leftMarginRate = aspectToFit != null ? getMarginRateValue(aspectToFit.optDouble("leftMarginRate", 50)) : 50;

            if (height > 0 || width > 0) {
                ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
                // This listener is never removed, so the padding is recomputed from the current
                // root size on every layout pass, which keeps it right after rotation or resizing.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setPaddingByScreenSize(width, height, mRootView.getWidth(), mRootView.getHeight(), scale, topMarginRate, leftMarginRate);
                    }
                });
            }
        }

        if (mEType == TYPE_IMAGE_VIEW) {
            // Image campaigns need a measured width before scaling; the listener removes itself
            // once the width is positive and then tries applyBitmap.
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mRootView.getWidth() > 0) {
                        mRootViewWidth = mRootView.getWidth();
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (mEType == TYPE_IMAGE_VIEW) {
                            applyBitmap();
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setCampaignUi() throws Exception {
        mAlpha = 100;

        final int template = mCampaign.optInt("template");
        String inOut = "down";
        if (template == 11 || template == 21) {
            inOut = "up";
        }
        String barType = "webview";
        if (mEType == TYPE_IMAGE_VIEW) {
            barType = "image_view";
        }
        String layoutName = String.format("ncmop_campaign_%s_dialog_%s_bar", barType, inOut);
        mRootView = ResourceUtils.getLayoutInflater(mContext, layoutName, null);

        final JSONObject values = NcJSONObject.toNcJsonObject(mCampaign.optJSONObject("values"));

        String title;
        RelativeLayout titleBar = null;

        // Templates 20 and 21 use the plain title bar with "bTitle"; all others use the NDate bar
        // with "uTitle" and a tappable NDate layout.
        if (template == 20 || template == 21) {
            titleBar = (RelativeLayout) ResourceUtils.getLayoutInflater(mContext, "ncmop_campaign_title_bar", null);
            title = values.optString("bTitle");
        } else {
            titleBar = (RelativeLayout) ResourceUtils.getLayoutInflater(mContext, "ncmop_campaign_n_date_bar", null);
            title = values.optString("uTitle");

            mNDateLinearLayout = titleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_layout_n_date"));
            mNDateLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be set before cancelWithLog, because sendCampaignViewLog reads
                    // it to decide whether to store the exception entry.
                    mNDateIsChecked = true;
                    cancelWithLog();
                }
            });
        }

        ((NcLinearLayout) titleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_background"))).applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);

        NcIconImageView close = titleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_close"));
        close.setIconDesign(NcIconImageView.IconType.CLOSE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWithLog();
            }
        });

        NcTextView campaignTitle = titleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_title"));
        campaignTitle.applyTextType(NcTextView.TextType.TITLE, true);
        campaignTitle.setText(title);

        LinearLayout barContainer = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_bar_container"));
        barContainer.addView(titleBar);
        // Returning true consumes every touch on the bar, so touches there never reach the content
        // views.
        barContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (mEType == TYPE_IMAGE_VIEW) {
            setImageView(values);
        } else {
            setWebView(values);
        }
    }

    /**
     * The image stays invisible until applyBitmap has scaled and set it.
     */
    private void setImageView(JSONObject values) {
        mImageView = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_image_view"));
        mImageView.setVisibility(View.INVISIBLE);

        ScrollView scrollView = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_scroll_view"));
        // With "imgScroll" 0 the touch listener consumes every touch, so the ScrollView never
        // scrolls; any other value lets it scroll.
        final Boolean blocksScroll = values.optInt("imgScroll") == 0 ? true : false;

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return blocksScroll;
            }
        });

        final int aType = values.optInt("aType");
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first non-empty of "aUrl", "aosMarket" and "gUrl", in that order, is passed
                // to the listener with "aType"; if all are empty the target is an empty string.
                final String[] targets = {"aUrl", "aosMarket", "gUrl"};
                String targetValue = "";
                for (String target : targets) {
                    if (!TextUtils.isEmpty(values.optString(target))) {
                        targetValue = values.optString(target);
                        break;
                    }
                }

                LogUtils.d(TAG, "IMAGE VIEW EVENT CLICK : TYPE : %d", aType);
                mOnEventListener.onImageViewClickEvent(aType, targetValue);
            }
        });
    }

    /**
     * Pads the root so the content keeps the campaign's width:height in dp and sits at the given
     * margin rates. Example: 1080x1920 px at density 3 is 360x640 dp; a 300x250 dp campaign at
     * scale 1 and rates 50 gives ratios 0.1667 and 0.609375, so left and right are 90 px and top
     * and bottom are 585 px, leaving exactly 900x750 px.
     */
    private void setPaddingByScreenSize(final double width, final double height, final double screenWidth, final double screenHeight, final double scale, final double topMarginRate, final double leftMarginRate) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        double realWidth = screenWidth / metrics.density;
        double realHeight = screenHeight / metrics.density;

        LogUtils.d(TAG,
                "setCampaignSize width=%.2f, height=%.2f, densityDpi=%.2f, scale=%.2f, screenWidth=%.2f, screenHeight=%.2f,",
                width, height, metrics.density, scale, screenWidth, screenHeight);

        // If the campaign is wider or taller than the screen in dp, both sides are divided by the
        // larger overflow factor: 720 dp on a 360 dp screen gives 2, so the width becomes 360 dp
        // and the height is halved too.
        double aspectToFitCorrection = Math.max(width > realWidth ? width / realWidth : 1,
                height > realHeight ? height / realHeight : 1);

        double heightRatio = 1 - ((height / aspectToFitCorrection) * scale / realHeight);
        double widthRatio = 1 - ((width / aspectToFitCorrection) * scale / realWidth);

        // A margin rate is the share of the free space put before the content: at 50 it is split
        // evenly, at 0 all of it goes after.
        double topMarginRatio = 1 - (topMarginRate / 100);
        double leftMarginRatio = 1 - (leftMarginRate / 100);

        mRootView.setPadding(
                (int) ((1 - leftMarginRatio) * widthRatio * screenWidth),
                (int) ((1 - topMarginRatio) * heightRatio * screenHeight),
                (int) (leftMarginRatio * widthRatio * screenWidth),
                (int) (topMarginRatio * heightRatio * screenHeight));
    }

    /**
     * Configures the WebView and keeps the "url" value; nothing is loaded until loadUrl.
     */
    private void setWebView(JSONObject values) {
        // webView
        mWebView = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_webview"));
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);

        // Clearing cache and history means each campaign starts without earlier pages or cached
        // content.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.resumeTimers();

        mWebView.getSettings().setUserAgentString(Utils.getCustomUserAgentForWebView(mWebView));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mUrl = values.optString("url");
    }

    /**
     * Ends the loading state and shows the fallback text view when the image download fails.
     */
    private void showErrorText() {
        if (mOnEventListener != null) {
            mOnEventListener.onLoadEvent(FINISHED);
        }
        ((TextView) mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_text_view"))).setVisibility(View.VISIBLE);
    }

    /**
     * Close path for the close button, the NDate tap and close links; mDisplayProgress is cleared
     * after onClose so page callbacks during teardown are not reported.
     */
    void cancelWithLog() {
        sendCampaignViewLog();
        mOnEventListener.onClose();
        mDisplayProgress = false;
    }

    void close(String campaignCloseAll, String campaignClose, String wv_close) {
        // "yes" is matched case-insensitively; campaign_close_all takes precedence and dismisses
        // all campaigns through onAllDismiss. With no "yes" value nothing is closed.
        if ("yes".equalsIgnoreCase(campaignCloseAll)) {
            sendCampaignViewLog();
            mOnEventListener.onAllDismiss();
        } else if ("yes".equalsIgnoreCase(campaignClose) || "yes".equalsIgnoreCase(wv_close)) {
            cancelWithLog();
        }
    }

    /**
     * Must follow setCampaign, which creates the WebView and stores mUrl; TYPE_NATIVE_UI_FRAME
     * loads nothing here.
     */
    void loadUrl(boolean displayProgress) {
        mDisplayProgress = displayProgress;

        if (mEType == TYPE_WEB_VIEW && mWebView != null) {
            LogUtils.d(TAG, "WEB LoadUrl : %s", mUrl);
            mWebView.loadUrl(mUrl);
        }

        if (mEType == TYPE_IMAGE_VIEW) {
            LogUtils.d(TAG, "Image Load : %s", mCampaign);
            mImgDownLoader.execute(mCampaign);
        }
    }

    /**
     * For image campaigns, waits for a layout pass whose width is positive and differs from the
     * stored width, then stores it and downloads the image again; sizing is then reapplied, which
     * also adds a fresh width listener.
     */
    void redraw(int eType) {
        if (eType == TYPE_IMAGE_VIEW) {
            callLoadEvent(STARTED);
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mRootView.getWidth() > 0 && mRootView.getWidth() != mRootViewWidth) {
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mRootViewWidth = mRootView.getWidth();
                        mImgDownLoader.execute(mCampaign);
                    }
                }
            });
        }
        setCampaignSize();
    }

    /**
     * Order matters: mEType must be set before the UI is built because it chooses the layout, and
     * the UI must exist before alpha and size are applied to mRootView.
     */
    void setCampaign(JSONObject campaign) throws Exception {
        mCampaign = campaign;
        mEType = mCampaign.optInt("eType");
        setCampaignUi();
        setCampaignAlpha();
        setCampaignSize();
    }

    /**
     * Shows the dialog at its campaign alpha; the start time recorded here is used for the
     * displayed duration in the view log.
     */
    void showView() {
        mDisplayStartTime = System.currentTimeMillis();
        mRootView.setAlpha(mAlpha / 100f);
    }

    /**
     * Rates outside 0 to 100 fall back to 50, which centres the content.
     */
    private double getMarginRateValue(double value) {
        return value >= 0 && value <= 100 ? value : 50;
    }

    /**
     * Keeps a pair only if both are non-negative and their sum is below 100, so opposite paddings
     * never take the whole screen; otherwise both are 0.
     */
    private int[] getPaddingValue(int top, int bottom) {
        int[] padding = {0, 0};
        if (top >= 0 && bottom >= 0 && ((100 - top - bottom) > 0)) {
            padding[0] = top;
            padding[1] = bottom;
        }
        return padding;
    }

    /**
     * Turns a percentage into a factor: 80 gives 0.8, while values below 1 or above 100 fall back
     * to 100 and give 1.0.
     */
    private double getScaleValue(double scale) {
        return (scale >= 1 && scale <= 100 ? scale : 100) / 100;
    }

    View getRootView() {
        return mRootView;
    }

    void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Callbacks from this view to its host; listeners are called without null checks in
     * cancelWithLog, close and image clicks, so one must be set before the user can interact.
     */
    interface OnEventListener {
        void onClose();

        void onAllDismiss();

        void onLoadEvent(int event);

        void onImageViewClickEvent(int type, String targetValue);
    }
}
