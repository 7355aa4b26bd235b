package com.sybenex.android.mop.simpleauth.common;

public class SimpleAuthInternalCallbackErrorUtil {

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 에러 메시지 포함 콜백 데이터 생성
     *
     * @param msg               에러 메시지
     * @param code              에러 코드
     * @param internalCallbacks 콜백 데이터
     * @return 에러 메시지 포함 콜백 데이터
     */
    public static Object[] makeInternalCallbackError(String msg, int code, Object... internalCallbacks) {

        // The result layout is [false, msg, code, extras...]. For example, ("x", 5, a, b) gives
        // {false, "x", 5, a, b}. Null or empty extras give only the first three elements.
        if (internalCallbacks != null && internalCallbacks.length > 0) {
            Object[] result = new Object[3 + internalCallbacks.length];
            result[0] = false;
            result[1] = msg;
            result[2] = code;

            for (int i = 0, j = 3; i < internalCallbacks.length; i++, j++) {
                result[j] = internalCallbacks[i];
            }
            return result;
        } else {
            return new Object[]{false, msg, code};
        }
    }
}
