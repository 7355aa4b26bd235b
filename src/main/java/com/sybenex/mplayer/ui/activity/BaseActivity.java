/*
 * Base activity that hides the action bar, keeps the shared screen-size values in Environment2
 * current, and owns two loading dialogs that the show methods display after a short post and
 * hideProgress dismisses. Activity results are passed to every registered ActivityResultListener.
 * Each configuration change recomputes the display metrics and the orientation, then tells App's
 * state listeners whether the screen is portrait. On start and on resume, if Environment2 reports
 * it is not configured, a network error dialog is shown whose dismissal closes the task's
 * activities. The dialogs exist only between onCreate and onDestroy.
 */
package com.sybenex.mplayer.ui.activity;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sybenex.mplayer.App;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.ProgressSpinnerDialog2;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.ErrorData;
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog;
import com.sybenex.mplayer.ui.dialog.SpinnerToolTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion(null);

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Holds the orientation computed by Utils.isPortrait in onCreate or onConfigurationChanged; it
     * reads true before onCreate runs.
     */
    public final boolean isPortrait() {
        return this.portrait;
    }

    /**
     * Dismissing the dialog by any means calls finishAffinity, which finishes this activity and
     * the activities below it in the task that share its affinity.
     */
    private final void showExitDialog(Context context) {
        CommonErrorDialog dialog = CommonErrorDialog.Companion.showNetworkErrorDialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                finishAffinity();
            }
        });
        dialog.show();
    }

    private final ProgressSpinnerDialog2 getProgressDialog() {
        return this.progressDialog;
    }

    private final SpinnerToolTipDialog getToolTipDialog() {
        return this.toolTipDialog;
    }

    private boolean isResumed;
    /**
     * Both dialogs are built in onCreate and set to null in onDestroy; every use in this class
     * checks for null, so show and hide calls outside that span do nothing.
     */
    private ProgressSpinnerDialog2 progressDialog;
    private SpinnerToolTipDialog toolTipDialog;

    private boolean portrait = true;

    /**
     * Created on first use by findCachedView and keyed by the boxed view id.
     */
    private HashMap viewCache;

    // Fills in showProgress = true (bit 1) and cancelable = false (bit 2) for the arguments flagged in i
    public static void showProgressWithCancelable$default(BaseActivity baseActivity, Boolean showProgress, Boolean cancelable, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showProgress");
        }
        // For example showProgress passes mask 2, so its showProgress argument is kept and
        // cancelable becomes false; mask 3 would give true and false.
        baseActivity.showProgressWithCancelable((i & 1) != 0 ? Boolean.valueOf(true) : showProgress,
                                                (i & 2) != 0 ? Boolean.valueOf(false) : cancelable);
    }

    /**
     * Receives every onActivityResult call in the order the listeners were added; nothing in this
     * class removes them.
     */
    private final ArrayList<ActivityResultListener> activityResultListeners = new ArrayList();

    public final void addActivityResultListener(@NotNull ActivityResultListener activityResultListener) {
        this.activityResultListeners.add(activityResultListener);
    }

    public final void showProgress(@Nullable Boolean showProgress) {
        showProgressWithCancelable$default(this, showProgress, null, 2, null);
    }

    /**
     * showProgress sets only whether the window behind is dimmed; the dialog is shown in either
     * case. The settings and the show run 5 ms after being posted, on the UI thread.
     */
    public final void showProgressWithCancelable(@Nullable final Boolean showProgress, @Nullable final Boolean cancelable) {

        LogUtils.d(TAG, "=== showProgress ===");
        this.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                // A Handler built without a Looper binds to the current thread's looper, so
                // creating it inside runOnUiThread makes the delayed task run on the UI thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public final void run() {

                        ProgressSpinnerDialog2 dialog = progressDialog;

                        if (dialog != null) {
                            dialog.setDimBehind(showProgress.booleanValue());
                        }

                        dialog = progressDialog;
                        if (dialog != null) {
                            dialog.setCancelable(cancelable.booleanValue());
                        }

                        dialog = progressDialog;
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                }, 5L);
            }
        });
    }

    public final void showToast(@NotNull String message) {

        LogUtils.d(TAG, "toast call. message : " + message);
        Toast.makeText(this,
                message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the domain and error code under the caller's tag, plus the exception text when present,
     * then shows an error dialog built from the same domain and data.
     */
    protected final void handleError(@NotNull String str, int i, @NotNull ErrorData errorData) {
        LogUtils.e(str, "[Domain:" + i + "][Code:" + errorData.getCode() + ']');

        if (errorData.getException() != null) {
            LogUtils.e(str, errorData.getException().toString());
        }
        CommonErrorDialog.Companion.showErrorDataDialog(this, i, errorData);
    }

    /**
     * Looks the id up in the cache first and falls back to findViewById, storing the result. A
     * null result is stored too, but since a null entry reads as a miss, the lookup is retried on
     * the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }


    /**
     * Same posting scheme as showProgressWithCancelable, but for the tooltip dialog, which is
     * always made non-cancelable.
     */
    public final void showToolTipProgress() {
        LogUtils.d(TAG, "=== showProgressWithToolTip ===");
        this.runOnUiThread(new Runnable() {

            @Override
            public final void run() {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public final void run() {

                        SpinnerToolTipDialog toolTip = getToolTipDialog();
                        if (toolTip != null) {
                            toolTip.setCancelable(false);
                        }
                        toolTip = getToolTipDialog();
                        if (toolTip != null) {
                            toolTip.show();
                        }
                    }
                }, 5L);
            }
        });

    }

    /**
     * Dismisses both dialogs on the UI thread; called from onStop so no dialog stays up while the
     * activity is hidden.
     */
    public final void hideProgress() {
        LogUtils.d(TAG, "=== hideProgress ===");
        this.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                ProgressSpinnerDialog2 progress = getProgressDialog();
                if (progress != null) {
                    progress.dismiss();
                }
                SpinnerToolTipDialog toolTip = getToolTipDialog();
                if (toolTip != null) {
                    toolTip.dismiss();
                }
            }
        });
    }

    /**
     * Equivalent to showProgress(true): dimmed background, not cancelable.
     */
    public final void showDefaultProgress() {
        showProgressWithCancelable(Boolean.valueOf(true), Boolean.valueOf(false));
    }

    /**
     * Scale factor = current long side / stored long side (screenLongSide). Density factor = current
     * short side / stored short side (screenShortSide). The current sizes are then stored. Stored
     * 1920x1080 and now 2400x1080 gives 1.25 and 1.0. A stored 0 yields Infinity, or NaN for 0/0,
     * since this is float division.
     */
    public final void updateDisplayMetrics() {

        WindowManager windowManager = getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        int width = size.x;
        int height = size.y;
        float f;
        float f2;
        // The larger side counts as the long side; a square screen takes the second branch, where
        // height and width are equal anyway.
        if (width > height) {
            f = (float) width;
            f /= Environment2.INSTANCE.getScreenLongSide();
            Environment2.INSTANCE.setScaleFactor(1.0f * f);
            Environment2.INSTANCE.setDensityFactor(1.0f * (((float) height) / Environment2.INSTANCE.getScreenShortSide()));
            Environment2.INSTANCE.setScreenLongSide(width);
            Environment2.INSTANCE.setScreenShortSide(height);
            return;
        }
        f2 = (float) height;
        f2 /= Environment2.INSTANCE.getScreenLongSide();
        Environment2.INSTANCE.setScaleFactor(1.0f * f2);
        Environment2.INSTANCE.setDensityFactor(1.0f * (((float) width) / Environment2.INSTANCE.getScreenShortSide()));
        Environment2.INSTANCE.setScreenLongSide(height);
        Environment2.INSTANCE.setScreenShortSide(width);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each listener sees every result, so filtering by requestCode is up to the listener.
        Iterator iterator = this.activityResultListeners.iterator();
        while (iterator.hasNext()) {
            ((ActivityResultListener) iterator.next()).onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {

        // Metrics are refreshed before the orientation is read, so state listeners run after
        // Environment2 already holds the new sizes.
        super.onConfigurationChanged(newConfig);
        LogUtils.d(TAG, "onConfigurationChanged() called");
        updateDisplayMetrics();
        this.portrait = Utils.isPortrait(this);

        if (this.portrait) {
            // toList iterates over a copy of the listener collection, so a listener that registers
            // or unregisters during its callback doesn't disturb this loop.
            Iterator iterator = CollectionsKt.toList(App.Companion.getStateListeners()).iterator();
            while (iterator.hasNext()) {
                ((App.AppStateListener) iterator.next()).onStateChanged(true);
            }
        } else {
            Iterator iterator = CollectionsKt.toList(App.Companion.getStateListeners()).iterator();
            while (iterator.hasNext()) {
                ((App.AppStateListener) iterator.next()).onStateChanged(false);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.i(TAG, "=== onCreate ===");
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Display metrics and the portrait flag are set before the dialogs are built, so
        // isPortrait is valid once onCreate returns.
        updateDisplayMetrics();

        this.portrait = Utils.isPortrait(this);
        this.progressDialog = new ProgressSpinnerDialog2(this, 0, 2, null);
        this.toolTipDialog = new SpinnerToolTipDialog(this);
        // Only a toast is shown when offline; creation carries on.
        if (!Utils.isOnline(this)) {
            LogUtils.e(TAG, "NetworkChangeReceiver onReceive. isOnline : Online Conectivity Failure!");
            String string = getString(R.string.error_network_fail);
            showToast(string);
        }
    }

    @Override
    protected void onDestroy() {

        LogUtils.i(TAG, "=== onDestroy ===");
        super.onDestroy();
        // Clearing the references makes any show task still pending after destruction find null
        // and skip the dialog.
        this.progressDialog = null;
        this.toolTipDialog = null;
    }

    @Override
    protected void onPause() {

        LogUtils.i(TAG, "=== onPause ===");

        super.onPause();
        this.isResumed = false;
    }

    @Override
    protected void onResume() {

        LogUtils.i(TAG, "=== onResume ===");

        super.onResume();
        this.isResumed = true;

        // Checked in both onStart and onResume, so when Environment2 is not configured the exit
        // dialog is requested from each callback.
        if (!Environment2.INSTANCE.isConfigured()) {
            showExitDialog(this);
        }

    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        LogUtils.i(TAG, "=== onSaveInstanceState ===");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        LogUtils.i(TAG, "=== onStart ===");

        super.onStart();

        if (!Environment2.INSTANCE.isConfigured()) {
            showExitDialog(this);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        LogUtils.i(TAG, "=== onStop ===");
        // Hides any visible loading dialog once the activity is no longer visible.
        hideProgress();
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Registered through addActivityResultListener and called from onActivityResult with the raw
     * request code, result code and intent.
     */
    public interface ActivityResultListener {

        void onResult(int requestCode, int resultCode, @Nullable Intent data);

    }
}
