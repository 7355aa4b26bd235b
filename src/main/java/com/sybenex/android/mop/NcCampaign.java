package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

/**
 * <pre>
 * 캠페인/배포
 * 
 * 특정 위치에 배포된 캠페인 또는 배포를 관리합니다.
 */
public class NcCampaign {
    private static final String TAG = "NcCampaign";

    /**
     * 캠페인을 미리 불러옵니다.
     * 
     * @param placement
     *            url을 포함하고 있는 식별자
     * @param callback
     *            결과 콜백
     */
    public static void prefetchCampaigns(final List<String> placement, NcCallback callback) {
        prefetchCampaigns(placement, callback, null);
    }

    /**
     * 캠페인을 미리 불러옵니다.
     * 
     * @param placements
     *            url을 포함하고 있는 식별자
     * @param callback
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void prefetchCampaigns(final List<String> placements, NcCallback callback,
            MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "prefetchCampaigns", NcDomain.NcCampaign_PrefetchCampaigns);
        callback = ApiLogHelper.wrap(callback, md);

        Validate validate = new Validate(callback, md);
        // placements is only logged, not validated; a null or empty list is passed through to
        // CampaignManager unchanged.
        validate.setLog("placements=%s", placements);
        if (!validate.isValid()) {
            return;
        }

        CampaignManager.get().prefetchCampaigns(placements, callback, md);
    }

    /**
     * 캠페인/배포에서 웹뷰 관련된 이벤트 리스너를 설정한다.
     * 
     * @param onWebViewEventListener
     *            onWebViewEventListener
     */
    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener) {
        setOnWebViewEventListener(onWebViewEventListener, null);
    }

    /**
     * 캠페인/배포에서 웹뷰 관련된 이벤트 리스너를 설정한다.
     * 
     * @param onWebViewEventListener
     *            onWebViewEventListener
     * @param metaData
     *            메타데이터
     */
    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "setOnWebViewEventListener", NcDomain.NcCampaign_SetOnWebViewEventListener);

        // No callback exists for this API, so Validate is built from the metadata alone and the
        // caller gets no result object when a check fails.
        Validate validate = new Validate(md);
        validate.addValidator(new NotNullValidator("onWebViewEventListener", onWebViewEventListener));
        if (!validate.isValid()) {
            return;
        }

        // The listener is held statically by WebViewReceiverHandler, and a later call replaces it.
        WebViewReceiverHandler.setCampaignWebViewEventListener(onWebViewEventListener);
        // With no callback to finish the API log, it is ended here, and only after the listener
        // has been stored.
        ApiLogManager.get().end(md);
    }

    /**
     * 해당 placement 의 캠페인들을 보여줍니다.
     * 
     * @param activity
     *            주 activity
     * @param placement
     *            url을 포함하고 있는 식별자
     * @param callback
     *            결과 콜백
     */
    public static void showWebTypeCampaignOrGetNativeTypeCampaignData(final Activity activity, String placement,
            NcCallback callback) {
        showWebTypeCampaignOrGetNativeTypeCampaignData(activity, placement, callback, null);
    }

    /**
     * 해당 placement 의 캠페인들을 보여줍니다.
     * 
     * @param activity
     *            주 activity
     * @param placement
     *            url을 포함하고 있는 식별자
     * @param callback
     *            결과 콜백
     * @param metaData
     *            메타데이터
     */
    public static void showWebTypeCampaignOrGetNativeTypeCampaignData(final Activity activity, String placement,
            NcCallback callback, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "showWebTypeCampaignOrGetNativeTypeCampaignData",
                        NcDomain.NcCampaign_ShowWebTypeCampaignOrGetNativeTypeCampaignData);
        callback = ApiLogHelper.wrap(callback, md);

        Validate validate = new Validate(callback, md);
        validate.addValidator(new NotNullValidator("activity", activity));
        // placement must be non-empty, not just non-null; activity only has to be non-null.
        validate.addValidator(new NotEmptyValidator("placement", placement));
        if (!validate.isValid()) {
            return;
        }

        CampaignManager.get().showCampaigns(activity, placement, callback, md);
    }

    /**
     * 캠페인 창을 닫습니다.
     */
    public static void closeCampaign() {
        closeCampaign(null);
    }

    /**
     * 캠페인 창을 닫습니다.
     * 
     * @param metaData
     *            메타데이터
     */
    public static void closeCampaign(MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "closeCampaign", NcDomain.NcCampaign_CloseCampaign);
        // The caller supplies no callback, so null is handed to the wrapper to give Validate a
        // callback for this call.
        NcCallback callback = ApiLogHelper.wrap(null, md);

        Validate validate = new Validate(callback, md);
        if (!validate.isValid()) {
            return;
        }

        // Runs only if validation passed; nothing here ends the API log after the close.
        CampaignManager.get().closeCampaign();
    }

    /**
     * 캠페인/배포 창을 보여주기 위한 콜백메소드 인터페이스
     */
    public interface NcCampaignCallback {
        /**
         * 캠페인/배포가 종료되었을 때 호출되는 함수입니다.
         * 
         * @param json
         *            결과 데이터
         */
        public void onComplete(NcJSONObject json);

        /**
         * Native 캠페인 정보를 받아왔을 때 처리를 위한 함수입니다.
         * 
         * @param json
         *            요청 데이터
         */
        public void showNativeCampaign(NcJSONObject json);
    }
}
