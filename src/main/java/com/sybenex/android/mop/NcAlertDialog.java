/*
 * Builds an alert dialog from a layout and view ids looked up by resource name, with a title, a
 * message, a close icon and negative and positive buttons. setupUi inflates the views and routes
 * every button click to onClick, which calls the matching listener and then dismisses, or cancels
 * for the close icon. The setters write into the inflated views, so text and titles set before
 * setupUi runs are lost.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybenex.android.mop.utils.ResourceUtils;

public class NcAlertDialog extends BaseNcDialog implements View.OnClickListener {
    private static final String TAG = "NcAlertDialog";

    private ImageButton mBtnClose;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private DialogInterface.OnClickListener mNegativeButtonClickListener;
    private DialogInterface.OnClickListener mPositiveButtonClickListener;

    private TextView mTvMessage;
    private TextView mTvTitle;

    public NcAlertDialog(Context context) {
        super(context);
    }

    public NcAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public NcAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    static NcAlertDialog build(Context context) {
        return new NcAlertDialog(context);
    }

    public Button getNegativeButton() {
        return mNegativeButton;
    }

    public Button getPositiveButton() {
        return mPositiveButton;
    }

    /**
     * Both action buttons dismiss after their listener, whether or not one is set. The close icon
     * uses cancel() instead, so a cancel listener supplied at construction fires for it, as it
     * does not for the action buttons.
     */
    @Override
    public void onClick(View view) {
        if (view == mNegativeButton) {
            if (mNegativeButtonClickListener != null) {
                mNegativeButtonClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        } else if (view == mPositiveButton) {
            if (mPositiveButtonClickListener != null) {
                mPositiveButtonClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        } else if (view == mBtnClose) {
            cancel();
        }
    }

    public void setMessage(Spanned message) {
        if (mTvMessage != null) {
            mTvMessage.setText(message);
        }
    }

    public void setMessage(String message) {
        if (mTvMessage != null) {
            mTvMessage.setText(message);
        }
    }

    /**
     * The button is forced visible. If setupUi has not run, only the listener is kept and the text
     * is lost.
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (mNegativeButton != null) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(text);
        }

        mNegativeButtonClickListener = listener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButtonClickListener = listener;
    }

    /**
     * Forces the title view visible whenever a title is set.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    /**
     * Views are inflated with the application context and found through ResourceUtils by name at
     * runtime; this dialog is the single click listener for all three buttons.
     */
    @Override
    protected void setupUi() {
        LayoutInflater inflater = LayoutInflater.from(NcPlatformSdk.getApplicationContext());
        View root = inflater.inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),
                "ncmop_view_alert_dialog"), null);

        mTvTitle = (TextView) root.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
                "dialog_title"));
        mTvMessage = (TextView) root.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
                "dialog_message"));
        mBtnClose = (ImageButton) root.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
                "btn_close"));
        mNegativeButton = (Button) root.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
                "btn_cancel"));
        mPositiveButton = (Button) root.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),
                "btn_confirm"));

        mBtnClose.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);

        setContentView(root);
    }
}
