/*
 * Base fragment that inflates a layout chosen by the subclass, owns a progress spinner, and is
 * never restored from saved state. Every state save marks the bundle, and an onCreate that finds
 * the mark finishes the host activity instead. Subclasses supply the layout id and build their
 * views in the no-argument onCreateView hook. They may also override the back-press and restore
 * hooks.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sybenex.mplayer.common.ProgressSpinnerDialog2;
import com.sybenex.mplayer.common.utils.LogUtils;

public abstract class BaseNcFragment extends Fragment {
	private static final String TAG = BaseNcFragment.class.getSimpleName();

	private static final String KEY_IS_SAVED_INSTANCE_STATE = "is_saved_instance_state";

	protected View mRootView;
	protected ProgressSpinnerDialog2 mProgressSpinner;
	protected boolean isFinished = false;

	protected abstract int getLayoutResId();

	/**
	 * Finishes the activity instead of restoring it from a saved instance state.
	 */
	private void preventRestoreActivity() {
		// The hook runs before finish, while the activity is still attached.
		onFinishActivityWhenRestoreState();
		finish();
	}

	protected void dismissProgress() {
		if (mProgressSpinner != null) {
			Activity activity = getActivity();

			// Skipped when the fragment is detached or its activity is already finishing.
			if (activity != null && !activity.isFinishing())
				mProgressSpinner.dismiss();
		}
	}

	protected void finish() {
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		// isFinished is set only when there was an activity to finish.
		isFinished = true;
		activity.finish();
	}

	/** Defines the logic to handle back button
	 *
	 * @return true if the back button has been processed, false if no action has been taken.
	 */
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(TAG, "onCreate!");

		// onSaveInstanceState always writes this flag, so any recreation from saved state ends
		// here; mProgressSpinner then stays null and the progress methods do nothing.
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_SAVED_INSTANCE_STATE)) {
			preventRestoreActivity();
			return;
		}

		mProgressSpinner = new ProgressSpinnerDialog2(getActivity(), 0, 2, null);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A layout id of zero or less inflates nothing, and the current mRootView is returned.
		// Inflating with no parent means the container's layout parameters are not applied to the
		// root view.
		if (getLayoutResId() > 0) {
			mRootView = inflater.inflate(getLayoutResId(), null);
			onCreateView();
		}
		return mRootView;
	}

	/** called from {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)} */
	protected void onCreateView() {}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "onDestroy");

		// With the spinner nulled, later show or dismiss calls do nothing.
		mProgressSpinner = null;
	}

	protected void onFinishActivityWhenRestoreState() {}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.i(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i(TAG, "onResume");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_SAVED_INSTANCE_STATE, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.i(TAG, "onStart : " + String.valueOf(getClass()));
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.i(TAG, "onStop");
	}

	protected void showProgress() {
		showProgress(true);
	}

	protected void showProgress(boolean isShowLayer) {
		showProgress(isShowLayer, true);
	}

	/**
	 * The no-argument showProgress ends up here with both dimBehind and cancelable set to true.
	 */
	protected void showProgress(boolean dimBehind, boolean cancelable) {
		if (mProgressSpinner != null) {
			mProgressSpinner.setDimBehind(dimBehind);
			mProgressSpinner.setCancelable(cancelable);
			mProgressSpinner.show();
		}
	}
}
