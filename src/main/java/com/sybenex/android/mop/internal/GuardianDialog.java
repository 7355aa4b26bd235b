/*
 * Runs a guardian-consent flow inside a dialog: an age-choice screen first, then, if the user
 * picks the under-age button, an email-verification screen that replaces it. The over-age path
 * calls GuardianManager.meetAgeLimit and reports the result at once. The under-age path goes
 * sendEmail, which stores mEmailTokenId, then verifyCode with that id and the typed code, then
 * agree with the verified token. Each reported outcome goes through InternalCallbackHelper under
 * SHOW_GUARDIAN, as true with a guardian token or false with an NcError. Email-screen failures go
 * through showErrorAlert, which reuses one AlertDialog built by setGuardianUI.
 */
package com.sybenex.android.mop.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.Utils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * Handles clicks only for the three buttons of the email screen; the age-choice buttons and the
 * alert button use their own anonymous listeners.
 */
public class GuardianDialog extends BaseNcDialog implements View.OnClickListener {

    private static final String TAG = GuardianDialog.class.getSimpleName();

    private View mView;

    private ImageButton mCloseBtn;

    private EditText mEmail;
    private EditText mCode;

    private Button mConfirmBtn;
    private Button mSendEmailBtn;

    // common alert dialog
    private View mAlertView;
    private TextView mAlertTxt0;
    private TextView mAlertTxt1;
    private Button mAlertConfirmBtn;
    private AlertDialog mAlertDialog;

    /**
     * mGuardianSession and mMetaData go with every GuardianManager request made here; mAge only
     * fills the age-choice strings.
     */
    private String mGuardianSession;
    private String mAge;

    /**
     * Set by the latest successful sendEmail and read by verifyCode; a resend overwrites it, so
     * only the newest token id is sent. It stays null until a send succeeds.
     */
    private String mEmailTokenId;

    private MetaData mMetaData;

    /**
     * Local code for a failed email format check, chosen to be distinct from the other cases in
     * showErrorAlert so it gets its own messages.
     */
    private final int EMAIL_ERROR = -1;

    /**
     * Only way to create the dialog, since the constructor is private.
     */
    public static GuardianDialog build(Context context, String guardianSession, String age, MetaData metaData) {
        return new GuardianDialog(context, guardianSession, age, metaData);
    }

    private GuardianDialog(Context context, String guardianSession, String age, MetaData metaData) {
        super(context);
        this.mGuardianSession = guardianSession;
        this.mAge = age;
        this.mMetaData = metaData;
        // Runs only after the fields are assigned, because setLimitAgeUI formats its strings with
        // mAge.
        postSetupUi();
    }

    @Override
    protected void setupUi() {
        // UI is set up in postSetupUi()
    }

    private void postSetupUi() {
        setLimitAgeUI();
    }

    /**
     * Rebinds the alert's single button each time an alert is shown, so the close-or-stay choice
     * follows the latest error. With isClose true, tapping it reports FAILED_GUARDIAN_POLICY and
     * dismisses this dialog as well as the alert; otherwise only the alert goes away and the user
     * can edit and retry.
     */
    private void setErrorAlertBtnOnClick(final boolean isClose) {
        mAlertConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (isClose) {
                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.FAILED_GUARDIAN_POLICY);
                    dismiss();
                }
            }
        });
    }

    /**
     * Replaces the age-choice content with the email screen and builds the alert used by
     * showErrorAlert. Only email-screen actions call showErrorAlert, so the alert exists whenever
     * it is shown.
     */
    private void setGuardianUI() {
        mView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_guardian"), null);

        mCloseBtn = (ImageButton) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_close"));

        mSendEmailBtn = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_send_email"));
        mConfirmBtn = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_confirm"));

        mEmail = (EditText) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ed_guardian_email"));
        mCode = (EditText) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ed_guardian_code"));

        mCloseBtn.setOnClickListener(this);
        mSendEmailBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // setOnClickListener makes a view clickable, so these calls must come after it; both
        // buttons start disabled until the text watchers below enable them.
        mSendEmailBtn.setClickable(false);
        mConfirmBtn.setClickable(false);

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text enables sending; the address format is checked only on press,
                // in sendEmail. The early return skips reapplying the background on each further
                // character.
                if (s.length() > 0) {
                    if (mSendEmailBtn.isClickable()) {
                        return;
                    }
                    mSendEmailBtn.setClickable(true);
                    mSendEmailBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_enable"));
                } else {
                    mSendEmailBtn.setClickable(false);
                    mSendEmailBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_disable"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Confirm is enabled only at exactly six characters: typing the sixth enables it,
                // while a seventh or deleting back to five disables it. Both branches return early
                // when the state already matches, so the background changes only on a transition.
                if (s.length() == 6) {
                    if (mConfirmBtn.isClickable()) {
                        return;
                    }

                    mConfirmBtn.setClickable(true);
                    mConfirmBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_enable"));
                } else {
                    if (!mConfirmBtn.isClickable()) {
                        return;
                    }

                    mConfirmBtn.setClickable(false);
                    mConfirmBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_disable"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // common alert dialog
        mAlertView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_guardian_alert"), null);
        mAlertTxt0 = (TextView) mAlertView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_guardian_alert_0"));
        mAlertTxt1 = (TextView) mAlertView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_guardian_alert_1"));
        mAlertConfirmBtn = (Button) mAlertView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_alert_confirm"));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mAlertView);
        // Created once here and reused; showErrorAlert only rewrites its texts and button
        // behaviour before each show.
        mAlertDialog = builder.create();

        setContentView(mView);
    }

    /**
     * First screen. Both button labels and the notice text are formatted with mAge. The over-age
     * button sends meetAgeLimit directly, while the under-age button swaps in the email screen
     * through setGuardianUI.
     */
    private void setLimitAgeUI() {
        mView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_guardian_limit_age"), null);

        String strMoreThanAge = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_more_than_age", mAge);
        String strUnderAge = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_under_age", mAge);

        Button btnMoreThanAge = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_more_than_age"));
        Button btnUnderAge = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_under_age"));

        btnMoreThanAge.setText(strMoreThanAge);
        btnUnderAge.setText(strUnderAge);

        TextView txtProcessEmail = (TextView) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_guardian_notice_process_email"));
        txtProcessEmail.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_notice_process_email", mAge));

        btnMoreThanAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMeetAgeLimit();
            }
        });

        btnUnderAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGuardianUI();
            }
        });

        setContentView(mView);
    }

    /**
     * Reports USER_CANCELED before dismissing, the same as the close button, so the caller gets a
     * result whichever way the user leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.USER_CANCELED);
        dismiss();
    }

    // btn click listener
    @Override
    public void onClick(View v) {
        // Dispatch is by view identity; send and confirm only deliver clicks while their text
        // watchers have left them clickable.
        if (v == mCloseBtn) {
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.USER_CANCELED);
            dismiss();
        } else if (v == mSendEmailBtn) {
            sendEmail();
        } else if (v == mConfirmBtn) {
            verifyCode();
        }
    }

    /**
     * Validates locally first, and an invalid address shows the EMAIL_ERROR alert, which keeps the
     * dialog open. The request result then either stores the token id and unlocks the code field,
     * or shows an alert: INVALID_RESPONSE_DATA when the token id is empty, or the server's error
     * code on failure.
     */
    private void sendEmail() {
        mEmail.clearFocus();
        String email = mEmail.getText().toString();

        if (!Utils.isValidEmail(email)) {
            showErrorAlert(EMAIL_ERROR);
            return;
        }

        GuardianManager.get().sendEmail(mGuardianSession, email, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    String emailTokenId = result.getData().optString("email_token_id");
                    if (TextUtils.isEmpty(emailTokenId)) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

                        showErrorAlert(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
                    } else {
                        mEmailTokenId = emailTokenId;

                        Toast.makeText(mContext, ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_send_email"), Toast.LENGTH_SHORT).show();
                        // The send button now reads as resend; pressing it repeats the request and
                        // replaces mEmailTokenId.
                        mSendEmailBtn.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_resend"));
                        mCode.setEnabled(true);
                        mCode.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_input_text_background"));
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

                    showErrorAlert(result.getError().optInt("error"));
                }
            }
        }, mMetaData);
    }

    /**
     * No local check of the code here, since confirm is clickable only at six characters. Uses the
     * token id from the latest successful send; a verified token in the reply goes on to agree,
     * while an empty one or a failure shows an alert.
     */
    private void verifyCode() {
        String code = mCode.getText().toString();

        LogUtils.d(TAG, "verify code requested");
        GuardianManager.get().verifyCode(mGuardianSession, mEmailTokenId, code, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    String verifiedCode = result.getData().optString("verified_guardian_email_token");
                    if (TextUtils.isEmpty(verifiedCode)) {
                        showErrorAlert(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
                    } else {
                        agree(verifiedCode);
                    }
                } else {
                    showErrorAlert(result.getError().optInt("error"));
                }
            }
        }, mMetaData);
    }

    /**
     * Over-age path: reports true with the returned guardian token, INVALID_RESPONSE_DATA when the
     * token is empty, or the NcError mapped from the server error code, then dismisses whichever
     * branch ran.
     */
    private void requestMeetAgeLimit() {
        GuardianManager.get().meetAgeLimit(mGuardianSession, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    String guardianToken = result.getData().optString("guardian_token");
                    if (TextUtils.isEmpty(guardianToken)) {
                        InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.INVALID_RESPONSE_DATA);
                    } else {
                        InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, true, guardianToken);
                    }
                } else {
                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.getError(result.getError().optInt("error")));
                }

                dismiss();
            }
        }, mMetaData);
    }

    /**
     * Final step of the email path: exchanges the verified token for a guardian token and reports
     * it as true under SHOW_GUARDIAN. An empty token or a failure shows an alert instead, and
     * dismiss runs after either outcome.
     */
    private void agree(String verifiedCode) {
        GuardianManager.get().agree(mGuardianSession, verifiedCode, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                if (result.isSucceed()) {
                    String guardianToken = result.getData().optString("guardian_token");
                    if (TextUtils.isEmpty(guardianToken)) {
                        showErrorAlert(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
                    } else {
                        InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, true, guardianToken);
                    }
                } else {
                    showErrorAlert(result.getError().optInt("error"));
                }

                dismiss();
            }
        }, mMetaData);
    }

    /**
     * Chooses the two alert lines and whether confirming the alert closes the whole dialog.
     * EMAIL_ERROR, 3303 and 3301 leave it open for another try; 25909, 25908 and any unlisted code
     * close it with FAILED_GUARDIAN_POLICY.
     */
    private void showErrorAlert(int code) {
        boolean isClose = false;
        switch (code) {
            case EMAIL_ERROR:
                mAlertTxt0.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_not_match_email"));
                mAlertTxt1.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_re_input"));
                break;
            case 3303:
                mAlertTxt0.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_not_match_code"));
                mAlertTxt1.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again"));
                break;
            case 3301:
                mAlertTxt0.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_exceeded_input_code_time"));
                mAlertTxt1.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again"));
                break;
            case 25909:
                mAlertTxt0.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_exceeded_input_code"));
                mAlertTxt1.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again_later"));
                isClose = true;
                break;
            case 25908:
                mAlertTxt0.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_exceeded_send_email"));
                mAlertTxt1.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again_later"));
                isClose = true;
                break;
            default:
                // Unlisted codes show the code itself after the retry text; for example, code 500
                // gives the ncmop_guardian_try_again_later string followed by "(500)".
                String ret = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again_later").concat("(").concat(String.valueOf(code)).concat(")");
                mAlertTxt0.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_etc"));
                mAlertTxt1.setText(ret);
                isClose = true;
                break;
        }
        setErrorAlertBtnOnClick(isClose);
        mAlertDialog.show();
    }
}
