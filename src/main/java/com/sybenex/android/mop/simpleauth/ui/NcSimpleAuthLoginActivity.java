/*
 * Shows the account-picker login screen. It lists the accounts held by AccountManagerHelper and
 * logs in with a tapped account through SimpleAuthHandler, or it opens the web login through
 * NcSimpleAuthWebTrivetActivity for another or a missing account. Results from login, web login,
 * the close button and the back key all go to responseAndFinish, which retries, stays, shows an
 * error dialog, or hands the array to the static callback and finishes. The list is built in
 * onCreate and rebuilt whenever AccountManager reports a change. startActivity must be used to
 * launch it so the callback is stored before onCreate; if the screen dies without a result,
 * onDestroy reports a user cancel.
 */
package com.sybenex.android.mop.simpleauth.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.SimpleAuthBaseActivity;
import com.sybenex.android.mop.SimpleAuthHandler;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.OnItemSingleClickListener;
import com.sybenex.android.mop.internal.OnSingleClickListener;
import com.sybenex.android.mop.simpleauth.account.AccountManagerHelper;
import com.sybenex.android.mop.simpleauth.common.SimpleAuthInternalCallbackErrorUtil;
import com.sybenex.android.mop.simpleauth.common.data.AccountItem;
import com.sybenex.android.mop.simpleauth.common.data.SharedAuthParams;
import com.sybenex.android.mop.simpleauth.common.utils.SimpleAuthUtil;
import com.sybenex.android.mop.simpleauth.internal.SimpleAuthDialog;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NcSimpleAuthLoginActivity extends SimpleAuthBaseActivity {
    private static final String TAG = NcSimpleAuthLoginActivity.class.getSimpleName();
    
    private ListView mAccountList;
    private AccountAdapter mAccountAdapter;
    private AccountManagerHelper mAccountManagerHelper;
    private TextView mLoginPlayncBtn;

    /**
     * Static so startActivity can store it before any instance exists; responseAndFinish and
     * onDestroy set it to null after use, so it is answered at most once.
     */
    private static InternalCallback mCallback;
    /**
     * Assigned at the end of onCreate; the static AccountViewHolder has no other handle on the
     * activity and uses it to send the empty-account web login result to responseAndFinish.
     */
    private static NcSimpleAuthLoginActivity mInstance;

    /**
     * Name of the last login() attempt, kept so an invalid-session failure can prefill the web
     * login with it.
     */
    private String mLoginNameForSessionError;
    /**
     * Registered in onCreate with updateImmediately true, so it fires once right after
     * registration and again on each system account change; a null handler means it runs on the
     * main thread.
     */
    private OnAccountsUpdateListener mOnAccountsUpdateListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            LogUtils.d(TAG, "called onAccountsUpdated");

            for (Account account : accounts) {
                LogUtils.d(TAG, "> " + account.name);
            }

            refreshAccountList();
        }
    };
    
    /**
     * The callback cannot travel in the Intent, so it is kept in the static field; calling this
     * again before a result arrives overwrites the earlier callback.
     */
    public static void startActivity(Activity parentActivity, InternalCallback installedCallback) {
        mCallback = installedCallback;

        Intent intent = new Intent(parentActivity, NcSimpleAuthLoginActivity.class);
        parentActivity.startActivity(intent);
    }

    /**
     * Shows progress and hands the name to SimpleAuthHandler; its result array goes to
     * responseAndFinish, which dismisses the progress.
     */
    private void login(String accountName) {
        mLoginNameForSessionError = accountName;
        
        LogUtils.d(TAG, "showLogin to " + accountName);
        SimpleAuthHandler sa = new SimpleAuthHandler();
        showProgress();
        sa.loginWithSimpleAuthSession(getApplicationContext(), accountName, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                responseAndFinish(params);
                return null;
            }
        });
    }

    /**
     * Runs only when SharedAuthParams has a user id (see onCreate). It picks the first stored
     * account whose user id matches and logs in with it. When nothing matches, it falls back to
     * the web login for another account.
     */
    private void loginAuto() {
        String userId = SharedAuthParams.get().getUserId();
        
        Account[] accountList = mAccountManagerHelper.getAccounts();
        Account existingAccount = null;
        
        for(Account account : accountList) {
            if(TextUtils.equals(userId, mAccountManagerHelper.getUserId(account))) {
                existingAccount = account;
                break;
            }
        }
    
        if(null == existingAccount) {
            loginFromAnotherAccount();
        } else {
            login(existingAccount.name);
        }
    }

    /**
     * Opens the web login in another-account mode, which shows the previous button there; that
     * screen's result returns through responseAndFinish.
     */
    private void loginFromAnotherAccount() {
        NcSimpleAuthWebTrivetActivity.startActivity(this, NcSimpleAuthWebActivity.REQUEST_BEHAVIOR_SIMPLE_AUTH_ANOTHER_ACCOUNT, new InternalCallback() {
            @Override
            public Object callback(Object... params) {
                responseAndFinish(params);
                return null;
            }
        });
    }
    
    /**
     * Copies each stored account's login name, token, token secret and times into an AccountItem,
     * sorts the list with SimpleAuthUtil (the true flag is passed as is) and gives it to the
     * adapter. With no accounts the list is empty and only the header and footer show.
     */
    private void refreshAccountList() {
        Account[] accountList = mAccountManagerHelper.getAccounts();

        List<AccountItem> accountItemList = new ArrayList<AccountItem>();

        for (Account account : accountList) {
            AccountItem accountItem = new AccountItem();
            accountItem.account = account;
            accountItem.accountName = account.name;
            accountItem.loginName = mAccountManagerHelper.getLoginName(account);
            accountItem.token = mAccountManagerHelper.getToken(account);
            accountItem.tokenSecret = mAccountManagerHelper.getTokenSecret(account);
            accountItem.registeredTime = mAccountManagerHelper.getRegisteredTime(account);
            accountItem.updatedTime = mAccountManagerHelper.getUpdatedTime(account);

            accountItemList.add(accountItem);
        }

        SimpleAuthUtil.sortAccoutItemList(accountItemList, true);
        mAccountAdapter.setItems(accountItemList);
    }
    
    /**
     * The code reads params[0] as the success flag, params[1] as the sender tag, params[2] as the
     * error code, params[4] as the web result code and the last element as the request behavior.
     * Success and code 3746 go to the stored callback and finish. Other failures retry, stay open,
     * or show an error dialog without finishing.
     */
    private void responseAndFinish(Object... params) {
        LogUtils.d(TAG, "responseAndFinish=%s", params);
        
        // Dismissed before any branch so the progress from login() never stays up.
        dismissProgress();
        
        // params[0] must be a non-null Boolean for this unboxing.
        boolean success = (Boolean)params[0];
        
        if(success == false) {
            int serverErrorCode = (Integer)params[2];
            
            if(NcError.isInvalidSession(serverErrorCode)) {
                // invalid session: retry through the web login with the same login name
                SharedAuthParams.get().setLoginName(mLoginNameForSessionError);
                SharedAuthParams.get().setLoginErrorCode(3101);
                // Cleared after use; login() sets it again on the next attempt.
                mLoginNameForSessionError = null;
                loginFromAnotherAccount();
                
                return;
            }
            
            
            // The tag check comes first, so params[4] and the last element are read only for
            // arrays sent by NcSimpleAuthWebActivity. Only the previous button in another-account
            // mode keeps this screen open, with the callback still pending. Other cancels fall
            // through: the close button, the back key, and the web login's close or back in
            // empty-account mode. Each of these reaches the callback and finishes.
            if(serverErrorCode == NcError.Error.USER_CANCELED.getErrorCode()) {
                // "previous" pressed on the web login opened for another account: stay on this screen
                if(TextUtils.equals((String)params[1], NcSimpleAuthWebActivity.TAG) && 
                   (Integer)params[4] == NcSimpleAuthWebActivity.MY_RESULT_CANCELED &&
                   (Integer)params[params.length-1] == NcSimpleAuthWebActivity.REQUEST_BEHAVIOR_SIMPLE_AUTH_ANOTHER_ACCOUNT) {
                    return;
                }
            } else if(serverErrorCode == 3746) {
                // passed on to the callback
            } else {
                // Returns without finishing, so the user can pick another account and the callback
                // stays pending.
                SimpleAuthDialog.Sample.showCommonErrorDialog(this, null);
                return;
            }
        } 
        
        // Set to null after the call so onDestroy, which runs after finish(), does not send a
        // second, cancel result.
        if(mCallback != null) {
            mCallback.callback(params);
            mCallback = null;
        }
        
        finish();
    }
    
    /**
     * Holds one row's views and binds an AccountItem to them. The delete button asks for
     * confirmation, then removes the account through SimpleAuthHandler. Being static, it reaches
     * the activity only through mContext and mInstance.
     */
    static class AccountViewHolder {
        private Context mContext;

        private TextView mAccountTypeTxt;
        private TextView mAccountNameTxt;
        private ImageView mAccountDeleteBtn;

        public AccountViewHolder(Context context, View view) {
            mContext = context;

            mAccountTypeTxt = (TextView) view.findViewById(ResourceUtils.getIdResId(view.getContext(), "account_type_text"));
            mAccountNameTxt = (TextView) view.findViewById(ResourceUtils.getIdResId(view.getContext(), "account_name_text"));
            mAccountDeleteBtn = (ImageView) view.findViewById(ResourceUtils.getIdResId(view.getContext(), "account_delete_btn"));
        }

        /**
         * Inserts the row's shown name into the confirmation text and colors that name differently
         * from the rest. For content "Remove abc?" and name "abc": start 7, end 10, length 11,
         * giving default [0,7), account [7,10), default [10,11). indexOf colors only the first
         * occurrence.
         */
        private SpannableStringBuilder toPrettyContent() {
            String accountName = mAccountNameTxt.getText().toString();
            String content = ResourceUtils.getString(mContext, "ncmop_sa_account_unregistration_desc", accountName);

            int colorDefault = ResourceUtils.getColor(NcPlatformSdk.getApplicationContext(), "ncmop_sa_account_unregistration_desc_default");
            int colorAccount = ResourceUtils.getColor(NcPlatformSdk.getApplicationContext(), "ncmop_sa_account_unregistration_desc_account_name");
            
            int start = content.indexOf(accountName);
            int end = start + accountName.length();
            int length = content.length();
            
            SpannableStringBuilder spb = new SpannableStringBuilder(content);
            spb.setSpan(new ForegroundColorSpan(colorDefault), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spb.setSpan(new ForegroundColorSpan(colorAccount), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spb.setSpan(new ForegroundColorSpan(colorDefault), end, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spb;
        }

        /**
         * getView calls this for new and recycled rows alike, so both texts and the delete
         * listener are reset every time; the listener captures this row's accountItem.
         */
        public void bind(final AccountItem accountItem) {

            mAccountNameTxt.setText(SimpleAuthUtil.toDisplayAccountName(accountItem.loginName));
            mAccountTypeTxt.setText(SimpleAuthUtil.toDisplayAccountType(mContext, accountItem.loginName));

            mAccountDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // The cast relies on mContext being an Activity, as it is for the adapter
                    // built in setupUi with this.
                    if (mContext == null || ((Activity) mContext).isFinishing()) {
                        return;
                    }
                    
                    final SimpleAuthDialog dialog = new SimpleAuthDialog(mContext);

                    String title = ResourceUtils.getString(mContext, "ncmop_sa_account_unregistration_title");

                    dialog.setTitle(title);
                    dialog.setContent(toPrettyContent());
                    dialog.setPositiveButtonText(ResourceUtils.getString(mContext, "ncmop_common_unregister"));
                    dialog.setNegativeButtonText(ResourceUtils.getString(mContext, "ncmop_common_cancel"));
                    dialog.setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SimpleAuthHandler sa = new SimpleAuthHandler();
                            // Passes the account and its token; the callback dismisses the dialog
                            // whatever the outcome.
                            sa.removeSimpleAuthAccount(mContext, accountItem.account, accountItem.token, new InternalCallback() {
                                @Override
                                public Object callback(Object... params) {
                                    boolean success = (Boolean) params[0];

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    // On failure only the dialog is dismissed; on success a toast
                                    // is shown.
                                    if (success) {
                                        String toastMessage = ResourceUtils.getString(mContext, "ncmop_sa_account_unregistered_msg");
                                        Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG).show();

                                        // With no account left, the web login opens in
                                        // empty-account mode with no previous button, and its
                                        // result is sent through mInstance.
                                        if (new AccountManagerHelper(mContext).isEmpty()) {
                                            // NO Account
                                            NcSimpleAuthWebTrivetActivity.startActivity(mInstance,
                                                    NcSimpleAuthWebActivity.REQUEST_BEHAVIOR_SIMPLE_AUTH_EMPTY_ACCOUNT, new InternalCallback() {
                                                        @Override
                                                        public Object callback(Object... params) {
                                                            mInstance.responseAndFinish(params);
                                                            return null;
                                                        }
                                                    });
                                        }
                                    }
                                    return null;
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Feeds the ListView from the AccountItem list and treats a null list as empty. setupUi sets
     * the header count after adding the header.
     */
    static class AccountAdapter extends BaseAdapter {
        private Context mContext;
        private List<AccountItem> mAccountItemList;
        private int mHeaderViewCount;
        
        public AccountAdapter(Context context) {
            mAccountItemList = null;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mAccountItemList == null ? 0 : mAccountItemList.size();
        }

        @Override
        public AccountItem getItem(int position) {
            // The item click listener calls this with ListView positions, which count header rows,
            // so the header count is subtracted: with one header, tapping the first account gives
            // position 1 and item 0. getView gets positions already adjusted by the ListView's
            // header wrapper and indexes the list directly.
            return mAccountItemList == null ? null : mAccountItemList.get(position - mHeaderViewCount);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder viewHolder;

            // Only a missing convertView is inflated and given a new holder; recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_sa_view_login_accounts"), null);
                viewHolder = new AccountViewHolder(mContext, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AccountViewHolder) convertView.getTag();
            }

            viewHolder.bind(mAccountItemList.get(position));

            return convertView;
        }

        public void setItems(List<AccountItem> accountItemList) {
            // The list is stored as given, not copied.
            mAccountItemList = accountItemList;
            notifyDataSetChanged();
        }
        
        public void setHeaderViewCount(int headerViewCount) {
            mHeaderViewCount = headerViewCount;
        }
    }

    /**
     * Wires up the list, its header and footer, the close button, and a layout listener that sizes
     * the footer margin.
     */
    private void setupUi() {

        mAccountList = (ListView) findViewById(ResourceUtils.getIdResId(this, "account_list"));
        mAccountAdapter = new AccountAdapter(this);
        mAccountList.setAdapter(mAccountAdapter);
        mAccountList.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onItemSingleClick(AdapterView<?> parent, View view, int position, long id) {
                AccountItem accountItem = mAccountAdapter.getItem(position);
                login(accountItem.accountName);
            }
        });
        
        // Header View
        View headerView = LayoutInflater.from(getApplicationContext()).inflate(
                ResourceUtils.getLayoutResId(getApplicationContext(), "ncmop_sa_view_login_header"), null);
        // Passing false makes the header unselectable, so taps on it do not reach the item
        // listener.
        mAccountList.addHeaderView(headerView, null, false);
        // Must follow addHeaderView; otherwise the count is 0 and taps would select the wrong
        // account.
        mAccountAdapter.setHeaderViewCount(mAccountList.getHeaderViewsCount());

        // Footer View
        View footerView = LayoutInflater.from(getApplicationContext()).inflate(
                ResourceUtils.getLayoutResId(getApplicationContext(), "ncmop_sa_view_login_footer"), null);
        mAccountList.addFooterView(footerView, null, false);

        mLoginPlayncBtn = (TextView) footerView.findViewById(ResourceUtils.getIdResId(getApplicationContext(), "login_plaync_text"));
        mLoginPlayncBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                loginFromAnotherAccount();
            }
        });

        ImageButton imageButton = (ImageButton) findViewById(ResourceUtils.getIdResId(getApplicationContext(), "close_btn"));

        imageButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The array carries this activity's TAG, so responseAndFinish passes the cancel to
                // the callback and finishes.
                Object[] saError = SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, NcError.Error.USER_CANCELED.getErrorCode());
                
                NcSimpleAuthLoginActivity.this.responseAndFinish(saError);
            }
        });

        final View marginView = footerView.findViewById(ResourceUtils.getIdResId(getApplicationContext(), "margin_view"));
        final TextView copyrightText = (TextView) footerView.findViewById(ResourceUtils.getIdResId(getApplicationContext(), "copyright_text"));

        ViewTreeObserver observer = copyrightText.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mLoginPlayncBtn.getLocationOnScreen(location);

                int loginBtnYPos = location[1];
                int loginBtnHeight = mLoginPlayncBtn.getHeight();
                int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                int copyrightTextHeight = copyrightText.getHeight();

                int newMarginHeight = screenHeight - loginBtnYPos - loginBtnHeight - copyrightTextHeight;
                if (newMarginHeight < 0) {
                    newMarginHeight = 0;
                }

                if (newMarginHeight != marginView.getHeight()) {
                    if (newMarginHeight > 0) {
                        marginView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newMarginHeight));
                    } else {
                        marginView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    }
                }
            }
        });
    }

    /**
     * The back key sends the same user-cancel result as the close button.
     */
    @Override
    public void onBackPressed() {
        Object[] saError = SimpleAuthInternalCallbackErrorUtil.makeInternalCallbackError(TAG, NcError.Error.USER_CANCELED.getErrorCode());
        
        NcSimpleAuthLoginActivity.this.responseAndFinish(saError);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(this, "ncmop_sa_activity_login"));

        // Created before setupUi and refreshAccountList, which both depend on it; setupUi must run
        // before the refresh because it creates mAccountAdapter.
        mAccountManagerHelper = new AccountManagerHelper(getApplicationContext());

        setupUi();

        // At first, display simple auth accounts.
        refreshAccountList();

        // We have to receive system account changed callback,
        // to update simple auth accounts.
        AccountManager.get(getApplicationContext()).addOnAccountsUpdatedListener(mOnAccountsUpdateListener, null, true);

        // Auto login runs before mInstance is assigned; the login paths use this activity
        // directly, not mInstance.
        if (!TextUtils.isEmpty(SharedAuthParams.get().getUserId())) {
            loginAuto();
        }
        
        mInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removed on every destroy, including configuration changes, before the early return.
        AccountManager.get(getApplicationContext()).removeOnAccountsUpdatedListener(mOnAccountsUpdateListener);
        // A configuration change recreates the activity, which still answers the pending callback.
        if (isChangingConfigurations()) {
            return;
        }

        // Reached when the screen closes without a result; after responseAndFinish the callback is
        // already null.
        if (mCallback != null) {
            InternalCallbackHelper.executeSimpleAuthUserCanceled(TAG, mCallback);
        }
        mCallback = null;
    }
}
