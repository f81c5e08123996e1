/*
 * Process-wide registry that maps callback ids to NcCallback instances and invokes them with
 * results. Looking up a non-permanent id removes its entry, so such a callback fires at most once
 * per registration; permanent ids stay registered until unregisterCallback or a new registration
 * replaces them. executeCallback combines the lookup with the call.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.Map;

public final class CallbackHelper {
	/**
	 * Keyed by the id's ordinal, so each id holds one callback and registering again replaces the
	 * earlier one.
	 */
	private Map<Integer, NcCallback> mCallbacks;
	private static final String TAG = "CallbackHelper";
	private static CallbackHelper mInstance = null;

	public enum CallbackId {
		Login(true),
		Billing(true),
		Payment(true),
		WebLogout(true),
		PushRegisterDeviceToken,
		PushUnRegisterDeviceToken,
		PushUpdateDeviceTokenOptions,
		PushGetDeviceTokenInfo,
		RedeemedItem(true),
		ShowAgreement,
		ShowPushAgreement,
		OneStorePayment(true),
		OpenWebView,
		NfcReaderForConsumption(true);

		CallbackId() {
			this(false);
		}

		/**
		 * isPermanent decides whether getCallback keeps the entry or removes it on lookup.
		 */
		CallbackId(boolean isPermanent) {
			this.isPermanent = isPermanent;
		}

		private boolean isPermanent;
	}

	private CallbackHelper() {
		mCallbacks = new HashMap<Integer, NcCallback>();
	}

	public static CallbackHelper get() {
		if (mInstance == null) {
			synchronized (CallbackHelper.class) {
				if (mInstance == null) {
					mInstance = new CallbackHelper();
				}
			}
		}

		return mInstance;
	}

	/**
	 * callback 등록
	 *
	 * @param id
	 * @param callback
	 */
	public void registerCallback(CallbackId id, NcCallback callback) {
		// A null callback is ignored and leaves any existing entry in place.
		if (callback != null) {
			mCallbacks.put(id.ordinal(), callback);
		}
	}

	public NcCallback getCallback(CallbackId id) {
		NcCallback callback = null;
		if (mCallbacks != null) {
			// Non-permanent entries are taken out here, so a second lookup without re-registering
			// returns null.
			if (!id.isPermanent) {
				callback = mCallbacks.remove(id.ordinal());
			} else {
				callback = mCallbacks.get(id.ordinal());
			}
		}
		return callback;
	}

	/**
	 * callback 등록해제
	 *
	 * @param id callback Id
	 */
	public void unregisterCallback(CallbackId id) {
		mCallbacks.remove(id.ordinal());
	}

	/**
	 * result 값과 함께 id에 해당하는 callback 호출
	 *
	 * @param id
	 * @param result
	 */
	public void executeCallback(CallbackId id, NcResult result) {
		NcCallback callback = getCallback(id);
		if (callback != null) {
			// A null result is replaced with a success result, so callers may pass null to report
			// success.
			callback.onCompleted(result == null ? NcResultBuilder.buildSuccess() : result);
		}
	}
}
