package com.sybenex.android.mop;

/**
 * <pre>
 * 모든 인증 제공 유형
 */
public enum NcAuthProvider {
    /** 기본 계정 */
    Np(""),
    /** PlayNC 계정 */
    Plaync("plaync"),
    /** Facebook 계정 */
    Facebook("facebook"),
    /** Google 계정 */
    Google("google"),
    /** Twitter 계정 */
    Twitter("twitter"),
    /** Bean Fun 계정 */
    Beanfun("gamania"),
    /** Line 계정 */
    Line("line"),
    /** Appleid 계정 */
    Appleid("appleid"),
    /** Guest 계정 */
    Guest("guest"),
    /** 즉시연동 계정 */
    NpAccount("np:account"),
    /** 기본 계정 유형 */
    Default("default"),
    /** 모든 계정 */
    _All("_all");

    String code;

    /**
     * [AUTH] 인증 제공 유형
     * 
     * @param code
     *            인증제공유형
     */
    private NcAuthProvider(String code) {
        this.code = code;
    }

    /**
     * code에 해당하는 인증 제공 유형을 반환합니다.
     * 
     * @param code
     *            인증제공유형
     * @return 인증 제공 유형
     */
    public static NcAuthProvider get(String code) {
        // A null code returns null rather than throwing, so callers must check the result.
        if (code == null) {
            return null;
        }
        NcAuthProvider[] providers = NcAuthProvider.values();
        for( int i = 0; i < providers.length; i++ ) {
            NcAuthProvider p = providers[i];
            // The match is exact and case-sensitive against each constant's code, in declaration
            // order; a code matching no constant falls through to null.
            if (p.getCode().equals(code)) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return 인증제공유형코드
     */
    public String getCode() {
        return code;
    }
}
