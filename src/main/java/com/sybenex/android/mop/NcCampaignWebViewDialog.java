/*
 * Shows a queue of web-type campaigns in a dimmed, translucent dialog, one CampaignView at a time.
 * setCampaignStack keeps only the items with eType 1, pushes a view for each one and opens the
 * view on top of the stack. Whenever a view comes to the front, the next one in the stack is
 * inserted behind it and loaded in advance. Closing a view calls stackPop, which reveals that
 * preloaded view, and the dialog cancels itself once the stack is empty. These steps share the
 * stack, mLayout and topCampaignView, so setCampaignStack has to run before any view event can
 * arrive.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 캠페인 여러개를 다 보여주는 공통 Dialog
 * 
 */
class NcCampaignWebViewDialog extends BaseNcDialog {
    private static final String TAG = "NcCampaignWebViewDialog";
    /**
     * Only campaigns whose eType equals this value become views; every other item in the list is
     * dropped.
     */
    private static final int TYPE_WEB_VIEW = 1;


    /**
     * The view currently in front. stackPop removes its root from mLayout before it replaces it.
     */
    private CampaignView topCampaignView;
    /**
     * Stays true only while the first view is up. stackPop clears it, so page loads in later views
     * never show the spinner.
     */
    private boolean mProgressVisible = true;
    private RelativeLayout mLayout;
    private Stack<CampaignView> mStack;
    /**
     * The number of views built by setCampaignStack, counted before any pop, so it does not shrink
     * as views close.
     */
    private int mCampaignTotalCount;

    NcCampaignWebViewDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setFlagsFromParentActivity(context);
    }

    int getCampaignTotalCount() {
        return mCampaignTotalCount;
    }

    private CampaignView createCampaignView(NcJSONObject campaign) throws JSONException {
        CampaignView campaignView = new CampaignView(mContext);
        campaignView.setCampaign(campaign);

        campaignView.setOnEventListener(new CampaignView.OnEventListener() {

            @Override
            public void onClose() {
                LogUtils.d(TAG, "campaignView onClose");
                stackPop();
            }

            @Override
            public void onWebViewClientPageEvent(int currentState) {
                LogUtils.d(TAG, "campaignView setOnWebViewPageStateListener : %s", currentState);
                // 0: 페이지 로딩 시작, 1: 페이지 로딩 완료
                if (currentState == 0) {
                    showProgressSpinner();
                } else if (currentState == 1) {
                    hideProgressSpinner();
                }
            }

            @Override
            public void onAllDismiss() {
                LogUtils.d(TAG, "campaignView onAllDismiss");
                // Emptying the stack first makes the stackPop that follows take its cancel branch.
                mStack.removeAllElements();
                stackPop();
            }
        });

        return campaignView;

    }

    @Override
    protected void setupUi() {
        setDim();
    }

    void setCampaignStack(List<JSONObject> campaigns) throws JSONException {
        mStack = new Stack<CampaignView>();
        // Stack.add pushes onto the top, so the last qualifying item is shown first: for items A,
        // B and C, all of type 1, C opens, then B, then A.
        for (JSONObject item:campaigns) {
            NcJSONObject ncJSONObject = NcJSONObject.toNcJsonObject(item);
            if (ncJSONObject != null && ncJSONObject.optInt("eType") == TYPE_WEB_VIEW) {
                mStack.add(createCampaignView(ncJSONObject));
            }
        }
        mCampaignTotalCount = mStack.size();
        LogUtils.d(TAG, "mStack campaign size : %s", mCampaignTotalCount);
        openFirstCampaignView();
    }

    private void openFirstCampaignView() {
        if (mStack == null || mStack.size() <= 0) {
            return;
        }

        mLayout = new RelativeLayout(mContext);
        mProgressVisible = true;
        topCampaignView = mStack.pop();
        topCampaignView.showView();
        mLayout.addView(topCampaignView.getRootView());
        topCampaignView.loadUrl(true);
        openNextCampaignView();
        setContentView(mLayout);
    }

    private void openNextCampaignView() {
        if (mStack == null || mStack.size() <= 0) {
            return;
        }

        // Index 0 puts the next view beneath the front one, so it can load while hidden and then
        // be revealed without loading again.
        mLayout.addView(mStack.peek().getRootView(), 0);
        mStack.peek().loadUrl(false);
    }

    private void stackPop() {
        if (mStack == null || mStack.size() <= 0) {
            // No view is left behind the one just closed, so the whole dialog is cancelled.
            cancel();
            return;
        }
        mProgressVisible = false;
        CampaignView cView = mStack.pop();
        cView.showView();
        mLayout.removeView(topCampaignView.getRootView());
        topCampaignView = cView;
        openNextCampaignView();
    }

    private void setDim() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f; // Dim level. 0.0 - no dim, 1.0 - completely
        getWindow().setAttributes(lpWindow);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    private void showProgressSpinner() {
        if (mProgressVisible && mProgressSpinner != null) {
            mProgressSpinner.show();
        }
    }

    private void hideProgressSpinner() {
        if (mProgressVisible && mProgressSpinner != null) {
            mProgressSpinner.dismiss();
        }
    }

    private void setFlagsFromParentActivity(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            int flags = activity.getWindow().getAttributes().flags;
            // Copies the parent activity's window flags onto this dialog's window, so the dialog
            // shares that window's flag state.
            getWindow().addFlags(flags);
        }
    }

    /*
     * 뒤로가기 클릭시 현재 campaign을 취소한다.
     */
    @Override
    public void onBackPressed() {
        // Back never calls super, so it does not dismiss the dialog directly; it only cancels the
        // campaign in front.
        if (topCampaignView != null) {
            topCampaignView.cancelWithLog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A value of 0 turns off the window's enter and exit animations.
        getWindow().setWindowAnimations(0);
    }


}
