package com.sybenex.android.mop.simpleauth.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthConstants;
import com.sybenex.android.mop.simpleauth.common.secure.AES;
import com.sybenex.android.mop.simpleauth.common.secure.Security;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

/**
 * Wraps AccountManager for accounts of the type named by the string resource. Token and token
 * secret are always written through mSecurity.encrypt and read through mSecurity.decrypt. The
 * other user data is stored as plain strings.
 */
public class AccountManagerHelper {

    // ===========================================================
    // Constants - public
    // ===========================================================

    public static final String USER_DATA_KEY_TOKEN = "token";
    public static final String USER_DATA_KEY_TOKEN_SECRET = "token_secret";
    public static final String USER_DATA_KEY_LOGIN_NAME = "login_name";
    public static final String USER_DATA_KEY_USER_ID = "user_id";
    public static final String USER_DATA_KEY_REGISTERED_TIME = "registered_time";
    public static final String USER_DATA_KEY_UPDATED_TIME = "updated_time";

    // ===========================================================
    // Constants - private
    // ===========================================================

    private static final String TAG = "AccountManagerHelper";

    // ===========================================================
    // Fields
    // ===========================================================

    private Context mContext;

    private Security mSecurity;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * 생성자
     */
    public AccountManagerHelper(Context context) {
        this.mContext = context;
        // One mSecurity object per helper handles every token field, in both directions.
        this.mSecurity = new AES(SimpleAuthConstants.getSimpleAuthAppSignature());
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * 단말에 등록된 계정 유형을 반환한다.
     *
     * @return 계정 유형
     */
    private String getAccountType() {
        // Every lookup, count and insert filters by this type, so accounts of other types never
        // appear here.
        return ResourceUtils.getString(mContext, "ncmop_sa_account_type");
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * 신규 계정을 등록한다.
     *
     * @param userId Tardis 기관 아이디
     * @return 계정 등록 성공 여부
     */
    private boolean insertAccount(String userId, Bundle userData) {
        AccountManager am = AccountManager.get(mContext);

        String accountType = getAccountType();
        Account account = new Account(userId, accountType);

        // This rewrites the caller's Bundle in place, so afterwards its token fields hold the
        // encrypted form. Passing the same Bundle in again would encrypt already encrypted values.
        // It must run before addAccountExplicitly so the stored user data holds only the encrypted
        // tokens.
        userData.putString(USER_DATA_KEY_TOKEN, mSecurity.encrypt(userData.getString(USER_DATA_KEY_TOKEN)));
        userData.putString(USER_DATA_KEY_TOKEN_SECRET, mSecurity.encrypt(userData.getString(USER_DATA_KEY_TOKEN_SECRET)));

        String exceptionMsg = "Exception";
        Exception exception;
        try {
            // A null password means no password is stored with the account. The call returns false
            // if the account already exists or cannot be added.
            return am.addAccountExplicitly(account, null, userData);
        } catch (SecurityException se) {
            // INFO : 인증 과정에서 예외가 발생한다면, AccountManager에서는 SecurityException 발생.
            exception = se;
            exceptionMsg = "SecurityException";
        } catch (Exception e) {
            exception = e;
        }
        // Every failure is logged and reported as false rather than thrown.
        LogUtils.e(TAG, exceptionMsg, exception);

        return false;
    }

    /**
     * 지정한 아이디에 해당하는 계정이 존재하는지 반환한다.
     *
     * @param userId Tardis 기관 아이디
     * @return 계정 존재 여부
     */
    public boolean exists(String userId) {
        Account account = getAccount(userId);
        return account != null;
    }

    /**
     * 지정한 아이디에 해당하는 계정을 반환한다.
     *
     * @param userId Tardis 기관 아이디
     * @return 계정 정보
     */
    public Account getAccount(String userId) {
        // Matches on name only, because getAccounts already restricts the type. Returns the first
        // match, or null when nothing matches.
        Account[] accounts = getAccounts();
        for (Account account : accounts) {
            // TextUtils.equals treats two nulls as equal, and null as unequal to any string.
            if (TextUtils.equals(account.name, userId)) {
                return account;
            }
        }

        return null;
    }

    /**
     * 단말에 등록된 계정 정보를 반환한다.
     *
     * @return 계정 정보
     */
    public Account[] getAccounts() {
        AccountManager am = AccountManager.get(mContext);

        String accountType = getAccountType();
        Account[] accounts = am.getAccountsByType(accountType);

        return accounts;
    }

    /**
     * 단말에 등록된 계정의 개수를 반환한다.
     *
     * @return 계정의 개수
     */
    public int getCount() {
        AccountManager am = AccountManager.get(mContext);

        String accountType = getAccountType();
        Account[] accounts = am.getAccountsByType(accountType);

        // No accounts of this type gives 0.
        if (accounts == null) {
            return 0;
        } else {
            return accounts.length;
        }
    }

    /**
     * 지정한 계정의 로그인 아이디를 반환한다.
     *
     * @param account 계정 정보
     * @return 로그인 아이디
     */
    public String getLoginName(Account account) {
        AccountManager am = AccountManager.get(mContext);
        String loginName = am.getUserData(account, USER_DATA_KEY_LOGIN_NAME);
        return loginName;
    }

    /**
     * 지정한 계정의 등록 시간을 반환한다.
     *
     * @param account 계정 정보
     * @return 등로 시간
     */
    public long getRegisteredTime(Account account) {
        AccountManager am = AccountManager.get(mContext);

        // Values are written by setRegisteredTime as String.valueOf(long), for example 42L stored
        // as "42". A missing key gives 0, and a non-numeric value makes parseLong throw
        // NumberFormatException.
        String registeredTime = am.getUserData(account, USER_DATA_KEY_REGISTERED_TIME);
        if (registeredTime != null) {
            return Long.parseLong(registeredTime);
        } else {
            return 0;
        }
    }

    /**
     * 지정한 계정의 토큰을 반환한다.
     *
     * @param account 계정 정보
     * @return 토큰
     */
    public String getToken(Account account) {
        AccountManager am = AccountManager.get(mContext);
        // Reads back what setToken or insertAccount encrypted. A value stored any other way would
        // not decrypt to the original.
        return mSecurity.decrypt(am.getUserData(account, USER_DATA_KEY_TOKEN));
    }

    /**
     * 지정한 계정의 토큰 시크릿을 반환한다.
     *
     * @param account 계정 정보
     * @return 토큰 시크릿
     */
    public String getTokenSecret(Account account) {
        AccountManager am = AccountManager.get(mContext);
        return mSecurity.decrypt(am.getUserData(account, USER_DATA_KEY_TOKEN_SECRET));
    }

    /**
     * 지정한 계정의 갱신 시간을 반환한다.
     *
     * @param account 계정 정보
     * @return 갱신 시간
     */
    public long getUpdatedTime(Account account) {
        AccountManager am = AccountManager.get(mContext);
        // Same rules as getRegisteredTime: a missing key gives 0, and a non-numeric value makes
        // parseLong throw.
        String updatedDate = am.getUserData(account, USER_DATA_KEY_UPDATED_TIME);
        if (updatedDate != null) {
            return Long.parseLong(updatedDate);
        } else {
            return 0;
        }
    }

    /**
     * 지정한 계정의 유저 아이디를 반환한다.
     *
     * @param account 계정 정보
     * @return 유저 아이디
     */
    public String getUserId(Account account) {
        AccountManager am = AccountManager.get(mContext);
        String userId = am.getUserData(account, USER_DATA_KEY_USER_ID);
        return userId;
    }

    /**
     * 단말에 등록된 계정이 없는지 반환한다.
     *
     * @return 계정 미존재 여부
     */
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * 지정한 계정을 단말에서 제거한다.
     *
     * @param account  계정 정보
     * @param callback 결과 콜백
     */
    @SuppressWarnings("deprecation")
    public void removeAccount(final Account account, final InternalCallback callback) {
        // Before API 22 the three-argument removeAccount reports a Boolean. From API 22 the
        // four-argument form reports a Bundle holding KEY_BOOLEAN_RESULT. Each callback maps any
        // exception to false before calling back. With a null handler, AccountManager runs the
        // callback on the main thread.
        final AccountManager am = AccountManager.get(mContext);
        // INFO : AccountManagerCallback 두개가 존재한다.
        // we have to handle both of them.
        AccountManagerCallback<Bundle> afterAPI22 = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                boolean result = false;
                try {
                    result = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.callback(result);
                }
            }
        };

        AccountManagerCallback<Boolean> beforeAPI22 = new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                boolean result = false;
                try {
                    result = future.getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.callback(result);
                }
            }
        };
        // LOLLIPOP_MR1 is API level 22.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            am.removeAccount(account, beforeAPI22, null);
        } else {
            // A null activity means no UI is started to confirm removal.
            am.removeAccount(account, null, afterAPI22, null);
        }
    }

    /**
     * 지정한 계정의 로그인 아이디를 저장한다.
     *
     * @param account   계정 정보
     * @param loginName 로그인 아이디
     */
    public void setLoginName(Account account, String loginName) {
        AccountManager am = AccountManager.get(mContext);
        am.setUserData(account, USER_DATA_KEY_LOGIN_NAME, loginName);
    }

    /**
     * 지정한 계정의 등록 시간을 저장한다.
     *
     * @param account        계정 정보
     * @param registeredTime 등록 시간
     */
    public void setRegisteredTime(Account account, long registeredTime) {
        AccountManager am = AccountManager.get(mContext);
        am.setUserData(account, USER_DATA_KEY_REGISTERED_TIME, String.valueOf(registeredTime));
    }

    /**
     * 지정한 계정의 토큰을 저장한다.
     *
     * @param account 계정 정보
     * @param token   토큰
     */
    public void setToken(Account account, String token) {
        AccountManager am = AccountManager.get(mContext);
        // Stored encrypted, and getToken decrypts it.
        am.setUserData(account, USER_DATA_KEY_TOKEN, mSecurity.encrypt(token));
    }

    /**
     * 지정한 계정의 토큰 시크릿을 저장한다.
     *
     * @param account     계정 정보
     * @param tokenSecret 토큰 시크릿
     */
    public void setTokenSecret(Account account, String tokenSecret) {
        AccountManager am = AccountManager.get(mContext);
        am.setUserData(account, USER_DATA_KEY_TOKEN_SECRET, mSecurity.encrypt(tokenSecret));
    }

    /**
     * 지정한 계정의 갱신 시간을 저장한다.
     *
     * @param account     계정 정보
     * @param updatedTime 갱신 시간
     */
    public void setUpdatedTime(Account account, long updatedTime) {
        AccountManager am = AccountManager.get(mContext);
        am.setUserData(account, USER_DATA_KEY_UPDATED_TIME, String.valueOf(updatedTime));
    }

    /**
     * 지정한 계정의 유저 아이디를 저장한다.
     *
     * @param account 계정 정보
     * @param userId  유저 아이디
     */
    public void setUserId(Account account, String userId) {
        AccountManager am = AccountManager.get(mContext);
        am.setUserData(account, USER_DATA_KEY_USER_ID, userId);
    }

    /**
     * 신규 계정 추가하거나 기존 계정을 업데이트한다.
     *
     * @param userId   Tardis 기관 아이디
     * @param userData 유저 데이터
     * @return 계정 등록 성공 유무
     */
    public boolean upsertAccount(String userId, Bundle userData) {
        // A new account receives the whole Bundle, with its token fields encrypted in place. For
        // an existing account, only the token, token secret, user id and login name are
        // overwritten, and the updated time is set to now. Other keys in the Bundle, including the
        // registered time, are not written on that path.
        String accountType = getAccountType();

        Account account = new Account(userId, accountType);

        boolean result;
        // Existence is decided by name among accounts of this type only.
        if (exists(userId) == false) {
            result = insertAccount(userId, userData);
        } else {
            this.setToken(account, userData.getString(USER_DATA_KEY_TOKEN));
            this.setTokenSecret(account, userData.getString(USER_DATA_KEY_TOKEN_SECRET));
            this.setUserId(account, userData.getString(USER_DATA_KEY_USER_ID));
            this.setLoginName(account, userData.getString(USER_DATA_KEY_LOGIN_NAME));
            this.setUpdatedTime(account, System.currentTimeMillis());
            result = true;
        }

        return result;
    }
}
