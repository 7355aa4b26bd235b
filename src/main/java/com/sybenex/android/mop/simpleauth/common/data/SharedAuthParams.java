/*
 * Process-wide holder, reached through get(), for the user id, login name and login error code
 * passed in as string extras; parseParams replaces all three together, while each setter changes
 * one.
 */
package com.sybenex.android.mop.simpleauth.common.data;

import java.util.Map;

public class SharedAuthParams {

    private static SharedAuthParams instance;

    /**
     * Lazily creates the instance; the repeated check inside the lock stops a thread that waited
     * from making a second one.
     */
    public static SharedAuthParams get() {
        if (instance == null) {
            synchronized (SharedAuthParams.class) {
                if (instance == null) {
                    instance = new SharedAuthParams();
                }
            }
        }

        return instance;
    }


    private String userId;
    private String loginName; 
    private Integer loginErrorCode;

    private SharedAuthParams() {
    }

    public Integer getLoginErrorCode() {
        return loginErrorCode;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserId() {
        return userId;
    }

    public void parseParams(Map<String, String> extraParams) {
        // Clearing first leaves keys absent from the map null rather than stale, and a null map
        // clears everything.
        reset();

        if (extraParams == null) {
            return;
        }

        if (extraParams.containsKey("user_id")) {
            userId = extraParams.get("user_id");
        }

        if (extraParams.containsKey("login_name")) {
            loginName = extraParams.get("login_name");
        }

        if (extraParams.containsKey("login_error_code")) {
            // Integer.valueOf throws NumberFormatException on a non-numeric or null value, leaving
            // userId and loginName already set.
            loginErrorCode = Integer.valueOf(extraParams.get("login_error_code"));
        }
    }

    public void reset() {
        userId = null;
        loginName = null;
        loginErrorCode = null;
    }

    public void setLoginErrorCode(Integer loginErrorCode) {
        this.loginErrorCode = loginErrorCode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
