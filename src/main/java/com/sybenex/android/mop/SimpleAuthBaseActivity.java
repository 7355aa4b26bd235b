/*
 * Base activity that owns one progress spinner for its whole lifetime. The spinner is created in
 * onCreate and released in onDestroy. Subclasses call showProgress and dismissProgress between
 * those points.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;

import com.sybenex.mplayer.common.ProgressSpinnerDialog2;

public class SimpleAuthBaseActivity extends Activity {
    protected ProgressSpinnerDialog2 mProgressSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressSpinner = new ProgressSpinnerDialog2(this, 0, 2, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressSpinner = null;
    }

    protected void showProgress() {
        showProgress(true);
    }

    protected void showProgress(boolean dimBehind) {
        showProgress(dimBehind, true);
    }

    protected void showProgress(boolean dimBehind, boolean cancelable) {
        if (mProgressSpinner != null) {
            mProgressSpinner.setDimBehind(dimBehind);
            mProgressSpinner.setCancelable(cancelable);
            mProgressSpinner.show();
        }
    }

    /**
     * Skipped while the activity is finishing. After onDestroy the spinner is null, so both show
     * and dismiss do nothing.
     */
    protected void dismissProgress() {
        if (mProgressSpinner != null && !isFinishing()) {
            mProgressSpinner.dismiss();
        }
    }
}
