/*
 * Unlike androidx's ActivityResult, this one is not Parcelable.
 */
package androidx.activity.result;

import android.content.Intent;

/**
 * Stand-in for androidx.activity's ActivityResult (AAR not served): the result code and data a
 * started activity returned.
 */
public final class ActivityResult {
    private final int mResultCode;
    private final Intent mData;

    public ActivityResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }
}
