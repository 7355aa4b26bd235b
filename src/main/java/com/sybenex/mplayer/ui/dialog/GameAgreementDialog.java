/*
 * Collects the user's agreement to the game terms before starting, and the layout and rules depend
 * on the region read once at construction. In the NCS region two optional boxes (night and ad) are
 * shown, the third required box is hidden, and only required 1 and 2 gate the start button; other
 * regions require all three. One shared check listener recomputes the start button state on every
 * toggle and queues a toast whenever an optional box is checked. Start, start-with-all and close
 * each report to GameAgreementListener and then dismiss. Toasts pass through a queue that shows
 * them one at a time, two seconds apart.
 */
package com.sybenex.mplayer.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.ui.dialog.base.BaseNormalDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

/**
 * 게임 약관 동의 다이얼로그
 *
 * - 약관 링크를 누르면 동의서 본문을 다이얼로그로 띄움
 * - 필수 1,2 (NCS 리전이 아니면 필수 3까지) 모두 동의해야 시작 버튼이 활성화됨
 * - NCS 리전에서는 선택 1,2의 동의 여부를 콜백에서 전달
 *
 */
public final class GameAgreementDialog extends BaseNormalDialog {

    private final GameAgreementListener listener;

    private final Region region;
    /**
     * Toasts waiting to be shown; the head is the toast currently on screen until its two-second
     * slot ends.
     */
    private Queue<Toast> toastQueue;
    /**
     * True while a showNextToast chain is running, so that addToastMessage does not start a second
     * chain.
     */
    private boolean toastShowing;

    private final String dayAgreeText;
    private final String nightAgreeText;

    private static final String TAG = GameAgreementDialog.class.getSimpleName();

    public GameAgreementDialog(@NotNull final Context context, @NotNull GameAgreementListener gameAgreementCallback) {

        super(context);

        listener = gameAgreementCallback;

        dayAgreeText = context.getString(R.string.agreement_toast_day_agree);
        nightAgreeText = context.getString(R.string.agreement_toast_night_agree);

        toastQueue = new ConcurrentLinkedQueue();
        // All visibility choices and enable rules below use this single region value.
        region = Environment2.INSTANCE.getRegion();

        setContentView(R.layout.dialog_game_agreement);

        toastShowing = false;

        ((TextView) findViewById(R.id.txt_agreement_required_sub_1)).setVisibility(region == Region.NCS ? View.VISIBLE : View.GONE);

        ((LinearLayout) findViewById(R.id.layout_agreement_required_3)).setVisibility(region == Region.NCS ? View.GONE : View.VISIBLE);

        ((LinearLayout) findViewById(R.id.layout_agreement_optional_1)).setVisibility(region == Region.NCS ? View.VISIBLE : View.GONE);

        ((LinearLayout) findViewById(R.id.layout_agreement_optional_2)).setVisibility(region == Region.NCS ? View.VISIBLE : View.GONE);

        final Button buttonStartWithAll = (Button) findViewById(R.id.btn_agreement_start_with_all);
        final Button buttonStart = (Button) findViewById(R.id.btn_agreement_start);

        final CheckBox required1 = (CheckBox) findViewById(R.id.chk_agreement_required_1);
        final CheckBox required2 = (CheckBox) findViewById(R.id.chk_agreement_required_2);
        final CheckBox required3 = (CheckBox) findViewById(R.id.chk_agreement_required_3);
        final CheckBox optional1 = (CheckBox) findViewById(R.id.chk_agreement_optional_1);
        final CheckBox optional2 = (CheckBox) findViewById(R.id.chk_agreement_optional_2);

        // Maps each checkbox's view id to its view, both for the enable check and for attaching
        // the shared listener to every box.
        final Map<Integer, CheckBox> checkBoxMap = new HashMap<>();
        checkBoxMap.put(R.id.chk_agreement_required_1, required1);
        checkBoxMap.put(R.id.chk_agreement_required_2, required2);
        checkBoxMap.put(R.id.chk_agreement_required_3, required3);
        checkBoxMap.put(R.id.chk_agreement_optional_1, optional1);
        checkBoxMap.put(R.id.chk_agreement_optional_2, optional2);

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {

                // Only the two optional boxes produce toasts, and only when they are checked;
                // unchecking queues nothing.
                int checkId = compoundButton.getId();

                switch (checkId) {
                    case R.id.chk_agreement_optional_1:
                        if (isChecked) {
                            addToastMessage(nightAgreeText);
                        }
						break;
                    case R.id.chk_agreement_optional_2:
						if (isChecked) {
							addToastMessage(dayAgreeText);
						}
                        break;
                    default:
                        break;
                }

                //필수 약관 체크 여부에 따라 시작 버튼 활성화 지정
                boolean enableButton = false;

                // Required 3 is not tested in NCS because its layout is hidden there.
                if (region == Region.NCS) {
                    //국내는, 국내 필수 약관에 대해서만 체크가 되면 체크 가능
                    enableButton = checkBoxMap.get(R.id.chk_agreement_required_1).isChecked() &&
                                   checkBoxMap.get(R.id.chk_agreement_required_2).isChecked();
                } else {
                    enableButton = checkBoxMap.get(R.id.chk_agreement_required_1).isChecked() &&
                                   checkBoxMap.get(R.id.chk_agreement_required_2).isChecked() &&
                                   checkBoxMap.get(R.id.chk_agreement_required_3).isChecked();
                }

                // The enabled or disabled look comes from the background drawable, while
                // setClickable controls whether taps reach the listener.
                if (enableButton) {
                    buttonStart.setBackgroundResource(R.drawable.ncmop_btn_agreement_enable);
                    buttonStart.setClickable(true);
                } else {
                    buttonStart.setBackgroundResource(R.drawable.ncmop_btn_agreement_disable);
                    buttonStart.setClickable(false);
                }


            }
        };

        // The listener is attached to all five boxes, including the ones hidden for the current
        // region.
        for(Map.Entry<Integer, CheckBox> item : checkBoxMap.entrySet() ) {
            item.getValue().setOnCheckedChangeListener(checkedChangeListener);
        }

        ((ImageView) findViewById(R.id.img_link_required_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new WebViewDialog with the terms URL from Environment2.
                new WebViewDialog(context, context.getString(R.string.word_terms), Environment2.INSTANCE.getTermsUrl()).show();
            }
        });

        ((ImageView) findViewById(R.id.img_link_required_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebViewDialog(context, context.getString(R.string.word_privacy), Environment2.INSTANCE.getPrivacyUrl()).show();
            }
        });

        buttonStartWithAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toasts are queued only in NCS, the only region where the optional terms are
                // shown.
                if (region == Region.NCS) {

                    addToastMessage(dayAgreeText);
                    addToastMessage(nightAgreeText);
                }

                // Reports true for both options in every region without reading any checkbox.
                listener.onAgree(true, true);
                dismiss();
            }
        });

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (region == Region.NCS) {

                    // Repeats the enable rule, so a click with a required box unchecked returns
                    // without reporting or dismissing.
                    if (!required1.isChecked() || !required2.isChecked()) {
                        return;
                    }

                    final boolean isNightChecked = optional1.isChecked();
                    final boolean isAdChecked = optional2.isChecked();

                    // The listener is told first; the toasts are queued afterwards and keep
                    // showing after the dismiss below.
                    listener.onAgree(isNightChecked, isAdChecked);

                    if (isNightChecked) {
                        addToastMessage(nightAgreeText);
                    }

                    if (isAdChecked) {
                        addToastMessage(dayAgreeText);
                    }

                } else {
                    if (!required1.isChecked() || !required2.isChecked() || !required3.isChecked()) {
                        return;
                    }

                    // Outside NCS the optional terms are not shown, so both options are reported
                    // as true.
                    listener.onAgree(true, true);
                }

                dismiss();
            }
        });


        ((ImageButton) findViewById(R.id.btn_agreement_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports onCancel only; no agreement values are sent.
                listener.onCancel();
                dismiss();
            }
        });
    }

    //큐에 쌓인 토스트를 2초 간격으로 순서대로 표시
    private synchronized void showNextToast() {
        toastShowing = true;

        if (toastQueue.size() <= 0) {
            return;
        }

        toastQueue.peek().show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The head is removed only after its slot has ended, so peek() above always shows
                // the oldest pending toast.
                toastQueue.remove();
                if (toastQueue.size() == 0) {
                    toastShowing = false;
                } else {
                    showNextToast();
                }
            }
        }, 2000);
    }

    private void addToastMessage(String message) {
        // A timestamp from Utils.getPushDateString is appended after a fixed separator string.
        String nowDate = Utils.getPushDateString(System.currentTimeMillis());
        toastQueue.add(Toast.makeText(context, message + "\u3164-\u3164" + nowDate, Toast.LENGTH_SHORT));

        // A new chain starts only when none is running; otherwise the running chain reaches this
        // toast in order.
        if (!toastShowing) {
            showNextToast();
        }
    }

    /**
     * Callback for the dialog's outcome: onAgree carries the night and ad-info choices, and
     * onCancel is sent when the close button is tapped.
     */
    public interface GameAgreementListener {

        void onCancel();
		void onAgree(boolean agreeNight, boolean agreeAdInfoSend);
	}
}
