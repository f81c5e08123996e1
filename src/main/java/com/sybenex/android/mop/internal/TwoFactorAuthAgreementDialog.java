/*
 * Shows a privacy-agreement dialog for two-factor authentication, with one required checkbox, an
 * inline detail link and agree/disagree buttons. The layout is inflated in setupUi, and the
 * constructor then wires views in setInstance and builds the styled agreement text. Checking the
 * box, directly or by tapping the text, enables the agree button. Agreeing shows progress and
 * passes EVENT_TYPE_AGREE to the event handler; disagreeing cancels the dialog. The detail link
 * opens a privacy-terms page in a web view, choosing the page's language suffix from the account
 * country.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcStyle;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.internal.view.LimitedScrollView;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcCheckBox;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class TwoFactorAuthAgreementDialog extends TwoFactorAuthBaseDialog
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = TwoFactorAuthAgreementDialog.class.getSimpleName();
    private static final String COUNTRY_CODE_SOUTH_KOREA = "kr";
    private static final String COUNTRY_CODE_ENGLISH = "en";
    private static final String COUNTRY_CODE_RUSSIA = "ru";

    private View mView;

    private NcTextView mAgreementTxt;
    private NcCheckBox mAgreementCheck;
    private NcButton mAgreeButton;
    private NcButton mDisagreeButton;

    //< 국가코드에 따라 언어별 약관페이지를 제공하기 위해 사용한다.
    private final String mAccountCountry;


    /**
     * Private, so instances come only from build().
     */
    private TwoFactorAuthAgreementDialog(
            final Activity activity,
            final String accountCountry,
            MetaData metaData) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.mMetaData = metaData;
        this.mAccountCountry = accountCountry;

        // setInstance reads mView, so setupUi must already have inflated the layout;
        // setAgreementTexts then needs the views that setInstance looks up.
        setInstance();
        setAgreementTexts();
    }

    private void clickCheckBox() {
        boolean isChecked = mAgreementCheck.isChecked();
        // The agree button's enabled state always follows the checkbox, whether the box was tapped
        // directly or toggled through the agreement text.
        mAgreeButton.setEnabled(isChecked);
    }

    /**
     * Builds the "[required] " prefix drawn in the style's point color.
     */
    private SpannableString makeRequiredSpan() {
        String requiredStr = String.format(
                "[%s] ",
                ResourceUtils.getString(mContext, "ncmop_agreement_ui_required"));
        int textColor = NcStyle.get().getTextPointColor();
        CharacterStyle pointColorSpan = new ForegroundColorSpan(textColor);

        //make space
        SpannableString spaceSpannable = new SpannableString(requiredStr);
        int spaceWidth = Utils.dpToPx(mContext, 5);//space
        Bitmap spacerBitmap = Bitmap.createBitmap(spaceWidth, 1, Bitmap.Config.ARGB_8888);
        // The trailing space is drawn as a blank 5dp-wide, 1px-tall image, so the gap after the
        // bracket has a fixed width instead of the font's space width.
        spaceSpannable.setSpan(
                new ImageSpan(mContext, spacerBitmap),
                requiredStr.length() - 1,
                requiredStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spaceSpannable.setSpan(
                pointColorSpan,
                0,
                requiredStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spaceSpannable;
    }

    /**
     * Picks the privacy-terms URL from the account country and opens it in a web view on the
     * owning activity.
     */
    private void onLinkClick() {
        String linkUrl = NcEnvironment.get().getPrivacyTermsUrl();

        LogUtils.d(TAG, "country - " + mAccountCountry);
        // Traced cases: "KR" keeps the base URL, "ru" adds "_ru", and "en", "jp" or null add
        // "_en", since equalsIgnoreCase(null) returns false. The extra English test in the inner
        // condition does not change which branch runs.
        if (!COUNTRY_CODE_SOUTH_KOREA.equalsIgnoreCase(mAccountCountry)) {
            if(!COUNTRY_CODE_ENGLISH.equalsIgnoreCase(mAccountCountry)&&COUNTRY_CODE_RUSSIA.equalsIgnoreCase(mAccountCountry)) {
                linkUrl += "_ru";
            }else {
                linkUrl += "_en";
            }

        }

        NcPlatformSdk.openWebView(
                (Activity) mContext,
                linkUrl,
                false,
                false,
                new NcCallback() {

                    @Override
                    public void onCompleted(NcResult result) {
                        // Only failures are acted on; closing the web view normally leaves the
                        // dialog as it is.
                        if (result.hasError()) {
                            handleError(result);
                        }
                    }
                },
                mMetaData);
    }

    private void setAgreementTexts() {

        // 1. 개인정보 수집·이용 안내 글자 설정한다.
        String msg = ResourceUtils.getString(mContext, "ncmop_agreement_ui_privacy");
        SpannableString requiredLabel = makeRequiredSpan();
        // The concatenation keeps the prefix's spans, so the color and the spacer image survive in
        // the combined text.
        SpannableString viewMessage = new SpannableString(TextUtils.concat(requiredLabel, msg));
        // The whole message is one clickable span, so a tap anywhere on it toggles the checkbox,
        // which in turn updates the agree button through onCheckedChanged.
        viewMessage.setSpan(
                new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        mAgreementCheck.setChecked(!mAgreementCheck.isChecked());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Turns off the underline a ClickableSpan draws by default; the message
                        // should not look like a link.
                        ds.setUnderlineText(false);
                    }
                },
                0,
                viewMessage.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text must be set before setLinkedSpanText, whose pre-draw listener counts the lines
        // of this plain message before adding the link.
        mAgreementTxt.setText(viewMessage);

        // 2. '상세' Link 를 설정한다.
        setLinkedSpanText(viewMessage);

        //5. 글자 선택시 배경 색 삭제
        mAgreementTxt.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                Selection.removeSelection(buffer);
                widget.setHighlightColor(Color.TRANSPARENT);

                return super.onTouchEvent(widget, buffer, event);
            }
        });
    }

    /**
     * Finds the dialog's views by resource name, sets titles and labels, and attaches this dialog
     * as the listener for the checkbox and both buttons.
     */
    private void setInstance() {

        final NcTextView txtTitle =
                (NcTextView)
                        mView.findViewById(ResourceUtils.getIdResId(mContext, "txt_title"));
        final NcTextView txtSubTitle =
                (NcTextView)
                        mView.findViewById(
                                ResourceUtils.getIdResId(mContext, "txt_sub_title"));
        txtTitle.applyTextType(NcTextView.TextType.TITLE);
        txtSubTitle.applyTextType(NcTextView.TextType.TITLE);

        // 1. 타이틀을 설정한다.
        txtTitle.setText(ResourceUtils.getString(mContext, "ncmop_privacy_ui_title"));
        txtSubTitle.setText(ResourceUtils.getString(mContext, "ncmop_privacy_ui_sub_title"));

        // 2. 동의 내용을 설정한다.
        final TableRow row =
                (TableRow)
                        mView.findViewById(ResourceUtils.getIdResId(mContext, "row_agreement_0"));
        row.setVisibility(View.VISIBLE);

        mAgreementCheck =
                (NcCheckBox)
                        mView.findViewById(
                                ResourceUtils.getIdResId(mContext, "chk_agreement_0"));
        mAgreementCheck.setClickable(true);
        mAgreementCheck.setOnCheckedChangeListener(this);
        mAgreementCheck.setVisibility(View.VISIBLE);

        mAgreementTxt =
                (NcTextView)
                        mView.findViewById(ResourceUtils.getIdResId(mContext, "txt_agreement_0"));
        mAgreementTxt.applyTextType(NcTextView.TextType.TITLE);
        mAgreementTxt.setVisibility(View.VISIBLE);

        // 3. 버튼을 설정한다.
        mAgreeButton = (NcButton) mView.findViewById(ResourceUtils.getIdResId(mContext, "btn_agree"));
        mAgreeButton.applyButtonType(NcButton.ButtonType.CONFIRM,NcButton.RadiusType.FULL);
        mDisagreeButton =
                (NcButton)
                        mView.findViewById(ResourceUtils.getIdResId(mContext, "btn_disagree"));
        mDisagreeButton.applyButtonType(NcButton.ButtonType.CANCEL,NcButton.RadiusType.FULL);
        mAgreeButton.setText(ResourceUtils.getString(mContext, "ncmop_common_agree"));
        mDisagreeButton.setText(ResourceUtils.getString(mContext, "ncmop_common_disagree"));
        mAgreeButton.setOnClickListener(this);
        mDisagreeButton.setOnClickListener(this);
        mAgreeButton.setEnabled(false); // CheckBox 체크 전까지 사용할 수 없게 한다.

        LimitedScrollView scrollView = (LimitedScrollView) mView.findViewById(ResourceUtils.getIdResId(mContext, "scrollview_two_factor_auth_agreement_content"));
        // The agreement content scrolls once it is taller than 200dp.
        scrollView.setMaxHeight(Utils.dpToPx(mContext, 200));
        NcStyle.Utils.applyScrollBarStyle(mContext, scrollView);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by reference, since this dialog listens to both.
        if (view == mDisagreeButton) {
            cancel();
        } else if (view == mAgreeButton) {
            // event handle
            if (mOnEventHandler != null) {
                showProgress();
                mOnEventHandler.onHandle(EVENT_TYPE_AGREE, null);
            }
        }
    }

    /**
     * Inflates the layout into mView and applies the full-screen and box styles before it becomes
     * the content view.
     */
    @Override
    protected void setupUi() {
        LogUtils.d(TAG, "in setupUi");
        mView =
                ResourceUtils.getLayoutInflater(
                        mContext,
                        "ncmop_view_two_factor_auth_agreement",
                        null);
        NcLinearLayout layout = (NcLinearLayout)mView.findViewById(
                ResourceUtils.getIdResId(
                        mContext, "linearlayout_two_factor_auth_agreement_top_and_content"));
        layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);
        layout = (NcLinearLayout)mView.findViewById(
                ResourceUtils.getIdResId(
                        mContext, "linearlayout_two_factor_auth_agreement_content_table"));
        layout.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);

        setContentView(mView);
    }

    public static TwoFactorAuthAgreementDialog build(
            Activity activity,
            String accountCountry,
            MetaData metaData) {
        return new TwoFactorAuthAgreementDialog(activity, accountCountry,metaData);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        clickCheckBox();
    }

    /**
     * Appends the " detail>" link once the message has been laid out. If the link would add lines,
     * it is moved to start on its own line.
     */
    private void setLinkedSpanText(final CharSequence viewMessage) {
        ViewTreeObserver viewTreeObserver = mAgreementTxt.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed at once, so the link is built a single time and not on every
                        // frame.
                        mAgreementTxt.getViewTreeObserver().removeOnPreDrawListener(this);

                        String msg =
                                ResourceUtils.getString(mContext, "ncmop_agreement_ui_detail");

                        String detailText = String.format(" %s>", msg);
                        final SpannableString detailLink = new SpannableString(detailText);
                        // The text still holds only the message here, so this is the baseline line
                        // count.
                        final int lineCountWithOutLink = mAgreementTxt.getLineCount();

                        //make space
                        int spaceWidth = Utils.dpToPx(mContext, 5);//space
                        Bitmap spacerBitmap =
                                Bitmap.createBitmap(spaceWidth, 1, Bitmap.Config.ARGB_8888);
                        // Character 0 is the leading space, replaced by a 5dp spacer like the one
                        // in the required label.
                        detailLink.setSpan(
                                new ImageSpan(mContext, spacerBitmap),
                                0,
                                1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 5. 밑줄
                        detailLink.setSpan(
                                new UnderlineSpan(), 0, detailLink.length() - 1, 0);

                        // 6. 텍스트 크기 줄임(기존대비 84%)
                        detailLink.setSpan(new RelativeSizeSpan(0.84f), 0, detailLink.length(), 0);

                        // 7. 클릭 이벤트
                        ClickableSpan clickableSpan =
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        onLinkClick();
                                    }
                                };
                        // Only this span on the link opens the terms page. The message's own
                        // toggle span ends where the message ends and does not reach into the
                        // link.
                        detailLink.setSpan(clickableSpan, 0, detailLink.length(), 0);

                        int color = NcStyle.get().getTextContentColor();
                        // 3. Determine the color and apply color
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        detailLink.setSpan(foregroundColorSpan, 0, detailLink.length(), 0);

                        ViewTreeObserver vto = mAgreementTxt.getViewTreeObserver();
                        // Added before the setText below, so the layout caused by appending the
                        // link is the one observed.
                        vto.addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // A line count of 0 means no text layout exists yet; the
                                        // listener stays registered until one does.
                                        if(mAgreementTxt.getLineCount() != 0){
                                            mAgreementTxt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            int lineCountWithLink = mAgreementTxt.getLineCount();
                                            // Example: a message on 2 lines that grows to 3 once
                                            // the link is appended makes the link go to a new
                                            // line. subSequence(1, …) drops the spacer, so the
                                            // link starts flush at the left edge.
                                            if (lineCountWithOutLink < lineCountWithLink) {
                                                mAgreementTxt.setText(TextUtils.concat(viewMessage, "\n", detailLink.subSequence(1, detailLink.length())));
                                            }
                                        }
                                    }
                                });

                        mAgreementTxt.setText(TextUtils.concat(viewMessage, detailLink));
                        // Returning true lets this frame draw; the text set here is redrawn after
                        // the next layout.
                        return true;
                    }
                });
    }
}
