/*
 * Builds a confirm-and-cancel dialog from up to three URLs and reports the user's choice once
 * through the NcCallback. The singleton holds no state, so every call makes a fresh dialog.
 * Confirming returns agreed with the caller's display type. The cancel button, a back press and
 * any other cancel all go through the one cancel listener. URLs become tappable links once the
 * dialog is shown.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.Map;

/**
 * 약관 동의 창: 약관, 개인정보, 추가 약관 주소(params 의 terms_url, privacy_url, additional_url)를 링크로
 * 보여 주고, 확인하면 동의 {agreed: true, display_type}, 취소하거나 닫으면 USER_CANCELED 를 전달한다.
 */
class AgreementManager {
    /**
     * The order of this array fixes the order of the URLs in the message. Missing or empty entries
     * are skipped.
     */
    private static final String[] URL_KEYS = {"terms_url", "privacy_url", "additional_url"};

    private static AgreementManager mInstance = null;

    private AgreementManager() {
    }

    static AgreementManager get() {
        if (mInstance == null) {
            synchronized (AgreementManager.class) {
                if (mInstance == null) {
                    mInstance = new AgreementManager();
                }
            }
        }
        return mInstance;
    }

    void showAgreement(Activity activity, final int displayType, Map<String, String> params,
                       final NcCallback callback, final MetaData metaData) {
        StringBuilder message = new StringBuilder();
        for (String key : URL_KEYS) {
            String url = params == null ? null : params.get(key);
            if (!TextUtils.isEmpty(url)) {
                // Blank lines go only between URLs, so a single URL has no separator and null
                // params give an empty message.
                message.append(message.length() > 0 ? "\n\n" : "").append(url);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ncmop_common_notice"))
                .setMessage(message)
                .setPositiveButton(ResourceUtils.getString(activity, "ncmop_common_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NcJSONObject data = new NcJSONObject();
                        data.put("agreed", true);
                        data.put("display_type", displayType);
                        // The positive button dismisses the dialog without cancelling it, so
                        // onCancel does not also fire.
                        callback.onCompleted(NcResultBuilder.buildSuccess(data));
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, "ncmop_common_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() sends the button through the cancel
                        // listener, so the button and a back press both give USER_CANCELED.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.USER_CANCELED));
                    }
                })
                .show();
        // The message view can be found only after show() has built the layout. A null result is
        // skipped.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            // WEB_URLS marks only web addresses. The movement method makes the links respond to
            // taps.
            Linkify.addLinks(messageView, Linkify.WEB_URLS);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
