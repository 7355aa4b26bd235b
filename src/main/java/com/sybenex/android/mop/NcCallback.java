package com.sybenex.android.mop;

/**
 * 
 * API 콜백 인터페이스
 */
public interface NcCallback {
    /**
     * 요청 처리가 완료되었을 때 호출되는 함수입니다.
     * 
     * @param result
     *            요청 처리 결과
     */
    public void onCompleted(NcResult result);
}
