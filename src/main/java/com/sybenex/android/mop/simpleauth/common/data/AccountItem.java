/*
 * Plain holder for one saved account: its platform Account, names, token pair, and registration
 * and update times.
 */
package com.sybenex.android.mop.simpleauth.common.data;

import android.accounts.Account;

public class AccountItem {

    public Account account;
    public String accountName;
    public String loginName;
    public long registeredTime;
    public String token;
    public String tokenSecret;
    public long updatedTime;
}
