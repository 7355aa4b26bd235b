/*
 * Gives each numeric error code of the app a fixed int equal to its own suffix, so code304 holds
 * 304, and hands them out through the singleton's getters and through static methods named for the
 * sign-in, device and streaming screens. The values come from constant initializers and the static
 * initializer, and instance is created last in that initializer, so any getter or static domain
 * method sees the final numbers. The class holds no other state, and all of its methods only
 * return these values.
 */
package com.sybenex.mplayer.common;

public final class ErrorCodes {

    /**
     * Created at the end of the static initializer; the static domain methods below read every
     * code through it.
     */
    public static final ErrorCodes instance;

    /**
     * Non-final, so it is set in the static initializer rather than fixed at compile time, and a
     * getter returns whatever value it holds when called.
     */
    private static int code101;
    private static int code201;
    /**
     * Compile-time constant: its value is fixed here, and the static block never assigns it.
     */
    private static final int code202 = 202;
    private static final int code203 = 203;
    private static int code301;
    private static int code302;
    private static int code303;
    private static int code304;
    private static int code305;
    private static int code306;
    private static int code307;
    private static int code308;
    /**
     * Blank final: Java requires exactly one assignment, which the first pass of the static block
     * makes.
     */
    private static final int code309;
    private static final int code401 = 401;
    private static final int code402 = 402;
    private static final int code403 = 403;
    private static final int code404 = 404;
    private static final int code405 = 405;
    private static final int code406 = 406;
    private static final int code407 = 407;
    private static final int code408 = 408;
    private static final int code409 = 409;
    private static int code501;
    private static final int code601;
    private static int code602;
    private static int code603;
    private static int code604;
    private static int code605;
    private static final int code606 = 606;
    private static int code607;

    private static int code701;
    private static int code702;
    private static int code703;
    private static final int code801;
    private static final int code802;
    private static final int code803;
    private static final int code804;
    private static final int code805;
    private static final int code806;
    private static final int code807;
    private static final int code808;
    private static final int code809;
    private static final int code810;
    private static final int code811;
    private static final int code812;
    private static final int code813;
    private static int code814;
    private static final int code815;
    private static final int code816;
    private static final int code817;
    private static final int code818;
    private static final int code819;
    private static final int code820;
    private static final int code821;
    private static int code822;
    private static int code823;
    private static int code824;
    private static int code825;
    private static int code826;
    private static final int code827;
    private static final int code828;
    private static final int code829;
    private static int code901;
    private static final int code902;
    private static int code903;
    private static int code904;
    private static int code905;
    private static int code906;
    private static int code907;
    private static int code908;
    private static int code909;
    private static int code9001;
    private static int code9002;
    private static int code9999;

    static {
        // First pass sets every field without an initializer, blank finals included, each to the
        // number in its name.
        code101 = 101;
        code201 = 201;
        code301 = 301;
        code302 = 302;
        code303 = 303;
        code304 = 304;
        code305 = 305;
        code306 = 306;
        code307 = 307;
        code308 = 308;
        code309 = 309;
        code501 = 501;
        code601 = 601;
        code602 = 602;
        code603 = 603;
        code604 = 604;
        code605 = 605;
        code607 = 607;
        code701 = 701;
        code702 = 702;
        code703 = 703;
        code801 = 801;
        code802 = 802;
        code803 = 803;
        code804 = 804;
        code805 = 805;
        code806 = 806;
        code807 = 807;
        code808 = 808;
        code809 = 809;
        code810 = 810;
        code811 = 811;
        code812 = 812;
        code813 = 813;
        code814 = 814;
        code815 = 815;
        code816 = 816;
        code817 = 817;
        code818 = 818;
        code819 = 819;
        code820 = 820;
        code821 = 821;
        code822 = 822;
        code823 = 823;
        code824 = 824;
        code825 = 825;
        code826 = 826;
        code827 = 827;
        code828 = 828;
        code829 = 829;
        code901 = 901;
        code902 = 902;
        code903 = 903;
        code904 = 904;
        code905 = 905;
        code906 = 906;
        code907 = 907;
        code908 = 908;
        code909 = 909;
        code9001 = 9001;
        code9002 = 9002;
        code9999 = 9999;

        // Assigns the non-final fields again with the same numbers; the blank finals are left out,
        // since a second assignment to them would not compile.
        code101 = 101;
        code201 = 201;
        code301 = 301;
        code302 = 302;
        code303 = 303;
        code304 = 304;
        code305 = 305;
        code306 = 306;
        code307 = 307;
        code308 = 308;
        code501 = 501;
        code602 = 602;
        code603 = 603;
        code604 = 604;
        code605 = 605;
        code607 = 607;
        code701 = 701;
        code702 = 702;
        code703 = 703;
        code814 = 814;
        code822 = 822;
        code823 = 823;
        code824 = 824;
        code825 = 825;
        code826 = 826;
        code901 = 901;
        code903 = 903;
        code904 = 904;
        code905 = 905;
        code906 = 906;
        code907 = 907;
        code908 = 908;
        code909 = 909;
        code9001 = 9001;
        code9002 = 9002;
        code9999 = 9999;

        // Created after both passes, so the singleton exists only once every code is set.
        instance = new ErrorCodes();

    }

    /**
     * Private, so instance stays the single object of this type.
     */
    private ErrorCodes() {}

    /**
     * Each getter returns the field of the same number unchanged; getCode903, for example, returns
     * 903.
     */
    public final int getCode903() {
        return code903;
    }

    public final int getCode904() {
        return code904;
    }

    public final int getCode905() {
        return code905;
    }

    public final int getCode906() {
        return code906;
    }

    public final int getCode907() {
        return code907;
    }

    public final int getCode908() {
        return code908;
    }

    public final int getCode909() {
        return code909;
    }

    public final int getCode9001() {
        return code9001;
    }

    public final int getCode9002() {
        return code9002;
    }

    public final int getCode9999() {
        return code9999;
    }

    public final int getCode101() {
        return code101;
    }

    public final int getCode201() {
        return code201;
    }

    public final int getCode301() {
        return code301;
    }

    public final int getCode302() {
        return code302;
    }

    public final int getCode303() {
        return code303;
    }

    public final int getCode304() {
        return code304;
    }

    public final int getCode305() {
        return code305;
    }

    public final int getCode306() {
        return code306;
    }

    public final int getCode307() {
        return code307;
    }

    public final int getCode308() {
        return code308;
    }

    public final int getCode501() {
        return code501;
    }

    public final int getCode602() {
        return code602;
    }

    public final int getCode603() {
        return code603;
    }

    public final int getCode604() {
        return code604;
    }

    public final int getCode605() {
        return code605;
    }

    public final int getCode607() {
        return code607;
    }

    public final int getCode701() {
        return code701;
    }

    public final int getCode702() {
        return code702;
    }

    public final int getCode703() {
        return code703;
    }

    public final int getCode814() {
        return code814;
    }

    public final int getCode822() {
        return code822;
    }

    public final int getCode823() {
        return code823;
    }

    public final int getCode824() {
        return code824;
    }

    public final int getCode825() {
        return code825;
    }

    public final int getCode826() {
        return code826;
    }

    public final int getCode901() {
        return code901;
    }

    /*
     * The error domains under the names the sign-in screens and AuthApis use, each one of the
     * codes above.
     */
    public static final int CODE_304 = 304;
    /**
     * CODE_304 and CODE_306 are compile-time constants equal to code304 and code306, usable where
     * a constant expression is needed, such as a switch case label.
     */
    public static final int CODE_306 = 306;

    /**
     * getDefaultLoginDomain, getGoogleLoginDomain and getFacebookLoginDomain return 301, 302 and
     * 303 through the instance getters.
     */
    public static int getDefaultLoginDomain() { return instance.getCode301(); }
    public static int getGoogleLoginDomain() { return instance.getCode302(); }
    public static int getFacebookLoginDomain() { return instance.getCode303(); }
    /**
     * getSessionDomain returns 304, the same number as CODE_304, and getPlayncLoginDomain returns
     * 305.
     */
    public static int getSessionDomain() { return instance.getCode304(); }
    public static int getPlayncLoginDomain() { return instance.getCode305(); }
    /**
     * userProfileFailed returns 501; the secondary-auth, device-list and register-device domains
     * return 602, 603 and 605.
     */
    public static int userProfileFailed() { return instance.getCode501(); }
    public static int getSecondaryAuthDomain() { return instance.getCode602(); }
    public static int getDeviceListDomain() { return instance.getCode603(); }
    public static int getRegisterDeviceDomain() { return instance.getCode605(); }
    /**
     * authTypeInfoFailed, startBackupAuthFailed and finishBackupAuthFailed return 701, 702 and 703
     * in that order.
     */
    public static int authTypeInfoFailed() { return instance.getCode701(); }
    public static int startBackupAuthFailed() { return instance.getCode702(); }
    public static int finishBackupAuthFailed() { return instance.getCode703(); }
    /**
     * Returns 9001, read from the non-final code9001.
     */
    public static int ssoUrlFailed() { return instance.getCode9001(); }

    /*
     * The domains under the names the lobby's device dialogs use.
     */
    public static final int CODE_822 = 822;
    /**
     * Renaming and deleting a device report 823 and 824, one and two above CODE_822; alias change
     * and unregister report 604 and 607.
     */
    public static int getRenameDeviceErrorDomain() { return instance.getCode823(); }
    public static int getDeleteDeviceErrorDomain() { return instance.getCode824(); }
    public static int deviceAliasChangeError() { return instance.getCode604(); }
    public static int deviceUnregisterError() { return instance.getCode607(); }

    /* The domains the streaming screen shows its errors under. */
    public static int streaming() { return instance.getCode201(); }
    /**
     * gameNotify returns 101 and streaming returns 201; auth returns 307, which lies outside the
     * sign-in domains 301 to 305.
     */
    public static int gameNotify() { return instance.getCode101(); }
    public static int auth() { return instance.getCode307(); }
}
