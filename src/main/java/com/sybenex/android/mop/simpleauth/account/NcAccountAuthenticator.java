/*
 * Acts as the Android account authenticator for this app's account type. The system AccountManager
 * reaches it through the binder that NcAccountService returns. Only addAccount does real work: it
 * hands back an Intent for the web sign-in activity. Every other callback only logs, then either
 * returns null or defers to the AbstractAccountAuthenticator default.
 */
package com.sybenex.android.mop.simpleauth.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybenex.android.mop.simpleauth.ui.NcSimpleAuthWebTrivetActivity;
import com.sybenex.mplayer.common.utils.LogUtils;

/**
 * Each override logs a debug line first, so the log shows which AccountManager operations reached
 * this authenticator.
 */
public class NcAccountAuthenticator extends AbstractAccountAuthenticator {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "NcAccountAuthenticator";

    // ===========================================================
    // Fields
    // ===========================================================

    private Context mContext;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * 생성자
     */
    public NcAccountAuthenticator(Context context) {
        super(context);
        // Kept because the base class gives no access to the context, and addAccount needs it to
        // build an explicit Intent.
        mContext = context;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Logs every argument, including the response and options bundle, for tracing add-account
        // requests.
        LogUtils.d(TAG, "===== addAccount ===== [response=%s, accountType=%s, authTokenType=%s, requiredFeatures=%s, options=%s]", response, accountType, authTokenType, requiredFeatures, options);

        // Adds no account here. The activity owns the sign-in flow and finishes the operation.
        Intent intent = new Intent(mContext, NcSimpleAuthWebTrivetActivity.class);
        // 2002 : 계정 추가 동작
        intent.putExtra("intent_param_behavior", 2002);
        // Passing the response lets the launched activity report success or failure back to
        // whoever called AccountManager.addAccount.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();
        // A Bundle with KEY_INTENT tells AccountManager to start that activity instead of treating
        // this as a finished result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle addAccountFromCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        LogUtils.d(TAG, "===== addAccountFromCredentials =====");
        // Defers to the base class default, adding only the log line. The other super-delegating
        // overrides below follow the same pattern.
        return super.addAccountFromCredentials(response, account, options);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        LogUtils.d(TAG, "===== confirmCredentials =====");
        // Under the AbstractAccountAuthenticator contract, returning null means any result would
        // have to come through the response object.
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        LogUtils.d(TAG, "===== editProperties =====");
        return null;
    }

    @Override
    public Bundle finishSession(AccountAuthenticatorResponse response, String accountType, Bundle options) throws NetworkErrorException {
        LogUtils.d(TAG, "===== finishSession =====");
        return super.finishSession(response, accountType, options);
    }

    @Override
    public Bundle getAccountCredentialsForCloning(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        LogUtils.d(TAG, "===== getAccountCredentialsForCloning =====");
        return super.getAccountCredentialsForCloning(response, account);
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        LogUtils.d(TAG, "===== getAccountRemovalAllowed =====");
        // The base default answers with KEY_BOOLEAN_RESULT true, so removal requests such as
        // AccountManagerHelper.removeAccount are allowed.
        return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        LogUtils.d(TAG, "===== getAuthToken =====");
        // Tokens are not issued through AccountManager here. AccountManagerHelper keeps the
        // encrypted token in account user data instead.
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        LogUtils.d(TAG, "===== getAuthTokenLabel =====");
        // No label is offered for any auth token type.
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        LogUtils.d(TAG, "===== hasFeatures =====");
        return null;
    }

    @Override
    public Bundle isCredentialsUpdateSuggested(AccountAuthenticatorResponse response, Account account, String statusToken) throws NetworkErrorException {
        LogUtils.d(TAG, "===== isCredentialsUpdateSuggested =====");
        return super.isCredentialsUpdateSuggested(response, account, statusToken);
    }

    @Override
    public Bundle startAddAccountSession(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        LogUtils.d(TAG, "===== startAddAccountSession =====");
        return super.startAddAccountSession(response, accountType, authTokenType, requiredFeatures, options);
    }

    @Override
    public Bundle startUpdateCredentialsSession(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        LogUtils.d(TAG, "===== startUpdateCredentialsSession =====");
        return super.startUpdateCredentialsSession(response, account, authTokenType, options);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        LogUtils.d(TAG, "===== updateCredentials =====");
        return null;
    }
}
