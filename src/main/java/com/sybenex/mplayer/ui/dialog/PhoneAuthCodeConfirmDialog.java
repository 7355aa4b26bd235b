/*
 * Dialog that shows the phone number a code was sent to, runs a countdown in its timer text, and
 * reports the user's actions to a PhoneAuthCodeConfirmListener. The constructor inflates the
 * layout and starts the countdown, so the timer runs before bindListener is called, and the
 * buttons do nothing until bindListener has been called. The one CountdownTimer is shared by the
 * constructor, the retry button and dismiss. startCountdown always stops it before starting, so
 * only one countdown updates the text at a time.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.CountdownTimer;
import com.sybenex.mplayer.ui.custom.UnderlineClickableTextView;
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog;

import org.jetbrains.annotations.NotNull;

/**
 * <pre>
 * Display confirm window for auth code (sent to phone)
 *
 * 휴대폰으로 전송된 인증번호를 확인하기 위한 화면을 표시해주는 Dialog
 *
 * </pre>
 */
public final class PhoneAuthCodeConfirmDialog extends BaseNormalDialog {

    public static final Companion Companion = new Companion();

    private static final String TAG = PhoneAuthCodeConfirmDialog.class.getSimpleName();

    private final CountdownTimer timer = new CountdownTimer();

    public static final class Companion {
        private Companion() {
        }
    }

    public PhoneAuthCodeConfirmDialog(@NotNull final Context context, @NotNull final String phoneNumber) {
        super(context);
        setContentView(R.layout.dialog_phone_auth_code_confirm);

        final TextView txtPhoneNumber = (TextView) findViewById(R.id.txt_phone_auth_code_phone_number);
        txtPhoneNumber.setText(phoneNumber);
        ((TextView) findViewById(R.id.txt_phone_auth_code_comment)).setText(R.string.phone_auth_sent);
        final TextView txtTimer = (TextView) findViewById(R.id.txt_phone_auth_code_timer);

        startCountdown(txtTimer);
    }

    /**
     * bind listener for the view's buttons
     * @param listener receives the button events
     */
    public void bindListener(@NotNull final PhoneAuthCodeConfirmListener listener) {

        // Cancel notifies the listener before dismissing, and dismiss also stops the countdown.
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            listener.onCancel();
            dismiss();
        });
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            final EditText txtPhoneAuthCode = (EditText) findViewById(R.id.txt_phone_auth_code);
            // The text is trimmed, so input of only spaces counts as empty. Empty input shows the
            // prompt toast, which appears only when the context is a BaseActivity, instead of
            // calling onConfirm.
            final String phoneAuthCode = txtPhoneAuthCode.getText().toString().trim();
            if (TextUtils.isEmpty(phoneAuthCode)) {
                showActivityMessage(context.getString(R.string.phone_auth_put_numbers));
            } else {
                // Confirm neither dismisses the dialog nor stops the timer here.
                listener.onConfirm(phoneAuthCode);
            }
        });
        ((UnderlineClickableTextView) findViewById(R.id.txt_phone_auth_code_retry)).setOnClickListener(v -> {
            listener.onRetry();
            // 재시작
            final TextView txtTimer = (TextView) findViewById(R.id.txt_phone_auth_code_timer);
            startCountdown(txtTimer);
            // 안내 문구 수정
            ((TextView) findViewById(R.id.txt_phone_auth_code_comment)).setText(R.string.phone_auth_sent_again);
            // 인증번호 입력 필드 초기화
            ((EditText) findViewById(R.id.txt_phone_auth_code)).setText("");
        });

        ((UnderlineClickableTextView)findViewById(R.id.txt_phone_auth_code_myinfo)).setOnClickListener(new MyInfoClickListener(listener));
    }

    /**
     * listener class for the view
     */
    public interface PhoneAuthCodeConfirmListener {
        /**
         * on ok button clicked
         *
         * @param phoneAuthCode the entered auth code
         */
        void onConfirm(@NotNull final String phoneAuthCode);

        /**
         * on retry button clicked
         */
        void onRetry();

        /**
         * on cancel button clicked
         */
        void onCancel();

        /**
         * on myinfo text button clicked
         */
        void onMyInfoClick();
    }

    private void startCountdown(@NotNull final TextView textView) {
        timer.stop();
        // Passes 3 * 60 * 1000 = 180000 with a step of 1000. TimerCallback divides each tick value
        // by 1000, so a tick of 180000 would show as 180 seconds.
        timer.start(3 * 60 * 1000, 1000, new TimerCallback(textView));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The timer is stopped after super.dismiss. That call returns early for a destroyed
        // activity, so the timer is still stopped in that case.
        timer.stop();
    }
}
