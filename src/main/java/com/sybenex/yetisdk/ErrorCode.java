/*
 * Holds numeric error codes as fixed integers, reached through one shared instance. The codes are
 * split between private final constants that only this class can read and private static fields
 * that each have a public getter returning the field's value. The getters are instance methods
 * that read static state, so callers go through ErrorCode.INSTANCE; for example,
 * ErrorCode.INSTANCE.getError801() returns 801. Each value equals the number in its name.
 */
package com.sybenex.yetisdk;

public final class ErrorCode {

    /**
     * The only instance, since the constructor is private. Static initializers run in textual
     * order, so this constructor runs before the field initializers below it. Each field is
     * therefore assigned the same number twice, and either order leaves ERROR_801 at 801.
     */
    public static final ErrorCode INSTANCE = new ErrorCode();

    /**
     * Compile-time constants with no accessor. Because they are private, only code inside this
     * class can read them.
     */
    private static final int ERROR_401 = 401;
    private static final int ERROR_402 = 402;
    private static final int ERROR_403 = 403;
    private static final int ERROR_404 = 404;
    private static final int ERROR_405 = 405;
    private static final int ERROR_406 = 406;
    private static final int ERROR_407 = 407;
    private static final int ERROR_408 = 408;
    private static final int ERROR_409 = 409;
    private static final int ERROR_501 = 501;
    private static final int ERROR_803 = 803;
    private static final int ERROR_804 = 804;
    private static final int ERROR_805 = 805;
    private static final int ERROR_806 = 806;
    private static final int ERROR_807 = 807;
    private static final int ERROR_808 = 808;
    private static final int ERROR_809 = 809;
    private static final int ERROR_810 = 810;
    private static final int ERROR_813 = 813;
    private static final int ERROR_814 = 814;
    private static final int ERROR_815 = 815;
    private static final int ERROR_816 = 816;
    private static final int ERROR_817 = 817;
    private static final int ERROR_818 = 818;
    private static final int ERROR_826 = 826;
    private static final int ERROR_827 = 827;
    private static final int ERROR_828 = 828;
    private static final int ERROR_829 = 829;
    private static final int ERROR_830 = 830;
    private static final int ERROR_831 = 831;
    private static final int ERROR_904 = 904;
    private static final int ERROR_905 = 905;

    /**
     * Unlike the constants above, this field and the others like it are not final, so an
     * assignment in this class changes what its getter returns. Both the initializer and the
     * constructor assign the same number.
     */
    private static int ERROR_801 = 801;

    public final int getError801() {
        return ERROR_801;
    }

    private static int ERROR_802 = 802;

    public final int getError802() {
        return ERROR_802;
    }

    private static int ERROR_811 = 811;

    public final int getError811() {
        return ERROR_811;
    }

    private static int ERROR_812 = 812;

    public final int getError812() {
        return ERROR_812;
    }

    private static int ERROR_819 = 819;

    public final int getError819() {
        return ERROR_819;
    }

    private static int ERROR_820 = 820;

    public final int getError820() {
        return ERROR_820;
    }

    private static int ERROR_821 = 821;

    public final int getError821() {
        return ERROR_821;
    }

    private static int ERROR_822 = 822;

    public final int getError822() {
        return ERROR_822;
    }

    private static int ERROR_823 = 823;

    public final int getError823() {
        return ERROR_823;
    }

    private static int ERROR_824 = 824;

    public final int getError824() {
        return ERROR_824;
    }

    private static int ERROR_825 = 825;

    public final int getError825() {
        return ERROR_825;
    }

    private static int ERROR_901 = 901;

    public final int getError901() {
        return ERROR_901;
    }

    private static int ERROR_902 = 902;

    public final int getError902() {
        return ERROR_902;
    }

    private static int ERROR_903 = 903;

    public final int getError903() {
        return ERROR_903;
    }

    private static int ERROR_906 = 906;

    public final int getError906() {
        return ERROR_906;
    }

    private static int ERROR_907 = 907;

    public final int getError907() {
        return ERROR_907;
    }

    private static int ERROR_908 = 908;

    public final int getError908() {
        return ERROR_908;
    }

    private static int ERROR_909 = 909;

    public final int getError909() {
        return ERROR_909;
    }

    /**
     * Private so that INSTANCE stays the only instance. The assignments repeat the field
     * initializers with equal values, so running the constructor changes no getter's result.
     */
    private ErrorCode() {
        ERROR_801 = 801;
        ERROR_802 = 802;
        ERROR_811 = 811;
        ERROR_812 = 812;
        ERROR_819 = 819;
        ERROR_820 = 820;
        ERROR_821 = 821;
        ERROR_822 = 822;
        ERROR_823 = 823;
        ERROR_824 = 824;
        ERROR_825 = 825;
        ERROR_901 = 901;
        ERROR_902 = 902;
        ERROR_903 = 903;
        ERROR_906 = 906;
        ERROR_907 = 907;
        ERROR_908 = 908;
        ERROR_909 = 909;
    }
}
