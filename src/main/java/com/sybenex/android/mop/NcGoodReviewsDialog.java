/*
 * Shows a full-screen dialog that collects a star rating, a feedback type picked from a
 * resource-backed list and free text, and hands submit and cancel to listeners supplied by the
 * caller. setupUi inflates the layout by resource name, styles each view and routes the type box
 * and both buttons to onClick. The getters read the current values back, for example from inside
 * the submit listener. Feedback types come from two parallel resource arrays, names and codes,
 * matched by index. A global layout listener resizes the content whenever the decor view switches
 * between portrait and landscape shape.
 */
package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcEditText;
import com.sybenex.android.mop.internal.view.NcIconImageView;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.internal.view.RatingView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class NcGoodReviewsDialog extends BaseNcDialog implements View.OnClickListener {
    private static final String TAG = NcGoodReviewsDialog.class.getSimpleName();
    private NcLinearLayout mGoodReviewParent;
    private NcTextView mGoodReviewTitle;
    private NcLinearLayout mRatingViewBox;
    private RatingView mRatingView;
    private NcTextView mReviewStatusText;
    private RelativeLayout mFeedbackTypeBox;
    private NcTextView mFeedbackTypeText;
    private NcLinearLayout mfeedBackContentBox;
    private NcEditText mfeedBackContentText;
    private NcButton mDoneBtn;
    private NcButton mCloseBtn;
    /**
     * Parallel to mFeedbackTypeCodes: the name at index i maps to the code at index i. Both are
     * filled in setupUi, so the feedback getters must not run before it.
     */
    private String[] mFeedbackTypeNames;
    private int[] mFeedbackTypeCodes;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private View.OnClickListener mOnSubmitListener;
    /**
     * Starts false. A first layout pass in portrait therefore applies the portrait sizing, while a
     * first pass in landscape changes nothing and keeps the layout's own sizes.
     */
    private boolean mPortrait;

    public NcGoodReviewsDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public String getFeedbackContent() {
        return mfeedBackContentText.getText().toString();
    }

    public int getFeedbackScore() {
        return mRatingView.getRatingPoint();
    }

    public int getFeedbackType() {
        // The type is recovered from the text on screen rather than from a stored index, so a name
        // that matches no entry yields 0.
        return feedTypeNameToFeedTypeCode(mFeedbackTypeText.getText().toString());
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // The listener is kept here instead of being passed to super, so that cancel() can call it
        // in place of the default cancel.
        mOnCancelListener = listener;
    }

    public void setOnSubmitListener(View.OnClickListener listener) {
        mOnSubmitListener = listener;
    }

    @Override
    public void cancel() {
        // With no listener, the default cancel runs and its exceptions are only logged. With a
        // listener, the dialog is not closed here, so it stays open unless the listener dismisses
        // it.
        if (mOnCancelListener == null) {
            try {
                super.cancel();
            } catch (Exception e) {
                LogUtils.w(TAG, "Exception : ", e);
            }
        } else {
            mOnCancelListener.onCancel(this);
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing are logged instead of thrown to the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing view ids, because this one listener serves the type
        // box and both buttons.
        if (v.getId() == mFeedbackTypeBox.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The picker is titled with the review status text. Choosing item "which" writes that
            // name into mFeedbackTypeText, where getFeedbackType later reads it.
            builder.setTitle(mReviewStatusText.getText());
            builder.setItems(mFeedbackTypeNames,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFeedbackTypeText.setText(mFeedbackTypeNames[which]);
                        }
                    });
            builder.show();
        } else if (v.getId() == mDoneBtn.getId()) {
            // Done only forwards the click; it does not dismiss the dialog itself.
            if (mOnSubmitListener != null) {
                mOnSubmitListener.onClick(v);
            }
        } else if (v.getId() == mCloseBtn.getId()) {
            cancel();
        }
    }

    @Override
    protected void setupUi() {

        // Both arrays are looked up by resource name and must have the same length and order. If
        // the codes array is shorter, the lookup throws; if the order differs, a name maps to the
        // wrong code.
        mFeedbackTypeCodes = ResourceUtils.getResource(mContext).getIntArray(ResourceUtils.getArrayResId(mContext, "ncmop_good_reviews_feedback_type_code"));
        mFeedbackTypeNames = ResourceUtils.getResource(mContext).getStringArray(ResourceUtils.getArrayResId(mContext, "ncmop_good_reviews_feedback_type_name"));

        View rootView = ResourceUtils.getLayoutInflater(mContext, "ncmop_view_good_reviews", null);

        mGoodReviewParent = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_good_review_parent"));
        mGoodReviewParent.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        mGoodReviewTitle = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_good_review_title"));
        mGoodReviewTitle.applyTextType(NcTextView.TextType.TITLE);

        mRatingViewBox = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_box_rating_view"));
        mRatingViewBox.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);

        mRatingView = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_rating_view"));
        mRatingView.setRatingBitmap(NcStyle.get().getThemeType().getTypeValue());

        mReviewStatusText = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_review_status"));
        mReviewStatusText.applyTextType(NcTextView.TextType.CONTENT);

        mFeedbackTypeBox = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_box_feedback_type"));
        mFeedbackTypeBox.setOnClickListener(this);

        mFeedbackTypeText = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_feedback_type"));
        mFeedbackTypeText.applyTextType(NcTextView.TextType.TITLE);

        NcLinearLayout feedbackTypeBackground = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_box_feedback_type_background"));
        feedbackTypeBackground.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);

        NcIconImageView feedbackTypeDownIcon = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_ic_feedback_dropdown"));
        feedbackTypeDownIcon.setIconDesign(NcIconImageView.IconType.DROP_DOWN);

        mfeedBackContentText = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_feedback_content"));
        mfeedBackContentText.applyEditTextType(NcEditText.EditTextType.TRANSPARENT);

        mfeedBackContentBox = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_box_feedback_content"));
        mfeedBackContentBox.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.BOX);

        // The first name is the default selection, so an empty names array throws here.
        mFeedbackTypeText.setText(mFeedbackTypeNames[0]);

        mDoneBtn = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_done"));
        mDoneBtn.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);
        mDoneBtn.setOnClickListener(this);
        mDoneBtn.setClickable(true);

        mCloseBtn = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_close"));
        mCloseBtn.applyButtonType(NcButton.ButtonType.CANCEL, NcButton.RadiusType.FULL);
        mCloseBtn.setOnClickListener(this);
        mCloseBtn.setClickable(true);

        NestedScrollView nestedScrollView = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_good_review_nested_scroll"));
        NcStyle.Utils.applyScrollBarStyle(mContext, nestedScrollView);

        LinearLayout goodReviewLayout = rootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_good_review_layout"));
        // This runs on every layout pass, but resizes only when the current orientation differs
        // from mPortrait.
        goodReviewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isPortrait() != mPortrait) {
                            // Portrait gives a minimum text height of 200dp and a full-width
                            // scroll view. Landscape gives 100dp and a scroll view 440dp wide.
                            mfeedBackContentText.setMinHeight(isPortrait() ? Utils.dpToPx(mContext, 200.0F) : Utils.dpToPx(mContext, 100.0F));
                            nestedScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                                    isPortrait() ? ViewGroup.LayoutParams.MATCH_PARENT : Utils.dpToPx(mContext, 440.0F),
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            // Flipping is equivalent to storing isPortrait(), because this branch
                            // runs only when the two differ.
                            mPortrait = !mPortrait;
                        }
                    }
                });

        setContentView(rootView);
    }

    private int feedTypeNameToFeedTypeCode(String feedTypeName) {
        int feedTypeCode = 0;
        // Linear scan in which the first matching name wins when names repeat. If nothing matches,
        // the code stays 0.
        for (int i = 0; i < mFeedbackTypeNames.length; i++) {
            if (TextUtils.equals(feedTypeName, mFeedbackTypeNames[i])) {
                feedTypeCode = mFeedbackTypeCodes[i];
                break;
            }
        }

        return feedTypeCode;
    }

    private Boolean isPortrait() {
        if (getWindow() != null) {
            // Compares the decor view's own size. Before the first layout both sides are 0, so
            // this returns false (landscape). The configuration is used only when there is no
            // window.
            return getWindow().getDecorView().getHeight() > getWindow().getDecorView().getWidth();
        } else {
            return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

}
