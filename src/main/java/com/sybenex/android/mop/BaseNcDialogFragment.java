/*
 * Base dialog fragment that owns a progress spinner and applies shared window and resource setup
 * across the lifecycle. onAttach stores the context and refreshes language and resources, onCreate
 * sets a translucent untitled style and builds the spinner, onActivityCreated and onResume
 * configure the dialog window, and onDestroy drops the spinner. The showProgress overloads and
 * dismissProgress act only while the spinner exists, which is between onCreate and onDestroy.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public abstract class BaseNcDialogFragment extends DialogFragment {
	private static final String TAG = BaseNcDialogFragment.class.getSimpleName();
	protected Context mContext;
	protected ProgressSpinnerDialog mProgressSpinner;
	protected boolean isFinished = false;

	/**
	 * Dismisses only when the owning activity is present and not finishing, so a spinner tied to a
	 * closing activity is left alone.
	 */
	protected void dismissProgress() {
		if (mProgressSpinner != null) {
			Activity owner = getActivity();
			if (owner != null && !owner.isFinishing()) {
				mProgressSpinner.dismiss();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Utils.setNotchScreen(getDialog().getWindow());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		mContext = context;

		// Re-applies the current language code through the setter before resources are loaded for
		// this context.
		NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
		ResourceUtils.setResource(mContext);
	}

	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		// Built with the activity available at onCreate and nulled in onDestroy, after which
		// showProgress and dismissProgress do nothing.
		mProgressSpinner = new ProgressSpinnerDialog(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogUtils.i(TAG, "onDestroy");
		mProgressSpinner = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		Utils.setSystemUI(getDialog().getWindow(), NcEnvironment.get().isImmersiveModeEnabled());
	}

	protected void showProgress() {
		showProgress(true);
	}

	protected void showProgress(boolean dimBehind) {
		showProgress(dimBehind, true);
	}

	protected void showProgress(boolean dimBehind, boolean cancelable) {
		if (mProgressSpinner != null) {
			// An already visible spinner is dismissed first so the new dim and cancel settings
			// take effect on a fresh show.
			if (mProgressSpinner.isShowing()) {
				mProgressSpinner.dismiss();
			}
			mProgressSpinner.setDimBehind(dimBehind);
			mProgressSpinner.setCancelable(cancelable);
			mProgressSpinner.show();
		}
	}
}
