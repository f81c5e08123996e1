/*
 * Base fragment that inflates a subclass layout, picks a light-theme variant when one is offered,
 * colours the status and navigation bars, and manages a window layout flag and a progress spinner.
 * onSaveInstanceState marks the bundle, and onCreate finishes the activity instead of restoring
 * when it sees that mark, so a restored instance never builds its spinner. Subclasses supply
 * getLayoutResId and may override getDiffThemeLayoutResId, the no-argument onCreateView hook,
 * onBackPressed and onFinishActivityWhenRestoreState. onViewCreated adds FLAG_LAYOUT_NO_LIMITS and
 * onDetach clears it when the environment reports no notch screen.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public abstract class BaseNcFragment extends Fragment {
	private static final String TAG = BaseNcFragment.class.getSimpleName();
	/**
	 * Set to true in every saved state, so finding it in onCreate means the fragment is being
	 * recreated from saved state.
	 */
	private static final String KEY_IS_SAVED_INSTANCE_STATE = "is_saved_instance_state";
	protected ProgressSpinnerDialog mProgressSpinner;
	protected View mRootView;
	protected Context mContext;
	protected boolean isFinished = false;
	/**
	 * When false, onViewCreated skips adding FLAG_LAYOUT_NO_LIMITS, though onDetach still clears
	 * it on non-notch screens.
	 */
	protected boolean mUseCutoutArea = true;

	/**
	 * Runs the subclass hook first so it can act before the activity is closed.
	 */
	private void preventRestoreActivity() {
		onFinishActivityWhenRestoreState();
		finish();
	}

	protected void dismissProgress() {
		if (mProgressSpinner != null) {
			Activity owner = getActivity();
			if (owner != null && !owner.isFinishing()) {
				mProgressSpinner.dismiss();
			}
		}
	}

	protected void finish() {
		Activity activity = getActivity();
		// With no activity attached, isFinished stays false and nothing is closed.
		if (activity == null) {
			return;
		}
		isFinished = true;
		activity.finish();
	}

	protected abstract int getLayoutResId();

	/**
	 * Zero means there is no light-theme layout, so onCreateView falls back to getLayoutResId.
	 */
	protected int getDiffThemeLayoutResId() {
		return 0;
	}

	protected void onCreateView() {

	}

	protected boolean onBackPressed() {
		return false;
	}

	protected void onFinishActivityWhenRestoreState() {
	}

	@CallSuper
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(TAG, "onCreate!");

		if (savedInstanceState != null) {
			boolean isSaved = savedInstanceState.getBoolean(KEY_IS_SAVED_INSTANCE_STATE);
			if (isSaved) {
				// Returns before the spinner is built, so showProgress and dismissProgress do
				// nothing in this instance.
				preventRestoreActivity();
				return;
			}
		}
		mProgressSpinner = new ProgressSpinnerDialog(getActivity());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getContext();
		NcPlatformSdk.setLanguageCodeInternal(mContext, NcPlatformSdk.getLanguageCodeInternal());
		ResourceUtils.setResource(mContext);

		int layoutId = getLayoutResId();
		int diffThemeLayoutId = getDiffThemeLayoutResId();
		String statusBarColor = "#171717";

		int sdkThemeTypeValue = NcStyle.get().getThemeType().getTypeValue();

		// A layout id of zero or below inflates nothing, skips the bar colours and the hook, and
		// returns mRootView as it stands.
		if (layoutId > 0) {
			// Example: with the light theme and a variant id above zero, the variant is inflated,
			// light status bar icons are requested and both bars take "#FFFFFF"; in every other
			// case the base layout is used and both bars keep "#171717".
			if (sdkThemeTypeValue == NcStyle.Type.LIGHT.getTypeValue() && diffThemeLayoutId > 0) {
				// Inflated with a null parent, so the container's layout params are not applied to
				// the root view.
				mRootView = inflater.inflate(diffThemeLayoutId, null);
				setStatusBarThemeLight();
				statusBarColor = "#FFFFFF";
			} else {
				mRootView = inflater.inflate(layoutId, null);
			}
			if (getActivity() != null) {
				getActivity().getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
				getActivity().getWindow().setNavigationBarColor(Color.parseColor(statusBarColor));
			}

			onCreateView();
		}

		return mRootView;
	}

	@CallSuper
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "onDestroy");

		mProgressSpinner = null;
	}

	@CallSuper
	@Override
	public void onDetach() {
		super.onDetach();

		if (!NcEnvironment.get().isNotchScreen()) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@CallSuper
	@Override
	public void onPause() {
		super.onPause();

		LogUtils.i(TAG, "onPause");
	}

	@CallSuper
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i(TAG, "onResume");

		Utils.setSystemUI(getActivity().getWindow(), NcEnvironment.get().isImmersiveModeEnabled());
	}

	@CallSuper
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to detect recreation from saved state.
		outState.putBoolean(KEY_IS_SAVED_INSTANCE_STATE, true);
	}

	@CallSuper
	@Override
	public void onStart() {
		super.onStart();
		LogUtils.i(TAG, "onStart : " + getClass());
	}

	@CallSuper
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.i(TAG, "onStop");
	}

	@CallSuper
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Utils.setNotchScreen(getActivity().getWindow());

		// Only on non-notch screens; onDetach removes the flag under the same notch check.
		if (!NcEnvironment.get().isNotchScreen() && mUseCutoutArea) {
			// 겹침 영역 FLAG_LAYOUT_NO_LIMITS
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	protected void setStatusBarThemeLight(){

		if (getActivity() != null) {
			// Replaces all system UI visibility flags with the light-status-bar flag alone.
			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	protected void showProgress() {
		showProgress(true);
	}

	protected void showProgress(boolean dimBehind) {
		showProgress(dimBehind, true);
	}

	protected void showProgress(boolean dimBehind, boolean cancelable) {
		// Unlike the dialog base class, a spinner that is already showing is not dismissed before
		// the settings are reapplied.
		if (mProgressSpinner != null) {
			mProgressSpinner.setDimBehind(dimBehind);
			mProgressSpinner.setCancelable(cancelable);
			mProgressSpinner.show();
		}
	}

}
