/*
 * Holds one process-wide value, the duplicate-login info, in a singleton. Because the field is
 * volatile, a value set on one thread is seen by readers on other threads.
 */
package com.sybenex.mplayer.common;

/**
 * The signed-in user's session as the duplicate-login dialog reads it: the login info of the
 * other sign-in that ended this one, empty until one is told.
 */
public final class LoginSession {
    public static final LoginSession INSTANCE = new LoginSession();

    private volatile String duplicateLoginInfo = "";

    private LoginSession() {
    }

    public String getDuplicateLoginInfo() {
        return duplicateLoginInfo;
    }

    public void setDuplicateLoginInfo(String duplicateLoginInfo) {
        // A null argument is stored as an empty string, so readers never get null.
        this.duplicateLoginInfo = duplicateLoginInfo == null ? "" : duplicateLoginInfo;
    }
}
