package com.sybenex.android.mop;

/**
 * 웹뷰 내 <b>NCWebSDK</b> 인터페이스를 사용하기 위하여 구현해야 하는 Interface이다.
 */
public interface OnWebViewEventListener {
    /**
     * 호스팅된 웹 페이지 내에서 사용자가 의도한 이벤트 정보를 전달받는 콜백 메소드이다.<br><br>
     *
     * 호스팅된 웹 페이지 내에서 구현된 (콜백에 대응되는) javascript 함수를 통해 사용자가 의도한 값이 <b>customValueEventJson</b>에 설정되어 전달된다.
     *
     * @param customValueEventJson 사용자가 의도한 값
     */
    void onCustomValueEvent(String customValueEventJson);
}
