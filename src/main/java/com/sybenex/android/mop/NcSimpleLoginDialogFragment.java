/*
 * Shows a full-screen dialog that lists the accounts stored in NcPreference, so the user can sign
 * in with one tap, delete an account, edit its memo, or switch to the add-account flow.
 * newInstance packs the options into arguments. onCreate reads them and init fills the adapter,
 * then onCreateDialog builds the list view around that adapter. Tapping an account checks its
 * provider code against the allowed login types and verifies its stored session asynchronously.
 * callbackProcess then sends the result either to the OnEventListener or to an alert. The alert
 * and memo dialogs reuse two AlertDialog fields and reload the list from preferences after each
 * change, while each window hides the system bars on non-notch devices.
 */
package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.android.mop.internal.SimpleLoginListView;
import com.sybenex.android.mop.internal.SimpleLoginListViewAdapter;
import com.sybenex.android.mop.internal.SimpleLoginListViewItem;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NcSimpleLoginDialogFragment extends DialogFragment {
    private static final String TAG = "NcSimpleLoginDialogFragment";

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String BUNDLE_KEY_LOGIN_TYPES = "bundle_key_login_types";
    private static final String BUNDLE_KEY_CANCELABLE = "bundle_key_cancelable";
    private static final String BUNDLE_KEY_HEANDLE_ABLE = "bundle_key_heandle_able";
    private static final String BUNDLE_KEY_META = "bundle_key_meta";

    public static final String NC_SIMPLE_LOGIN_DIALOG_FRAGMENT_KEY = "nc_simple_login_dialog_fragment_key";

    /**
     * Provider codes the caller allows; an account whose code is missing here is treated like an
     * expired session.
     */
    private List<String> mLoginTypes;
    private boolean mCancelable;
    /**
     * When true, failed logins go to the listener instead of showing the built-in error alert.
     */
    private boolean mHandleable;
    /**
     * Set only by the back key or the close button, before dismiss() runs, so the listener's
     * onClose can tell a cancel from a dismissal that follows the add-account choice.
     */
    private boolean mIsCancelled;
    /**
     * System UI flags built once in onCreate and applied to every window this fragment shows.
     */
    private int mUiOption;
    private MetaData mMeta;

    private OnEventListener onEventListener;

    private SimpleLoginListViewAdapter mAdapter;
    private AlertDialog mAlertDialog;
    /**
     * Created on first use and then reused, with each call replacing the content view.
     */
    private AlertDialog mMemoAlertDialog;

    /**
     * Alert kinds for showAlert: DELETE shows cancel and delete buttons, and both error kinds show
     * one confirm button whose action differs.
     */
    private final int ALERT_TYPE_DELETE = 0;
    private final int ALERT_TYPE_SESSION_ERROR = 1;
    private final int ALERT_TYPE_ETC_ERROR = 2;

    /**
     * Must be set through setOnEventListener before the user interacts, because only dismiss()
     * checks it for null.
     */
    interface OnEventListener {
        public void onCallbackComplete(NcResult result);
        public void onAddAccountButton();
        public void onClose();
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Notifies the listener after every dismissal, including back key, close button, add-account
     * and session-error paths.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(onEventListener != null) {
            onEventListener.onClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        // Arguments must be read before init(), because the click handlers it installs use
        // mLoginTypes and mMeta.
        if(getArguments() != null) {
            mLoginTypes = getArguments().getStringArrayList(BUNDLE_KEY_LOGIN_TYPES);
            mCancelable = getArguments().getBoolean(BUNDLE_KEY_CANCELABLE);
            mHandleable = getArguments().getBoolean(BUNDLE_KEY_HEANDLE_ABLE);
            mMeta = (MetaData) getArguments().getSerializable(BUNDLE_KEY_META);
        }

        init();

        // Hides the navigation and status bars and lays content out beneath them; sticky immersive
        // mode is added only on KitKat and later, where the flag exists.
        mUiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mUiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mUiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        mUiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        mUiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(getSettingView());

        //registering OnKeyListener
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mIsCancelled = true;
                    dismiss();
                }
                return true;
            }
        });

        // The flags are set before the UI visibility so the window stays non-focusable while the
        // immersive flags are applied.
        setNotchScreenFlages(dialog.getWindow());
        setNotchScreenUI(dialog.getWindow());

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies immersive mode on resume and then clears FLAG_NOT_FOCUSABLE so the dialog can
        // receive touches and keys again.
        setNotchScreenFlages(getDialog().getWindow());
        setNotchScreenUI(getDialog().getWindow());
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void init() {
        // Keeps an adapter that already exists, so a repeated call only rebinds the listener and
        // adds items.
        if(mAdapter == null) {
            mAdapter = new SimpleLoginListViewAdapter();
        }
        mAdapter.setOnButtonClickListener(new SimpleLoginListViewAdapter.OnButtonClickListener() {
            @Override
            public void onItemClick(final SimpleLoginListViewItem item) {
                //check login type
                if(!mLoginTypes.contains(item.getAuthProviderCode())) {
                    NcResult result = NcResultBuilder.buildError(mMeta.getApiDomain(), NcError.Error.NOT_SUPPORTED_LOGIN_TYPE);
                    callbackProcess(item, result);
                    return;
                }

                //auth session
                JSONObject userInfo = NcPreference.getUser(item.getUserId());
                // With no stored record for the user, the tap does nothing and shows no feedback.
                if(userInfo != null) {
                    String session = userInfo.optString("session");
                    String sessionSecret = userInfo.optString("session_secret");

                    // The result arrives in a callback and is handled by callbackProcess like the
                    // local error above.
                    AuthManager.get().verifySessionForSimpleLogin(session, sessionSecret, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            LogUtils.d(TAG, "verifySessionForSimpleLogin : %s", result.toJsonString());
                            callbackProcess(item, result);
                        }
                    }, mMeta);
                }
            }

            @Override
            public void onDeleteClick(final SimpleLoginListViewItem item) {
                String text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),"ncmop_simple_login_delete_alert_text");
                showAlert(ALERT_TYPE_DELETE, getAlertUserName(item), text, item.getUserId());
            }

            @Override
            public void onItemEditClick(SimpleLoginListViewItem item) {
                showMemoAlert(item.getUserId(), item.getMemo());
            }
        });
        List<SimpleLoginListViewItem> items = getUserList();
        mAdapter.addItems(items);
    }

    private List<SimpleLoginListViewItem> getUserList() {
        // Rebuilds every item from stored JSON each time, so the list reflects the latest deletes
        // and memo edits.
        ArrayList<JSONObject> ja = NcPreference.getUserList();
        List<SimpleLoginListViewItem> items = new ArrayList<>();

        String curId = NcPreference.getUserId();

        for(JSONObject u : ja) {
            SimpleLoginListViewItem item = new SimpleLoginListViewItem();
            item.setUserId(u.optString("user_id"));
            // Defaults to 0, which means a plain account; only plaync entries are reclassified
            // from their login name.
            item.setAccountType(0);
            item.setAuthProviderCode(u.optString("auth_provider_code"));
            item.setMemo(u.optString("memo"));

            String displayName;

            if(TextUtils.equals(item.getAuthProviderCode(), "plaync")) {
                String loginName = u.optString("login_name");
                item.setAccountType(getAccountType(loginName));
                displayName = getDisplayNameForPlaync(loginName);
            } else {
                displayName = u.optString("user_name");
            }
            item.setDisplayName(displayName);

            // Marks the entry that matches the currently signed-in user id as online.
            if(TextUtils.equals(curId, item.getUserId())) {
                item.setOnline(true);
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Classifies a login name by its domain suffix: 1, 2 or 3 for the three known suffixes, and 0
     * for any other. The suffixes cannot overlap, because each begins with '@'.
     */
    private int getAccountType(String accountName) {
        int type = 0;
        if(accountName.endsWith("@portal.example")) {
            type = 1;
        }
        else if(accountName.endsWith("@game1.portal.example")) {
            type = 2;
        }
        else if(accountName.endsWith("@game2.portal.example")) {
            type = 3;
        }

        return type;
    }

    private String getDisplayNameForPlaync(String t) {
        String displayName;

        //For all account
        if(getAccountType(t) == 0) {
            displayName = Utils.maskingEmail(t);
        }
        //For account.plaync.com
        else {
            displayName = t.substring(0, t.indexOf('@'));
            displayName = Utils.masking(displayName);
        }

        return displayName;
    }

    /**
     * Builds the alert title. Plaync accounts of type 2 or 3 get a localized label, and other
     * non-guest providers get their code with a leading capital, e.g. "google" becomes "Google". A
     * label is followed by the display name in parentheses, as in "Google (name)"; plaync types 0
     * and 1 and guest accounts show only the display name.
     */
    private String getAlertUserName(SimpleLoginListViewItem item) {
        String t = null;
        String lowerAuthProviderCode = item.getAuthProviderCode().toLowerCase();
        if(TextUtils.equals(lowerAuthProviderCode, "plaync")) {
            // 2: lineage account, 3: lineage2 account
            switch (item.getAccountType()) {
                case 2:
                    t = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),"ncmop_sa_lineage_account");
                    break;
                case 3:
                    t = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),"ncmop_sa_lineage2_account");
                    break;
            }
        }
        else if(!TextUtils.equals(lowerAuthProviderCode, "guest")) {
            String u = lowerAuthProviderCode.substring(0, 1).toUpperCase();
            u +=  lowerAuthProviderCode.substring(1);
            t = u;
        }

        if(t == null) {
            t = item.getDisplayName();
        } else {
            t = String.format(t + " (%s)", item.getDisplayName());
        }

        return t;
    }

    /**
     * Success always goes to the listener. A failure shows an alert with the error code, or goes
     * to the listener when mHandleable is set.
     */
    private void callbackProcess(SimpleLoginListViewItem item, NcResult result) {
        if(result.isSucceed()) {
            onEventListener.onCallbackComplete(result);
        }
        else {
            int alertType = ALERT_TYPE_ETC_ERROR;
            // Reads the numeric "error" field of the error JSON; optInt yields 0 when the field is
            // absent.
            int errorCode = result.getError().optInt("error");

            String t = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),"ncmop_sa_login_fail_desc");
            // Appends the code on its own line in parentheses, so the message becomes the
            // localized text, a newline, then "(code)".
            t = t.concat("\n(%s)");
            String text = String.format(t, errorCode);

            //세션 만료
            if(NcError.isInvalidSession(errorCode) || errorCode == NcError.Error.NOT_SUPPORTED_LOGIN_TYPE.getErrorCode()) {
                LogUtils.d(TAG, "remove user list by user id : %s", item.getUserId());
                alertType = ALERT_TYPE_SESSION_ERROR;
                text = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),"ncmop_simple_login_error_0");

                NcPreference.removeUser(item.getUserId());
            }

            //Is handleable ?
            if(mHandleable) {
                onEventListener.onCallbackComplete(result);
            } else {
                String userName = getAlertUserName(item);
                showAlert(alertType, userName, text, item.getUserId());
            }
        }
    }

    private View getSettingView() {
        // Every layout and view id is resolved by name through ResourceUtils, and views are
        // inflated with the application context.
        View v = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),"ncmop_view_simple_login_select"), null);
        SimpleLoginListView listView = (SimpleLoginListView) v.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"simple_login_list_view"));
        View headerView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),"ncmop_view_simple_login_select_header"), null);
        View footerView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),"ncmop_view_simple_login_select_footer"), null);

        //button event
        LinearLayout addAccountView = (LinearLayout) footerView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"layout_simple_login_add_account"));
        addAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEventListener.onAddAccountButton();
                dismiss();
            }
        });


        ImageButton btnClose = (ImageButton) v.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"simple_login_btn_close"));
        // Only a cancelable dialog shows the close button; otherwise the back key is the only way
        // to cancel.
        if(mCancelable) {
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsCancelled = true;
                    dismiss();
                }
            });
        } else {
            btnClose.setVisibility(View.GONE);
        }

        listView.setAdapter(mAdapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        return v;
    }

    /**
     * option[0] must hold the user id when type is DELETE; the error alerts receive it but do not
     * read it.
     */
    private void showAlert(int type, String userName, String text, String... option) {
        View view = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),"ncmop_view_simple_login_alert"), null);
        TextView nameView = (TextView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"txt_simple_login_alert_0"));
        TextView textView = (TextView) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"txt_simple_login_alert_1"));

        nameView.setText(userName);
        textView.setText(text);

        // The layout is expected to hide all buttons by default; each alert type reveals only its
        // own buttons.
        if(type == ALERT_TYPE_DELETE) {

            Button cancelButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_simple_login_alert_cancel"));
            Button deleteButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_simple_login_alert_delete"));

            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting the last stored account switches to the add-account flow and closes
                    // the whole list dialog; otherwise the list is reloaded.
                    NcPreference.removeUser(option[0]);
                    List<JSONObject> userList = NcPreference.getUserList();
                    if(userList == null || userList.size() == 0) {
                        onEventListener.onAddAccountButton();
                        dismiss();
                    } else {
                        List<SimpleLoginListViewItem> items = getUserList();
                        mAdapter.addItems(items);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAlertDialog.dismiss();
                }
            });
        } else if (type == ALERT_TYPE_SESSION_ERROR || type == ALERT_TYPE_ETC_ERROR ) {
            Button confirmButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_simple_login_alert_confirm"));

            confirmButton.setVisibility(View.VISIBLE);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //로그인으로 이동하기
                    if(type == ALERT_TYPE_SESSION_ERROR) {
                        onEventListener.onAddAccountButton();
                        dismiss();
                    }
                    //리스트 새로고침
                    else {
                        // Any other error keeps the dialog open and reloads the list from
                        // preferences.
                        List<SimpleLoginListViewItem> items = getUserList();
                        mAdapter.addItems(items);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAlertDialog.dismiss();
                }
            });
        }

        // The first call attaches the view through setView; later calls replace the content of the
        // reused dialog.
        if(mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setView(view);
        } else {
            mAlertDialog.setContentView(view);
        }

        showAlertDialog(mAlertDialog);
    }

    /**
     * Opens a memo editor prefilled with the current memo. Saving stores the trimmed text, so
     * whitespace-only input is saved as an empty memo, and then reloads the list.
     */
    private void showMemoAlert(final String userId, String memo) {
        View view = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(),"ncmop_view_simple_login_memo_alert"), null);
        Button cancelButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_simple_login_memo_cancel"));
        Button saveButton = (Button) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"btn_simple_login_memo_save"));
        final EditText memoText = (EditText) view.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(),"ed_simple_login_memo"));

        memoText.setText(memo);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMemoAlertDialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String m = memoText.getText().toString().trim();
                LogUtils.d(TAG, "memo : %s", m);
                NcPreference.updateUserMemo(userId, m);

                List<SimpleLoginListViewItem> items = getUserList();
                mAdapter.addItems(items);
                mAdapter.notifyDataSetChanged();
                mMemoAlertDialog.dismiss();
            }
        });

        if(mMemoAlertDialog == null) {
            mMemoAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mMemoAlertDialog.setCanceledOnTouchOutside(false);
            mMemoAlertDialog.setView(view);
        } else {
            mMemoAlertDialog.setContentView(view);
        }

        showAlertDialog(mMemoAlertDialog);
    }

    /**
     * Shows a child alert in immersive mode. When it closes, the root dialog's flags and UI
     * visibility are restored and the root is made focusable again.
     */
    private void showAlertDialog(final AlertDialog dialog) {
        final Window rootWindow = getDialog().getWindow();

        // Keeps the alert non-focusable until its system UI flags are set after show(), then
        // clears the flag at the end.
        setNotchScreenFlages(dialog.getWindow());

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setNotchScreenFlages(rootWindow);
                setNotchScreenUI(rootWindow);
                rootWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        // Copies the current attributes, then sets a width of 340dp, wrapped height and a
        // half-strength dim behind the alert.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = Utils.dpToPx(NcPlatformSdk.getApplicationContext(), 340.0f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;


        dialog.show();

        // Applied after show(), once the dialog's window is attached and laid out, so these values
        // replace its defaults.
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);

        setNotchScreenUI(dialog.getWindow());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Has an effect only on non-notch devices, where windows are made non-focusable before their
     * immersive flags are set; on notch screens no flag is changed.
     */
    private void setNotchScreenFlages(Window window) {
        if(!NcEnvironment.get().isNotchScreen()) {
            if(window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Applies the mUiOption flags to the decor view, but only on non-notch devices and for a
     * non-null window.
     */
    private void setNotchScreenUI(Window window) {
        if(!NcEnvironment.get().isNotchScreen()) {
            if(window != null) {
                window.getDecorView().setSystemUiVisibility(mUiOption);
            }
        }
    }

    /**
     * The login types are copied into an ArrayList because a Bundle stores only that list type,
     * and MetaData goes in as a Serializable.
     */
    static NcSimpleLoginDialogFragment newInstance(List<String> loginTypes, boolean cancelable, boolean handleable, MetaData meta) {
        Bundle args = new Bundle();
        args.putStringArrayList(BUNDLE_KEY_LOGIN_TYPES, new ArrayList<>(loginTypes));
        args.putBoolean(BUNDLE_KEY_CANCELABLE, cancelable);
        args.putBoolean(BUNDLE_KEY_HEANDLE_ABLE, handleable);
        args.putSerializable(BUNDLE_KEY_META, meta);
        NcSimpleLoginDialogFragment fragment = new NcSimpleLoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

}
