package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybenex.android.mop.internal.RatingView;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * (Android only) The class good reviews dialog
 * This class is no need initialized by user
 * 
 * <i class="ko">
 * <span>Android 전용</span><br> 
 * 앱 스토어의 Good Reviews 다이얼로그를 처리하는 클래스<br>
 * 사용자가 직접 생성할 필요가 없습니다.
 */
public class NcGoodReviewsDialog extends BaseNcDialog implements View.OnClickListener {
    /**
     * Feedback dialog with a rating, a feedback type picker and free text. The type names and
     * codes come from two parallel resource arrays loaded in setupUi.
     */
    private static final String TAG = NcGoodReviewsDialog.class.getSimpleName();

    /**
     * Rating View
     */
    private RatingView mRatingView;

    private TextView mReviewStatusText;

    /**
     * Feedback type selector
     */
    private TextView mFeedbackTypeText;

    private EditText mfeedBackContentText;

    private View.OnClickListener mOnSubmitListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    private ImageButton mDoneBtn;

    private ImageButton mCloseBtn;

    /**
     * Index-aligned with mFeedbackTypeNames: the code at index i belongs to the name at index i.
     */
    private int[] mFeedbackTypeCodes;

    private String[] mFeedbackTypeNames;

    public NcGoodReviewsDialog(Context context) {
        // Uses a translucent, title-less theme.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Maps a displayed type name back to its code by linear search. It returns 0 when no name
     * matches. If names repeat, the first match wins, so type names must be unique to keep codes
     * apart.
     */
    private int feedTypeNameToFeedTypeCode(String feedTypeName) {
        int feedTypeCode = 0; 
        
        for (int i = 0; i < mFeedbackTypeNames.length; i++) {
            if (TextUtils.equals(feedTypeName, mFeedbackTypeNames[i])) {
                // This reads the codes array at the index of the matched name, so the codes array
                // must be at least as long as the names array.
                feedTypeCode = mFeedbackTypeCodes[i];
                break;
            }
        }
        return feedTypeCode;
    }

    @Override
    public void cancel() {
        // With a cancel listener set, only the listener runs and super.cancel is not called, so
        // the dialog stays open unless the listener closes it.
        if (mOnCancelListener == null) {
            try {
                super.cancel();
            } catch (Exception e) {
                // Exceptions from the base cancel are logged and swallowed, so cancel never throws
                // from here.
                LogUtils.w(TAG, "Exception : ", e);            
            }
        } else {
            mOnCancelListener.onCancel(this);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions from the base dismiss are logged at error level and swallowed.
            super.dismiss();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    /**
     * <i class="ko">사용자가 입력한 상세 피드백 내용을 반환합니다.</i><br>
     * get user feedback content
     * 
     * @return Feedback content
     */
    public String getFeedbackContent() {
        // Valid only after setupUi has bound the views.
        return mfeedBackContentText.getText().toString();
    }

    /**
     * <i class="ko">사용자가 선택한 평가 점수를 반환합니다.</i><br>
     * get user's feedback score result
     * 
     * @return Score
     */
    public int getFeedbackScore() {
        return mRatingView.getRatingPoint();
    }

    /**
     * <i class="ko">사용자가 선택한 상세 피드백 타입을 반환합니다.</i><br>
     * get user's feedback type
     * 
     *
     * @return user's feedback type
     */
    public int getFeedbackType() {
        // The chosen type is read back from the label text, so whatever that label shows decides
        // the code; 0 means no name matched.
        int feedTypeCode = feedTypeNameToFeedTypeCode(mFeedbackTypeText.getText().toString());
        return feedTypeCode;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mFeedbackTypeText.getId()) {
            // The picker uses mContext, while the views in setupUi are inflated from the
            // application context.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mReviewStatusText.getText());
            builder.setItems(mFeedbackTypeNames, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the same names array given to setItems, so it is always in
                    // range.
                    mFeedbackTypeText.setText(mFeedbackTypeNames[which]);
                }
            });
            builder.show();
        } else if (view.getId() == mDoneBtn.getId()) {
            if (mOnSubmitListener != null) {
                mOnSubmitListener.onClick(view);
            }
        } else if (view.getId() == mCloseBtn.getId()) {
            cancel();
        }
    }

    /**
     * <i class="ko">사용자가 Good Reviews 다이얼로그를 취소했을때 호출되는 리스너를 설정합니다.</i><br>
     * 
     * set callback Listener of canceling Good Reviews dialog
     * @param listener callback listener
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // The listener is kept in this class and not passed to the base Dialog; cancel calls it
        // directly.
        mOnCancelListener = listener;
    }

    /**
     * <i class="ko">사용자가 Good Reviews 다이얼로그를 submit 했을 때 호출되는 리스너를 설정합니다.</i><br>
     * 
     * set callback Listener of submitting Good Reviews dialog
     * @param listener callback listener
     */
    public void setOnSubmitListener(View.OnClickListener listener) {
        mOnSubmitListener = listener;
    }

    @Override
    protected void setupUi() {
        // Both arrays are looked up by resource name at run time. The names array must not be
        // empty, because index 0 is shown as the default below.
        mFeedbackTypeCodes = NcPlatformSdk.getApplicationContext().getResources().getIntArray(ResourceUtils.getArrayResId(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_feedback_type_code"));
        mFeedbackTypeNames = NcPlatformSdk.getApplicationContext().getResources().getStringArray(ResourceUtils.getArrayResId(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_feedback_type_name"));
        // Inflated with a null parent, so the layout's root parameters are not applied until
        // setContentView.
        View view = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_good_reviews"), null);

        mRatingView = (RatingView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ncmop_rating_view"));

        mReviewStatusText = (TextView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ncmop_review_status"));

        mFeedbackTypeText = (TextView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ncmop_feedback_type"));

        mfeedBackContentText = (EditText) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ncmop_feedback_content"));

        mFeedbackTypeText.setOnClickListener(this);
        // The first type name is preselected, so getFeedbackType returns the first code until the
        // user picks another.
        mFeedbackTypeText.setText(mFeedbackTypeNames[0]);
        
        mDoneBtn = (ImageButton) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ncmop_done"));
        mDoneBtn.setOnClickListener(this);

        mCloseBtn = (ImageButton) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ncmop_close"));
        mCloseBtn.setOnClickListener(this);

        setContentView(view);
    }
}
