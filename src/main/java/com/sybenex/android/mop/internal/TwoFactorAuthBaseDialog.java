/*
 * Shared base for the two-factor device-registration dialogs. Subclasses build their own screens
 * and report user actions through an OnEventHandler, while this class turns a result or error code
 * into a pop-up message. handleError(int, String), handleError(NcResult) and handleResult(int) all
 * end in showResultDialog, after the progress indicator is hidden. showResultDialog picks a
 * localized string for the code and shows a non-cancelable alert whose buttons also depend on the
 * code. mMetaData and mOnEventHandler are read only when those alert buttons are tapped, so they
 * must be set before then.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TwoFactorAuthBaseDialog extends BaseNcDialog {

    /**
     * Result codes passed to handleResult or handleError choose both the text and the buttons of
     * the pop-up, and 0 is the only success code. A code without its own case, such as
     * RESULT_TYPE_ERROR_JSON_EXCEPTION (98), falls to the default branch and shows the generic
     * message filled with the supplied text.
     */
    public static final int RESULT_TYPE_SUCCESS_REGISTER_COMPLETED = 0;
    public static final int RESULT_TYPE_ERROR_WRONG_PHONE_NUMBER = 1;
    public static final int RESULT_TYPE_ERROR_VERIFY_MISMATCH = 2;
    public static final int RESULT_TYPE_ERROR_TIMEOUT = 3;
    public static final int RESULT_TYPE_ERROR_SEND_COUNT_OVER = 4;
    public static final int RESULT_TYPE_ERROR_VERIFY_COUNT_OVER = 5;
    public static final int RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED = 6;
    public static final int RESULT_TYPE_ERROR_EXCEEDING_ACCOUNTS_CAN_REGISTERED_PHONE_NUMBER = 7;
    public static final int RESULT_TYPE_ERROR_NAME_NOT_AVAILABLE = 80;
    public static final int RESULT_TYPE_ERROR_JSON_EXCEPTION = 98;
    public static final int RESULT_TYPE_ERROR_UNDEFINED = 99;

    /**
     * Event codes delivered to OnEventHandler.onHandle. Within this class only codes 3 and 4 are
     * raised, both from the result pop-up's buttons.
     */
    public static final int EVENT_TYPE_DEVICE_REGISTER_BUTTON_CLICKED = 1;
    public static final int EVENT_TYPE_PROCEED_REGISTER_DEVICE = 2;
    public static final int EVENT_TYPE_CANCELED_ON_DEVICE_EXCEED = 3;
    public static final int EVENT_TYPE_DEVICE_REGISTER_COMPLETED = 4;
    public static final int EVENT_TYPE_JOIN = 5;
    public static final int EVENT_TYPE_CONFIRM_CLICKED = 6;
    public static final int EVENT_TYPE_RESEND_VERIFICATION_NUMBER = 7;
    public static final int EVENT_TYPE_INIT_VERIFICATION_NUMBER = 8;
    public static final int EVENT_TYPE_AGREE = 9;

    /**
     * Handed to NcPlatformSdk.openWebView when the device-management page is opened. Subclass
     * constructors assign it, and it stays null otherwise.
     */
    protected MetaData mMetaData = null;
    /**
     * Four-digit year, two-digit month and two-digit day joined by hyphens, used for the date line
     * of the success message.
     */
    private static final String DISPLAY_DATE_FORMAT_PATTERN = "yyyy-MM-dd";

    /**
     * Each call site in these dialogs checks it for null first, so leaving it unset silently drops
     * every event.
     */
    protected OnEventHandler mOnEventHandler = null;

    /**
     * Protected, so instances come only from subclasses, which expose static build factories.
     */
    protected TwoFactorAuthBaseDialog(Context context, int theme) {
        super(context,theme);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Left empty here. Each subclass overrides it to inflate and wire its own layout.
     */
    @Override
    protected void setupUi() {

    }

    /**
     * Hides the progress indicator before showing the pop-up so the indicator is not left over it.
     * Despite the name, this also serves the success code 0. errorMessage is read only by the
     * generic-message branches.
     */
    public void handleError(int errorType, final String errorMessage) {

        dismissProgress();
        showResultDialog(errorType, errorMessage);

    }

    /**
     * Maps any failed NcResult to RESULT_TYPE_ERROR_UNDEFINED. The pop-up then shows the generic
     * message formatted with getDisplayError() and a single confirm button.
     */
    public void handleError(NcResult errorNcResult) {

        handleError(RESULT_TYPE_ERROR_UNDEFINED, errorNcResult.getDisplayError());
    }

    /**
     * Passes a null message because each specific code reads its text from resources. An unlisted
     * code would format the generic message with null.
     */
    public void handleResult(int resultType) {

        handleError(resultType, null);
    }

    private void showResultDialog(int errorType, final String errorMessage) {

        String messageText = null;

        switch (errorType) {

            case RESULT_TYPE_SUCCESS_REGISTER_COMPLETED:

                // A new formatter is built on every call, in the device's default locale. format
                // receives the boxed Long millis, which DateFormat accepts as a Number.
                SimpleDateFormat sdf = new SimpleDateFormat(DISPLAY_DATE_FORMAT_PATTERN, Locale.getDefault());
                String registerDate = sdf.format(System.currentTimeMillis());

                String success_register_complete = ResourceUtils.getString(mContext, "ncmop_register_device_complete_text");
                String device_register_date = ResourceUtils.getString(mContext, "ncmop_register_device_date", registerDate);
                // The success text has two lines: the completion message, then the date line with
                // today's date inserted as its format argument.
                messageText = success_register_complete + "\n" + device_register_date;
                break;

            case RESULT_TYPE_ERROR_WRONG_PHONE_NUMBER:

                messageText = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_4");
                break;

            case RESULT_TYPE_ERROR_VERIFY_MISMATCH:

                messageText = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_0");
                break;

            case RESULT_TYPE_ERROR_TIMEOUT:

                messageText = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_1");
                break;

            case RESULT_TYPE_ERROR_SEND_COUNT_OVER:

                messageText = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_2");
                break;

            case RESULT_TYPE_ERROR_VERIFY_COUNT_OVER:

                messageText = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_3");
                break;

            case RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED:

                messageText = ResourceUtils.getString(mContext, "ncmop_register_device_limit_text");
                break;

            case RESULT_TYPE_ERROR_EXCEEDING_ACCOUNTS_CAN_REGISTERED_PHONE_NUMBER:

                messageText = ResourceUtils.getString(mContext, "ncmop_backup_auth_error_5");
                break;

            case RESULT_TYPE_ERROR_NAME_NOT_AVAILABLE:

                messageText = ResourceUtils.getString(mContext, "ncmop_two_factor_auth_device_name_error_message");
                break;

            // This case and the default produce the same generic string, with errorMessage as the
            // format argument.
            case RESULT_TYPE_ERROR_UNDEFINED:

                messageText = ResourceUtils.getString(
                        mContext, "ncmop_common_error_message", errorMessage);
                break;

            default:
                messageText = ResourceUtils.getString(
                        mContext, "ncmop_common_error_message", errorMessage);
                break;
        }

        // Copied into a final local so the anonymous dialog below can capture it.
        final String resultTextMessage = messageText;

        /** local errorMessageDialog */
        Dialog localErrorDialog = new BaseNcDialog(mContext) {
            @Override
            protected void setupUi() {

                View localView = LayoutInflater.from(mContext).inflate(
                        ResourceUtils.getLayoutResId(mContext, "ncmop_base_alert_dialog"), null);
                NcLinearLayout baseBackgroundLinearLayout = localView.findViewById(
                        ResourceUtils.getIdResId(mContext, "ncmop_base_background"));
                baseBackgroundLinearLayout.applyLinearLayoutType(
                        NcLinearLayout.LinearLayoutType.POPUP);
                baseBackgroundLinearLayout.setVisibility(View.VISIBLE);

                /** MessageView */
                NcTextView msgView = localView.findViewById(
                        ResourceUtils.getIdResId(mContext, "ncmop_base_tv_content"));
                msgView.applyTextType(NcTextView.TextType.TITLE);
                msgView.setText(resultTextMessage);
                msgView.setVisibility(View.VISIBLE);

                NcButton confirmButton = localView.findViewById(
                        ResourceUtils.getIdResId(mContext, "ncmop_base_btn_confirm"));

                switch (errorType) {

                    // Two buttons side by side. The left one is styled as cancel but labeled
                    // confirm; it raises event 3 and closes the alert. The right one opens device
                    // management.
                    case RESULT_TYPE_ERROR_DEVICE_LIMIT_EXCEED:

                        NcButton cancelButton = localView.findViewById(
                                ResourceUtils.getIdResId(mContext, "ncmop_base_btn_cancel"));
                        cancelButton.applyButtonType(
                                NcButton.ButtonType.CANCEL, NcButton.RadiusType.BOTTOM_LEFT);
                        cancelButton.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnEventHandler != null) {
                                    mOnEventHandler.onHandle(EVENT_TYPE_CANCELED_ON_DEVICE_EXCEED, null);
                                }
                                dismiss();
                            }
                        });

                        confirmButton.applyButtonType(
                                NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM_RIGHT);
                        confirmButton.setText(
                                ResourceUtils.getString(mContext, "ncmop_register_device_manage"));
                        // Leaves the alert open while the web page runs. mContext is cast to
                        // Activity, so this dialog must be built with an Activity context or the
                        // tap throws ClassCastException.
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                /** 2FA 외부 단말 관리 페이지 호출 */
                                NcPlatformSdk.openWebView((Activity)mContext, NcEnvironment.get().getDeviceManagementUrl(), true, false, new NcCallback() {
                                    @Override
                                    public void onCompleted(NcResult result) {
                                        // Only failures are acted on, and a successful result is
                                        // ignored. A failure goes through the owning dialog's
                                        // handleError, which stacks another pop-up over this one.
                                        if(result.hasError() == true) {
                                            TwoFactorAuthBaseDialog.this.handleError(result);
                                        }
                                    }
                                }, TwoFactorAuthBaseDialog.this.mMetaData);
                            }
                        });

                        // Auto-sizes the label between 12 and 15 sp in 1 sp steps.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(confirmButton, 12, 15, 1, TypedValue.COMPLEX_UNIT_SP);
                        break;

                    // Closes the alert, then the owning dialog, and only then raises event 4. The
                    // handler therefore runs after both dialogs are gone.
                    case RESULT_TYPE_SUCCESS_REGISTER_COMPLETED:

                        confirmButton.applyButtonType(
                                NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
                        confirmButton.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dismiss();
                                TwoFactorAuthBaseDialog.this.dismiss();
                                if (mOnEventHandler != null) {
                                    mOnEventHandler.onHandle(EVENT_TYPE_DEVICE_REGISTER_COMPLETED, null);
                                }
                            }
                        });
                        break;

                    // Closes only the alert, leaving the owning screen open so the user can try
                    // again.
                    default:

                        confirmButton.applyButtonType(
                                NcButton.ButtonType.CONFIRM, NcButton.RadiusType.BOTTOM);
                        confirmButton.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dismiss();
                            }
                        });
                        break;
                }

                confirmButton.setVisibility(View.VISIBLE);
                setContentView(localView);
            }
        };

        // Back presses and outside taps cannot close the alert; only its buttons can.
        localErrorDialog.setCancelable(false);
        localErrorDialog.show();
    }

    /**
     * Callback for user actions. eventParams is null for every event in this class; the
     * device-name dialog passes the backup token id and the chosen name.
     */
    public interface OnEventHandler {

        void onHandle(int eventType, String[] eventParams);
    }

    /**
     * Replaces any earlier handler. The handler must be set before a button tap for that tap's
     * event to be delivered.
     */
    public void setOnEventHandler(OnEventHandler handler) {
        mOnEventHandler = handler;
    }

}
