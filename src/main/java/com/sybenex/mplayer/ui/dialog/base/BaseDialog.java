/*
 * Base for the app's dialogs. It keeps its creation Context and gates show, dismiss and back
 * presses on that context, so calls made after the activity is destroyed are logged and skipped.
 * setContentWithClose wraps a layout in a frame with an action bar and close button, while
 * setContentLayout sets the layout directly. Both can attach one click listener to every
 * descendant view with an id. The protected helpers forward messages and progress changes to a
 * hosting BaseActivity and do nothing for other contexts.
 */
package com.sybenex.mplayer.ui.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends Dialog {

    private static final String TAG = "a";

    protected Context context;

    public BaseDialog(final Context context, final int theme) {
        super(context, theme);
        this.context = context;
        // The dialog is not cancelable, but back presses still close it because the overridden
        // onBackPressed calls dismiss directly.
        this.setCancelable(false);
    }

    @Override
    public void show() {
        Context context = this.context;
        if (context != null) {
            // a context that is not an Activity dismisses instead of showing
            if (!(context instanceof Activity)) {
                dismiss();
                return;
            }
            if (((Activity) context).isDestroyed()) {
                LogUtils.w(TAG, "BaseNormalDialog context is Destroyed[dismiss]");
                return;
            }
            super.show();
        } else {
            LogUtils.w(TAG, "BaseNormalDialog context is null[show]");
        }
    }

    @Override
    public void dismiss() {
        Context context = this.context;
        if (context != null) {
            // Only a destroyed activity blocks dismissal; a context that is not an Activity is
            // dismissed normally.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                LogUtils.w(TAG, "BaseNormalDialog context is Destroyed[dismiss]");
                return;
            }
            super.dismiss();
        } else {
            LogUtils.w(TAG, "BaseNormalDialog context is null[dismiss]");
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // Goes through setContentWithClose by dynamic dispatch, so subclasses that override it
        // decide the layout. The no-op listener makes every view with an id clickable without
        // reacting to the click.
        setContentWithClose(layoutResId, view -> ignoreClick(view));
    }

    public void setContentWithClose(int layoutResId,
                                    View.OnClickListener listener) {
        if (context instanceof Activity && ((Activity) context).isDestroyed())
            return;

        super.setContentView(R.layout.dialog_action_bar);
        View contentView = Utils.getViewInstance(context, layoutResId);
        ((ViewGroup) findViewById(R.id.main_content)).addView(contentView);

        if (listener != null) {
            for (View view : getAllChildViews(findViewById(android.R.id.content))) {
                // ListViews are skipped because AdapterView.setOnClickListener throws. Views whose
                // id is -1 are left untouched.
                if ((view.getId() != -1) && (!(view instanceof ListView)))
                    view.setOnClickListener(listener);
            }
        }

        // Set after the blanket listener so the close button still dismisses even if it also
        // received that listener.
        findViewById(R.id.btn_dialog_close).setOnClickListener(view -> dismissOnClick(view));
    }

    /**
     * Sets the layout without the action-bar frame or close button. setDialogTitle and
     * showActionBar then find nothing unless the layout itself has those ids.
     */
    public void setContentLayout(int layoutResId, View.OnClickListener listener) {
        super.setContentView(layoutResId);
        if (listener != null) {
            for (View view : getAllChildViews(findViewById(android.R.id.content))) {
                if (view.getId() != -1 && !(view instanceof ListView))
                    view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Requires the current content to contain txt_dialog_title and action_bar, otherwise
     * findViewById returns null. It also makes the action bar visible.
     */
    protected void setDialogTitle(String title) {
        TextView dialogTitle = (TextView) findViewById(R.id.txt_dialog_title);
        dialogTitle.setText(title);
        showActionBar();
    }

    protected void showActionBar() {
        View actionBar = findViewById(R.id.action_bar);
        actionBar.setVisibility(View.VISIBLE);
    }

    protected void showActivityMessage(String msg) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showToast(msg);
        }
    }

    protected void closeActivity() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    protected void notifyActivityRefresh() {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showDefaultProgress();
        }
    }

    protected void notifyActivityBack() {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.hideProgress();
        }
    }

    protected void setActivityFlag(boolean flag) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showProgress(flag);

        }
    }

    protected void registerActivityCallback(BaseActivity.ActivityResultListener listener) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.addActivityResultListener(listener);
        }
    }

    /**
     * Returns only descendants, never the given view itself, and a view that is not a ViewGroup
     * yields an empty list. The cast selects the ViewGroup overload at compile time.
     */
    protected List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<>();
        View v = view;
        if (v instanceof ViewGroup) {
            ViewGroup vv = (ViewGroup) v;
            allchildren.addAll(getAllChildViews(vv));
        }
        return allchildren;
    }

    protected List<View> getAllChildViews(ViewGroup viewGroup) {
        List<View> allchildren = new ArrayList<>();

        // Depth-first pre-order: each child is added before its own descendants. For example, a
        // layout holding a button gives [layout, button].
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View ithChild = viewGroup.getChildAt(i);
            allchildren.add(ithChild);
            if (ithChild instanceof ViewGroup) {
                allchildren.addAll(getAllChildViews((ViewGroup) ithChild));
            }
        }
        return allchildren;

    }

    @Override
    public void onBackPressed() {
        Context context = this.context;
        if (context != null) {
            if (context instanceof Activity && ( (Activity)context ).isDestroyed()) {
                LogUtils.w(TAG, "BaseNormalDialog context is Destroyed[dismiss]");
                return;
            }
            // Calls the overridable dismiss, so subclass cleanup such as stopping a timer also
            // runs on back.
            dismiss();
        } else {
            LogUtils.w(TAG, "BaseNormalDialog context is null[onBackPressed]");
        }
    }

    private static void ignoreClick(View view) {

    }

    private void dismissOnClick(View view) {
        dismiss();
    }


}
