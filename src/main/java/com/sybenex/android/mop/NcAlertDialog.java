/*
 * Shows an alert whose content is inflated by layout name from the SDK's application context, with
 * title, message, close, cancel and confirm views found by id name in setupUi. A cancel or confirm
 * click first calls the matching optional listener with BUTTON_NEGATIVE or BUTTON_POSITIVE, then
 * dismisses. The close button cancels instead. The null-checked setters do nothing until setupUi
 * has filled the view fields. setPositiveButton has no such check, so it must run after setupUi.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybenex.android.mop.utils.ResourceUtils;

public class NcAlertDialog extends BaseNcDialog implements View.OnClickListener {

    private static final String TAG = NcAlertDialog.class.getSimpleName();
    private TextView mTvTitle;
    private TextView mTvMessage;
    private ImageButton mBtnClose;
    private Button mNegativeButton;
    private Button mPositiveButton;

    private DialogInterface.OnClickListener mNegativeButtonClickListener;
    private DialogInterface.OnClickListener mPositiveButtonClickListener;

    public NcAlertDialog(Context context) {
        super(context);
    }

    public NcAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public NcAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Views are matched by identity against the stored fields. A click on any other view does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == mNegativeButton) {
            if (this.mNegativeButtonClickListener != null) {
                this.mNegativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            // Dismissal follows the listener call, so the listener runs while the dialog is still
            // showing; it happens whether or not a listener was set.
            dismiss();
        } else if (view == mPositiveButton) {
            if (this.mPositiveButtonClickListener != null) {
                this.mPositiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        } else if (view == mBtnClose) {
            // cancel rather than dismiss, so a cancel listener given to the constructor runs and
            // neither button listener is called.
            cancel();
        }
    }

    public void setMessage(String message) {
        if (mTvMessage != null) {
            mTvMessage.setText(message);
        }

    }

    public void setMessage(Spanned message) {
        if (mTvMessage != null) {
            // The Spanned overload keeps the message's styling spans.
            mTvMessage.setText(message);
        }
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (mNegativeButton != null) {
            // Setting the negative button also makes it visible. The listener is stored even when
            // the view is not yet available.
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(text);
        }
        this.mNegativeButtonClickListener = listener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // No null check here; mPositiveButton is null until setupUi has run.
        mPositiveButton.setText(text);
        this.mPositiveButtonClickListener = listener;
    }

    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }

    }

    @Override
    protected void setupUi() {
        // Layout and ids are resolved by string name via ResourceUtils against the SDK application
        // context rather than the dialog's own context.
        @SuppressWarnings("deprecation")
        View view = ResourceUtils.getLayoutInflater(NcPlatformSdk.getApplicationContext(), "ncmop_view_alert_dialog", null);

        mTvTitle = view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "dialog_title"));
        mTvMessage = view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "dialog_message"));
        mBtnClose = view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_close"));
        mNegativeButton = view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_cancel"));
        mPositiveButton = view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_confirm"));
        // All three buttons route to this class's onClick, which tells them apart by reference.
        mBtnClose.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
        setContentView(view);
    }

    static NcAlertDialog build(Context context) {
        return new NcAlertDialog(context);
    }

    /**
     * Returns null before setupUi has run.
     */
    public Button getNegativeButton() {
        return mNegativeButton;
    }

    public Button getPositiveButton() {
        return mPositiveButton;
    }

}
