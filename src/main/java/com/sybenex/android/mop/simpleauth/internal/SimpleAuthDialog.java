/*
 * No-title dialog built from a named layout, with a title, a content text, and negative and
 * positive buttons. Every constructor runs initialize, which finds the views and gives both
 * buttons a default listener that only dismisses. Callers then fill in text and may replace those
 * listeners before show(). The nested Sample wires a one-button error dialog and forwards
 * dismissal to the caller's listener.
 */
package com.sybenex.android.mop.simpleauth.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sybenex.android.mop.utils.ResourceUtils;

public class SimpleAuthDialog extends Dialog {

    public static class Sample {
        /**
         * 간편로그인 에러 다이얼로그 샘플 소스입니다.
         */
        public static void showCommonErrorDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
            final SimpleAuthDialog dialog = new SimpleAuthDialog(context);
            dialog.setContent(ResourceUtils.getString(context,
                    "ncmop_sa_login_fail_desc"));
            dialog.setPositiveButtonText(ResourceUtils.getString(context,
                    "ncmop_common_confirm"));
            // Replacing the default listener drops its dismiss, so this one dismisses itself, and
            // dismissing also fires the dismiss listener set below.
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setOnDismissListener(onDismissListener);
            dialog.show();
        }
    }

    private TextView mTitleTxt;
    private TextView mContentTxt;

    private Button mNegativeBtn;
    private Button mPositiveBtn;

    public SimpleAuthDialog(Context context) {
        super(context);
        initialize();
    }

    public SimpleAuthDialog(Context context, int theme) {
        super(context, theme);
        initialize();
    }

    protected SimpleAuthDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initialize();
    }

    /**
     * requestWindowFeature has to run before setContentView, which Android enforces with an
     * exception, so the order of the first two calls matters.
     */
    private void initialize() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutResId(getContext(), "ncmop_sa_dialog"));

        mTitleTxt = (TextView) findViewById(ResourceUtils.getIdResId(getContext(), "title_txt"));
        mContentTxt = (TextView) findViewById(ResourceUtils.getIdResId(getContext(), "content_txt"));

        mNegativeBtn = (Button) findViewById(ResourceUtils.getIdResId(getContext(), "negative_btn"));
        mPositiveBtn = (Button) findViewById(ResourceUtils.getIdResId(getContext(), "positive_btn"));

        // These defaults only dismiss. setOnNegativeClickListener and setOnPositiveClickListener
        // replace them outright, so a replacement that should close the dialog must call dismiss
        // itself.
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Each setter also forces its view VISIBLE, so a part never set keeps the visibility the
     * layout gives it.
     */
    public void setContent(Spanned content) {
        if (mContentTxt != null) {
            mContentTxt.setText(content);
            mContentTxt.setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        if (mContentTxt != null) {
            mContentTxt.setText(content);
            mContentTxt.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeButtonText(String text) {
        if (mNegativeBtn != null) {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(text);
        }
    }

    public void setOnNegativeClickListener(View.OnClickListener onClickListener) {
        if (mNegativeBtn != null) {
            mNegativeBtn.setOnClickListener(onClickListener);
        }
    }

    public void setOnPositiveClickListener(View.OnClickListener onClickListener) {
        if (mPositiveBtn != null) {
            mPositiveBtn.setOnClickListener(onClickListener);
        }
    }

    public void setPositiveButtonText(String text) {
        if (mPositiveBtn != null) {
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(text);
        }
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence), so only a String argument
     * reaches the custom title view. A CharSequence call goes to the window title, which
     * FEATURE_NO_TITLE hides.
     */
    public void setTitle(String title) {
        if (mTitleTxt != null) {
            mTitleTxt.setText(title);
            mTitleTxt.setVisibility(View.VISIBLE);
        }
    }


}
