/*
 * Base dialog with no title, a transparent background and no cancelling on outside touch, which
 * reapplies immersive or full-screen UI flags each time it gains focus. Every constructor runs the
 * same setup, which creates a progress spinner for subclasses and ends by calling the subclass's
 * setupUi.
 */
package com.sybenex.android.mop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sybenex.mplayer.common.ProgressSpinnerDialog2;
import com.sybenex.mplayer.common.utils.LogUtils;

public abstract class BaseNcDialog extends Dialog {

	protected Context mContext;
	protected ProgressSpinnerDialog2 mProgressSpinner;

	protected abstract void setupUi();

	public BaseNcDialog(Context context) {
		super(context);
		mContext = context;

		initialize();
	}

	public BaseNcDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

		initialize();
	}

	protected BaseNcDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

        initialize();
    }

	/*
	 * Private Methods
	 */

	private void initialize() {
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		window = getWindow();

		if (window != null)
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCanceledOnTouchOutside(false);

		mProgressSpinner = new ProgressSpinnerDialog2(mContext, 0, 2, null);

		// setupUi runs from within the superclass constructor, before the subclass's field
		// initializers and constructor body, so fields those assign are still unset inside
		// setupUi.
		setupUi();
	}

	private Window window;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && window != null) {
			View decorView = window.peekDecorView();

			if (decorView != null) {
				int flags = decorView.getSystemUiVisibility();

				// With immersive mode on, the status and navigation bars are hidden, and from
				// KitKat the sticky flag is added as well.
				if (NcEnvironment.get().isImmersiveModeEnabled()) {
					flags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
					flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
				// The layout-fullscreen flag is added only when the device is not reported as a
				// notch screen.
				decorView.setSystemUiVisibility((NcEnvironment.get().isNotchScreen()) ? flags :
						(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
			}
			// The transparent background is set again on every focus gain, not only during setup.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Any exception from dismissing is logged as a warning and dropped, so callers need not check
	 * the dialog's state first.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();

		} catch (Exception e) {
			LogUtils.w(BaseNcDialog.class.getSimpleName(), "Exception : ", e);
		}
	}
}
