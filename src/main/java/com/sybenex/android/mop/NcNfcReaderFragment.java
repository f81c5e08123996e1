/*
 * Runs an NFC reader screen that waits for a tag and reports its text to the coupon-consumption
 * callback. It works only inside NcSingleTopActivity. onCreateView registers this fragment as that
 * activity's new-intent listener and calls initialize, which reads the arguments, builds the
 * views, gets the NFC adapter and arms a timeout. onResume and onPause turn foreground dispatch on
 * and off, so a scanned tag arrives through the activity's onNewIntent and the first record's text
 * is decoded. The result, error, timeout and cancel paths all end in sendResult, which invokes the
 * callback, dismisses the progress spinner and finishes.
 */
package com.sybenex.android.mop;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.view.NcButton;
import com.sybenex.android.mop.internal.view.NcLinearLayout;
import com.sybenex.android.mop.internal.view.NcTextView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.UnsupportedEncodingException;

public class NcNfcReaderFragment extends BaseNcFragment implements NcSingleTopActivity.OnNewIntentEventListener {

    private static final String TAG = NcNfcReaderFragment.class.getSimpleName();

    /**
     * In seconds; multiplied by UNIT_OF_MAX_WAITING_TIME to get milliseconds.
     */
    static final int DEFAULT_MAX_WAITING_TIME = 5;

    static final int ACTION_CONSUME_COUPON = 1;

    static final String EXTRA_MAX_WAITING_TIME = "extra_max_waiting_time";
    static final String EXTRA_ACTION = "extra_action";
    private static final long UNIT_OF_MAX_WAITING_TIME = 1000;

    private NfcAdapter mAdapter;
    /**
     * Main-looper handler used only as the timeout; only message 0 is ever sent, and it reports
     * MAX_WAITING_TIME_EXCEEDED.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            sendResult(false, NcError.Error.COUPON_NFC_READER_MAX_WAITING_TIME_EXCEEDED.getErrorCode());
        }
    };

    @Override
    protected int getLayoutResId() {
        return ResourceUtils.getLayoutResId(getActivity(), "ncmop_fragment_nfc_reader");
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();

        if (mProgressSpinner != null) {
            // Not dim progress spinner.
            mProgressSpinner.setDimBehind(false);
        }

        // When the host is not NcSingleTopActivity, no listener is set, initialize never runs and
        // no timeout is armed.
        if (getActivity() instanceof NcSingleTopActivity) {
            ((NcSingleTopActivity)getActivity()).setOnNewIntentEventListener(this);
            initialize();
        }
    }

    @Override
    protected boolean onBackPressed() {
        sendResult(false, NcError.Error.USER_CANCELED.getErrorCode());
        // Returning true consumes the back press after reporting the cancel.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the pending timeout so it cannot fire after the fragment is gone.
        mHandler.removeMessages(0);
        sendResult(false, NcError.Error.USER_CANCELED.getErrorCode());
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "intent.getData(): " + intent.getData());

        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // An intent without NDEF messages is ignored; the fragment keeps waiting and the timeout
        // still runs.
        if (rawMsgs == null) {
            return;
        }

        // Only the first message and its first record are read.
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        NdefRecord record = msg.getRecords()[0];

        try {
            String tagData = readRecordByCharEnc(record.getPayload());
            LogUtils.d(TAG, "TagData: " + tagData);

            sendResult(true, tagData);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "onNewIntent: Unsupported record exception", e);

            sendResult(false, NcError.Error.COUPON_NFC_READER_UNSUPPORTED_FORMAT.getErrorCode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Android requires foreground dispatch to be disabled before the activity pauses and
        // enabled again in onResume.
        disableNfcForegroundDispatch();
    }

    @Override
    public void onResume() {
        super.onResume();

        enableNfcForegroundDispatch();
    }

    private void initialize() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            finish();
            return;
        }
        int action = bundle.getInt(EXTRA_ACTION);
        // The wait time is read as whole seconds; for example, the default 5 gives 5 * 1000 = 5000
        // ms.
        long maxWaitingTime = bundle.getInt(EXTRA_MAX_WAITING_TIME, DEFAULT_MAX_WAITING_TIME) * UNIT_OF_MAX_WAITING_TIME;

        // Any other action, including 0 when EXTRA_ACTION is absent, builds no views and sets no
        // timeout.
        switch (action) {
            case ACTION_CONSUME_COUPON: {
                setLayoutViews();

                initNfcAdapter();

                // A null adapter means the device has no NFC; a disabled adapter means NFC is
                // switched off.
                if (mAdapter == null || !mAdapter.isEnabled()) {
                    sendResult(false, NcError.Error.COUPON_NFC_READER_NOT_AVAILABLE.getErrorCode());
                    return;
                }

                // Set timeout
                mHandler.sendEmptyMessageDelayed(0, maxWaitingTime);
                break;
            }
        }
    }

    private void setLayoutViews() {
        // Background
        NcLinearLayout background = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_nfc_reader_background"));
        background.applyLinearLayoutType(NcLinearLayout.LinearLayoutType.FULL_SCREEN);

        // Cancel waiting button
        NcButton buttonCancelWaiting = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_nfc_reader_button_cancel_waiting"));
        buttonCancelWaiting.applyButtonType(NcButton.ButtonType.CONFIRM, NcButton.RadiusType.FULL);
        buttonCancelWaiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(false, NcError.Error.USER_CANCELED.getErrorCode());
            }
        });

        // NFC tag title
        NcTextView titleNfcTag = mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_nfc_reader_title_nfc_tag"));
        titleNfcTag.applyTextType(NcTextView.TextType.TITLE);
    }

    private void initNfcAdapter() {
        Context context = NcPlatformSdk.getApplicationContext();
        NfcManager nfcManager = (NfcManager)context.getSystemService(Context.NFC_SERVICE);
        mAdapter = nfcManager.getDefaultAdapter();
    }

    private void enableNfcForegroundDispatch() {
        if (mAdapter == null) {
            return; // no NFC on the device: initialize() has answered COUPON_NFC_READER_NOT_AVAILABLE
        }
        try {
            Intent intent = new Intent(getActivity(), NcSingleTopActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int flags = 0;
            // From Android 12 a mutability flag is mandatory, and the intent must be mutable so
            // the system can add the tag extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, flags);
            // Null filters and tech lists send every discovered tag to this activity.
            mAdapter.enableForegroundDispatch(getActivity(), pendingIntent, null, null);
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "enableNfcForegroundDispatch error", e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "enableNfcForegroundDispatch error-SecurityException: " + e.getMessage());
            // A SecurityException ends the reader as not available, while an IllegalStateException
            // is only logged.
            sendResult(false, NcError.Error.COUPON_NFC_READER_NOT_AVAILABLE.getErrorCode());
        }
    }

    private void disableNfcForegroundDispatch() {
        if (mAdapter == null) {
            return;
        }
        try {
            mAdapter.disableForegroundDispatch(getActivity());
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "disableForegroundDispatch error", e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "disableForegroundDispatch error-SecurityException: " + e.getMessage());
        }
    }

    /**
     * Decodes an NFC Forum Text record payload: bit 7 of the status byte selects UTF-16 over
     * UTF-8, bits 0-5 give the language code length, and the text follows. Example: a 7-byte
     * payload with status 0x02 is UTF-8 and skips 1 + 2 bytes, leaving 4 bytes of text.
     */
    private String readRecordByCharEnc(byte[] recordBytes) throws UnsupportedEncodingException {
        String textEncoding = ((recordBytes[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = recordBytes[0] & 0077;

        return new String(recordBytes, languageCodeLength + 1, recordBytes.length - languageCodeLength - 1, textEncoding);
    }

    private void sendResult(boolean succeeded, Object result) {
        // Every exit path calls this method, so the callback, the spinner dismissal and finish()
        // happen together.
        InternalCallbackHelper.executeCallback(InternalCallbackHelper.CallbackId.COUPON_SHOW_NFC_READER_FOR_CONSUMPTION, succeeded, result);

        dismissProgress();

        finish();
    }
}
