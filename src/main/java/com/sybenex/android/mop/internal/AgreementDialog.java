/*
 * Shows a terms agreement dialog and reports the user's choices to the ShowAgreement callback. A
 * display type from 1 to 6 picks which checkboxes and texts appear. The constructor runs
 * setDisplayType, which binds views from mView and fills the texts from the
 * AGREEMENT_DISPLAY_TEXT_LIST entry. Each checkbox change goes through onCheckedChanged into
 * clickCheckBox, which enables the start button only when the required boxes are ticked. Either
 * start button ends in clickStart, which builds a JSON result from the checkbox states and
 * dismisses; the close button or back key instead records a cancel for isUserCancelled. Push
 * option toasts go into a queue so they show one after another.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.CallbackHelper;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AgreementDialog extends BaseNcDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Describes one agreement row: the suffix of its string resource name after UI_STRING, whether
     * it gets the required or the optional label, and whether a link icon follows the text. The
     * required flag only picks the label and colour; clickCheckBox decides on its own which boxes
     * gate the start button.
     */
    private class AgreementText {
        private String resourceText;
        private boolean required;
        private boolean linked;

        public AgreementText(String resourceText, boolean required, boolean linked) {
            this.resourceText = resourceText;
            this.required = required;
            this.linked = linked;
        }

        public String getResourceText() { return resourceText; }
        public boolean isLinked() { return linked; }
        public boolean isRequired() { return required; }
    }

    private static final String TAG = AgreementDialog.class.getSimpleName();
    /**
     * Prefix joined with a row or label name to form string resource names, e.g.
     * "ncmop_agreement_ui_" + "privacy".
     */
    private final String UI_STRING = "ncmop_agreement_ui_";
    private final String RESPONSE_PUSH_AD = "ad_push_enable";
    private final String RESPONSE_PUSH_AD_NIGHT = "night_push_enable";
    private final String RESPONSE_PUSH_OPTIONS = "push_options";
    private final String RESPONSE_EXTRA = "extra";
    private final String RESPONSE_NEWSLETTER = "newsletter_enable";
    /**
     * Values written into the result JSON for switches that are on or off.
     */
    private final String RESPONSE_ON = "1";
    private final String RESPONSE_OFF = "0";
    /**
     * Pattern for the timestamp added to each push option toast.
     */
    private final String DATE_FORMAT = "MM/dd/yyyy HH:mm";

    /**
     * Each display type must have an entry in AGREEMENT_DISPLAY_TEXT_LIST. The order of that
     * entry's array fixes the checkbox index used everywhere, and every entry starts with
     * game_service at index 0 and privacy at index 1.
     */
    public static final int AGREEMENT_DISPLAY_TYPE_1 = 1;
    public static final int AGREEMENT_DISPLAY_TYPE_2 = 2;
    public static final int AGREEMENT_DISPLAY_TYPE_3 = 3;
    public static final int AGREEMENT_DISPLAY_TYPE_4 = 4;
    public static final int AGREEMENT_DISPLAY_TYPE_5 = 5;
    public static final int AGREEMENT_DISPLAY_TYPE_6 = 6;

    private Button mAgreementAndStart;
    private TableRow mAgreementSub;
    private Button mStart;
    private ImageButton mClose;
    private List<TextView> mAgreementTxtList;
    private List<CheckBox> mAgreementCheckList;
    private View mView;
    private Locale mLocale;

    private int mDisplayType;
    private String mTermsUrl;
    private String mPrivacyUrl;
    /**
     * Set once the combined agree-and-start button is pressed; after that onClick ignores every
     * click.
     */
    private boolean mStartClicked;
    /**
     * Set by the close button or back key and read through isUserCancelled.
     */
    private boolean mUserCancelled;
    /**
     * Loaded only for display types 1 and 6; for the others both toast texts stay null.
     */
    private String mPushAdDayToastText;
    private String mPushAdNightToastText;
    /**
     * Toasts waiting to be shown; the head is the toast on screen while mToastQueueRunning is
     * true.
     */
    private Queue<Toast> mToastQueue;
    private boolean mToastQueueRunning;

    /**
     * Maps each display type to its rows in order. Row i is bound to the views chk_agreement_i and
     * txt_agreement_i. Double-brace initialisation builds an anonymous HashMap subclass for each
     * dialog.
     */
    private final Map<Integer, AgreementText[]> AGREEMENT_DISPLAY_TEXT_LIST = new HashMap<Integer, AgreementText[]>() {{
        put(AGREEMENT_DISPLAY_TYPE_1, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("push_option_ad_night", false, false)
        });
        put(AGREEMENT_DISPLAY_TYPE_2, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("transfer_personal_information", true, true)
        });
        put(AGREEMENT_DISPLAY_TYPE_3, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("transfer_personal_information", true, false)
        });
        put(AGREEMENT_DISPLAY_TYPE_4, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true)
        });
        put(AGREEMENT_DISPLAY_TYPE_5, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("newsletter", false, false),
        });
        put(AGREEMENT_DISPLAY_TYPE_6, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("push_option_ad_day", false, false),
                new AgreementText("push_option_ad_night", false, false),
        });
    }};

    private AgreementDialog(Context context, int displayType, String termsUrl, String privacyUrl) {
        super(context);
        mDisplayType = displayType;
        mTermsUrl = termsUrl;
        mPrivacyUrl = privacyUrl;
        mToastQueue = new ConcurrentLinkedQueue<>();
        mToastQueueRunning = false;
        // Reads mView, so setupUi must already have inflated the layout when this line runs.
        setDisplayType(mDisplayType);
    }

    /**
     * Static factory. displayType must be 1 to 6; any other value has no map entry, and
     * setInstance then throws NullPointerException.
     */
    public static AgreementDialog build(Context context, int displayType, String termsUrl, String privacyUrl) {
        return new AgreementDialog(context, displayType, termsUrl, privacyUrl);
    }

    /**
     * Ticks every unchecked box before starting. Each setChecked call fires onCheckedChanged, so
     * push option toasts may be queued while the dialog closes.
     */
    private void clickAgreementAndStart() {
        mStartClicked = true;
        for (CheckBox agreementCheck : mAgreementCheckList) {
            if(!agreementCheck.isChecked()) {
                agreementCheck.setChecked(true);
            }
        }
        clickStart();
    }

    /**
     * Disables the start button first, then enables it again only if the required boxes are
     * ticked: boxes 0 and 1 always, plus box 2 for types 2 and 3, where the transfer row is
     * required.
     */
    private void clickCheckBox() {
        mStart.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_agreement_disable"));
        mStart.setClickable(false);
        boolean checkedRequired =
                mAgreementCheckList.get(0).isChecked() &&
                mAgreementCheckList.get(1).isChecked();

        if(mDisplayType == AGREEMENT_DISPLAY_TYPE_2 || mDisplayType == AGREEMENT_DISPLAY_TYPE_3) {
            checkedRequired = checkedRequired && mAgreementCheckList.get(2).isChecked();
        }
        if (checkedRequired) {
            mStart.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_agreement_enable"));
            mStart.setClickable(true);
        }
    }

    /**
     * Dismisses without touching the callback, so the ShowAgreement callback stays registered.
     */
    private void clickClose() {
        dismiss();
        mUserCancelled = true;
    }

    /**
     * push_options always gets ad_push_enable "1" unless type 6 replaces it with box 2's state.
     * Type 1 adds night_push_enable from box 2. Type 5 adds extra.newsletter_enable from box 2.
     * Type 6 sets both push keys from boxes 2 and 3. Example: type 6 with box 2 ticked and box 3
     * clear gives {"push_options":{"ad_push_enable":"1","night_push_enable":"0"}}.
     */
    private void clickStart() {
        NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.ShowAgreement);
        if (callback != null) {
            NcJSONObject jsonResultData = new NcJSONObject();
            NcJSONObject jsonPushData = new NcJSONObject();
            jsonPushData.put(RESPONSE_PUSH_AD, RESPONSE_ON);
            if(mDisplayType == AGREEMENT_DISPLAY_TYPE_1) {
                jsonPushData.put(RESPONSE_PUSH_AD_NIGHT, mAgreementCheckList.get(2).isChecked() ? RESPONSE_ON : RESPONSE_OFF);
            }
            if(mDisplayType == AGREEMENT_DISPLAY_TYPE_5) {
                NcJSONObject jsonExtraData = new NcJSONObject();
                jsonExtraData.put(RESPONSE_NEWSLETTER, mAgreementCheckList.get(2).isChecked() ? RESPONSE_ON : RESPONSE_OFF);
                jsonResultData.put(RESPONSE_EXTRA, jsonExtraData);
            }
            if(mDisplayType == AGREEMENT_DISPLAY_TYPE_6) {
                jsonPushData.put(RESPONSE_PUSH_AD, mAgreementCheckList.get(2).isChecked() ? RESPONSE_ON : RESPONSE_OFF);
                jsonPushData.put(RESPONSE_PUSH_AD_NIGHT, mAgreementCheckList.get(3).isChecked() ? RESPONSE_ON : RESPONSE_OFF);
            }
            jsonResultData.put(RESPONSE_PUSH_OPTIONS, jsonPushData);

            LogUtils.d(TAG, "result data : %s", jsonResultData);

            // The callback is removed after one completion, so later presses cannot deliver a
            // second result. dismiss below runs even when no callback is registered.
            callback.onCompleted(NcResultBuilder.buildSuccess(jsonResultData));
            CallbackHelper.get().unregisterCallback(CallbackHelper.CallbackId.ShowAgreement);
        }
        dismiss();
    }

    /**
     * Returns three spaces; the middle character carries both the link icon and a click handler
     * that opens the link for row index.
     */
    private SpannableString makeLinkedSpan(final int displayType, final int index) {
        SpannableString spannableString = new SpannableString("   ");
        Bitmap linkImage = ResourceUtils.getBitmapFromResource(NcPlatformSdk.getApplicationContext(), "ncmop_img_agreement_link");
        spannableString.setSpan(
            new ImageSpan(NcPlatformSdk.getApplicationContext(), linkImage, 0) {
                // Image 가운데 정렬
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                    // Moves the image so its bottom sits on the line bottom, raised by half the
                    // font descent, to centre it vertically. E.g. bottom 100, drawable bottom 40
                    // and descent 8 give transY 60 - 4 = 56.
                    Drawable drawable = getDrawable();
                    // Saving and then restoring the canvas keeps this translation from moving
                    // later drawing.
                    canvas.save();
                    int transY = bottom - drawable.getBounds().bottom;
                    transY -= paint.getFontMetricsInt().descent / 2;

                    canvas.translate(x, transY);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            },
            1,
            2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onLinkClick(displayType, index);
            }
        }, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Builds the required or optional label from string resources and colours its whole length.
     * setAgreementTexts appends the label right after each row's text.
     */
    private SpannableString makeRequiredSpan(boolean required) {
        String requiredText;
        ForegroundColorSpan colorSpan;
        if (required) {
            requiredText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "required");
            colorSpan = new ForegroundColorSpan(Color.parseColor("#b88964"));
        } else {
            requiredText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "optional");
            colorSpan = new ForegroundColorSpan(Color.parseColor("#868686"));
        }
        SpannableString requiredSpan = new SpannableString(requiredText);
        requiredSpan.setSpan(colorSpan, 0, requiredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return requiredSpan;
    }

    /**
     * Index 0 opens the terms URL, 1 opens the privacy URL, and 2 opens a popup whose agree button
     * ticks box 2; other indexes do nothing. The casts need mContext to be an Activity, or they
     * throw ClassCastException.
     */
    private void onLinkClick(int displayType, int index) {
        switch (index) {
            case 0: // go to term url popup
                NcPlatformSdk.openWebView((Activity)mContext, mTermsUrl,false, null);
                break;
            case 1: // go to privacy url popup
                NcPlatformSdk.openWebView((Activity)mContext, mPrivacyUrl,false, null);
                break;
            case 2: // gdpr text popup
                // A separate dialog shown over this one. Ticking box 2 from its agree button fires
                // onCheckedChanged, which checks the start button again.
                new BaseNcDialog(mContext) {
                    @Override
                    protected void setupUi() {
                        View mView = LayoutInflater.from(NcPlatformSdk.getApplicationContext())
                                .inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_agreement_gdpr_popup"), null);
                        Button mGDPRAgree = mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_agreement_gdpr"));
                        ImageButton mGDPRClose = mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_agreement_gdpr_close"));
                        mGDPRAgree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAgreementCheckList.get(2).setChecked(true);
                                dismiss();
                            }
                        });
                        mGDPRClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                        setContentView(mView);
                    }
                }.show();
                break;
        }
    }

    /**
     * For each row, joins the row text and its label into one span that toggles box i when tapped,
     * then adds the link icon for linked rows. Must run after setInstance, which fills the view
     * lists indexed here.
     */
    private void setAgreementTexts(int displayType) {
        AgreementText[] agreements = AGREEMENT_DISPLAY_TEXT_LIST.get(displayType);

        for(int i=0; i<agreements.length; i++) {
            AgreementText item = agreements[i];
            if(item != null) {
                String resourceString = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + item.getResourceText());
                CharSequence combinedSpan = TextUtils.concat(resourceString, makeRequiredSpan(item.isRequired()));
                SpannableString spannableClickSpan = new SpannableString(combinedSpan);
                // Copied into an effectively final local, so each click handler captures its own
                // row's index.
                int index = i;
                spannableClickSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mAgreementCheckList.get(index).setChecked(!mAgreementCheckList.get(index).isChecked());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the whole-row click area from being drawn underlined like a link.
                        ds.setUnderlineText(false);
                    }
                }, 0, spannableClickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                CharSequence finalSpan = spannableClickSpan;
                if(item.isLinked()) {
                    finalSpan = TextUtils.concat(finalSpan, makeLinkedSpan(displayType, i));
                }
                // LinkMovementMethod sends taps to ClickableSpans. The override clears the
                // selection and makes the highlight transparent, so a tapped row does not stay
                // tinted.
                mAgreementTxtList.get(i).setMovementMethod(new LinkMovementMethod() {
                    @Override
                    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                        Selection.removeSelection(buffer);
                        widget.setHighlightColor(Color.argb(0, 0, 0, 0));
                        return super.onTouchEvent(widget, buffer, event);
                    }
                });
                mAgreementTxtList.get(i).setText(finalSpan);
            } else {
                // A null entry hides its text view instead of filling it.
                mAgreementTxtList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * setInstance runs first because setAgreementTexts fills the lists it builds. Only types 1 and
     * 6 show the sub row and load toast texts; every other type returns early and leaves both
     * toast texts null.
     */
    private void setDisplayType(int displayType) {
        setInstance(displayType);
        setAgreementTexts(displayType);
        switch (displayType) {
            case AGREEMENT_DISPLAY_TYPE_1:
                ((TextView)mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"txt_agreement_sub_0"))).setText(
                        ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "game_service_sub_text_deprecated")
                );
                mAgreementSub.setVisibility(View.VISIBLE);
                mPushAdDayToastText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "toast_push_option_ad");
                break;
            case AGREEMENT_DISPLAY_TYPE_6:
                ((TextView)mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"txt_agreement_sub_0"))).setText(
                        ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "game_service_sub_text")
                );
                mAgreementSub.setVisibility(View.VISIBLE);
                mPushAdDayToastText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "toast_push_option_ad_day");
                break;
            default:
                return;
        }
        mPushAdNightToastText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "toast_push_option_ad_night");
    }

    /**
     * Binds and shows the first n checkbox and text views, where n is the row count for
     * displayType; views past n keep their layout visibility. The start button starts unclickable
     * until clickCheckBox enables it.
     */
    private void setInstance(int displayType) {
        mAgreementTxtList = new ArrayList<>();
        mAgreementCheckList = new ArrayList<>();

        for(int i=0; i<AGREEMENT_DISPLAY_TEXT_LIST.get(displayType).length; i++) {
            mAgreementCheckList.add((CheckBox) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "chk_agreement_" + i)));
            // With this listener set, every checkbox change, including changes made by code,
            // passes through onCheckedChanged.
            mAgreementCheckList.get(i).setOnCheckedChangeListener(this);
            mAgreementCheckList.get(i).setVisibility(View.VISIBLE);
            mAgreementTxtList.add((TextView) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_agreement_" + i)));
            mAgreementTxtList.get(i).setVisibility(View.VISIBLE);
        }

        mAgreementSub = mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"tablerow_agreement_sub"));
        mAgreementAndStart = mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_agreement_and_start"));
        mStart = mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_start"));
        mClose = mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_agreement_close"));

        mAgreementAndStart.setOnClickListener(this);
        mStart.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mStart.setClickable(false);
    }

    /**
     * Adds the current time in DATE_FORMAT, using the mLocale set by setupUi, and starts the queue
     * only when it is idle.
     */
    private void showToast(String text) {
        String dateString = Utils.getFullDateTimeForDateFormat(System.currentTimeMillis(), DATE_FORMAT, mLocale);
        mToastQueue.add(Toast.makeText(mContext, text + " - " + dateString, Toast.LENGTH_SHORT));
        if (!mToastQueueRunning) {
            showToastQueue();
        }
    }

    /**
     * Shows the head toast, then after 2000 ms removes it and either shows the next one or marks
     * the queue idle. new Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    private synchronized void showToastQueue() {
        mToastQueueRunning = true;
        if (mToastQueue.size() > 0) {
            mToastQueue.peek().show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToastQueue.remove();
                    if (mToastQueue.size() == 0) {
                        mToastQueueRunning = false;
                    } else {
                        showToastQueue();
                    }
                }
            }, 2000);
        }
    }

    /**
     * True only after the close button or back key; starting leaves it false.
     */
    public boolean isUserCancelled() {
        return mUserCancelled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mUserCancelled = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        clickCheckBox();
        if (!isChecked) {
            return;
        }

        String toastText = null;
        switch (mDisplayType) {
            case AGREEMENT_DISPLAY_TYPE_1:
                if (buttonView == mAgreementCheckList.get(0)) {
                    toastText = mPushAdDayToastText;
                } else if (buttonView == mAgreementCheckList.get(2)) {
                    toastText = mPushAdNightToastText;
                }
                break;
            case AGREEMENT_DISPLAY_TYPE_6:
                if (buttonView == mAgreementCheckList.get(2)) {
                    toastText = mPushAdDayToastText;
                } else if(buttonView == mAgreementCheckList.get(3)) {
                    toastText = mPushAdNightToastText;
                }
                break;
        }

        if (toastText != null) {
            showToast(toastText);
        }
    }

    @Override
    public void onClick(View v) {
        if (mStartClicked) {
            return;
        }
        if (v == mAgreementAndStart) {
            clickAgreementAndStart();
        } else if (v == mStart) {
            clickStart();
        } else if (v == mClose) {
            clickClose();
        }
    }

    @Override
    protected void setupUi() {
        Configuration config = NcPlatformSdk.getApplicationContext().getResources().getConfiguration();
        mLocale = config.locale;
        mView = LayoutInflater.from(NcPlatformSdk.getApplicationContext())
                .inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_agreement"), null);
        setContentView(mView);
    }
}
