/*
 * Drives sign-in: it shows a login screen with a three-page auto-sliding intro, runs the chosen
 * provider's login, stores the account, and validates the session before handing off to
 * GateActivity. Every login result goes to completeLogin, which saves the account data and calls
 * checkSession. checkSession gets an authn token and logs into YetiClient, then opens GateActivity
 * directly or, in the NCS region, runs reloadDevices for secondary device auth. reloadDevices and
 * showDeviceLimitDialog choose between immediate secondary auth, deleting a device, or registering
 * this device through phone backup auth; the listener classes in this package re-enter through the
 * static entry points. Any failure or cancel along the way ends in logout, and pendingResult and
 * deviceLimit carry state across these asynchronous steps.
 */
package com.sybenex.mplayer.ui.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcFacebookSdk;
import com.sybenex.android.mop.NcGoogleSdk;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.android.mop.NcPush;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcSecondaryAuth;
import com.sybenex.android.mop.NcSimpleAuth;
import com.sybenex.android.mop.NcUser;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.ErrorCodes;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.common.utils.Utils;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.model.AccountData;
import com.sybenex.mplayer.model.DeviceListData;
import com.sybenex.mplayer.model.ErrorData;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.network.AuthApis;
import com.sybenex.mplayer.ui.dialog.AliasInputDialog;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.CommonErrorDialog;
import com.sybenex.mplayer.ui.dialog.DeviceDeleteDialog;
import com.sybenex.mplayer.ui.dialog.LoginDialog;
import com.sybenex.mplayer.ui.dialog.WebViewDialog;
import com.sybenex.yetisdk.YetiClient;
import com.sybenex.yetisdk.ErrorData2;
import com.rd.PageIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses BaseActivity's showProgress, hideProgress, showToast, handleError and isPortrait
 * throughout.
 */
public final class LoginActivity extends BaseActivity {

    /**
     * Set to the class's simple name in the static initializer.
     */
    private static final String TAG;

    /**
     * Result of the last provider or simple login, assigned right after completeLogin is called.
     * initLayout's delayed check uses a non-null value to go on to checkSession instead of
     * stopping at the login screen. logout, logoutForNewSession and the dialog listeners reset it
     * to null.
     */
    private NcResult pendingResult;
    /**
     * Limit from the last device list loaded by reloadDevices, later passed to AliasInputDialog
     * when this device is registered. It stays 0 until reloadDevices succeeds once.
     */
    private int deviceLimit;
    /**
     * Created on first use by findCachedView and keyed by view id.
     */
    private HashMap viewCache;
    /**
     * Main-thread handler that carries only the intro slide runnable, so clearing all of its
     * callbacks stops the slide and nothing else.
     */
    private final Handler slideHandler = new Handler(Looper.getMainLooper());



    /**
     * Logs out before a token passed in the intent is used. The callback runs after hideProgress
     * whether the logout succeeds or fails, so the token login always goes ahead. Unlike logout,
     * it never shows the login screen.
     */
    private void logoutForNewSession(final Function0<Unit> callback) {
        LogUtils.d(TAG, "logoutForNewSession called");
        this.pendingResult = null;

        AuthApis.INSTANCE.logout(this, new AuthApis.ApiCallback() {
            @Override
            public void onFailure(@Nullable ErrorData result) {
                hideProgress();
                callback.invoke();
            }

            @Override
            public void onSuccess(@Nullable JSONObject result) {
                hideProgress();
                callback.invoke();
            }
        });
    }

    private void startAutoSlide(final ViewPager pager) {
        // Drops any earlier chain first. showLoginScreen runs again after every successful logout,
        // and this keeps exactly one slide loop running.
        slideHandler.removeCallbacksAndMessages(null);
        slideHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Advances one page and wraps after the third: from page 2, (2 + 1) % 3 is 0. The
                // runnable then reschedules itself, so the page moves every 5000 ms until the
                // handler is cleared.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % 3, true);
                LoginActivity.this.startAutoSlide(pager);
            }
        }, 5000L);
    }

    /**
     * The limit check comes first, so 3 devices with a limit of 3, or even 0 devices with a limit
     * of 0, give the device-limit dialog. Otherwise an empty list gives the service-registration
     * dialog, and 1 or 2 devices under a limit of 3 give a phone number check handled by
     * PhoneNumberPromptCallback.
     */
    private void showDeviceLimitDialog(final DeviceListData deviceListData) {
        if (deviceListData.getDevices().size() >= deviceListData.getLimit()) {
            CommonAlertDialog errorDialog = CommonAlertDialog.Companion.createDeviceLimitDialog(this, deviceListData.getLimit());
            errorDialog.setPositiveListener(new RegisterDeviceClickListener(errorDialog, this, deviceListData));
            // Declining either dialog logs out, which shows the login screen again once the logout
            // call succeeds.
            errorDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
            errorDialog.show();
        } else if (deviceListData.getDevices().size() == 0) {
            NcLogger.sendCustomLog("device_auth_notice", "account_registration_secure", null, null, null, null, null, true);
            CommonAlertDialog errorDialog = CommonAlertDialog.Companion.createServiceRegisterDialog(this);
            errorDialog.setPositiveListener(new BackupAuthClickListener(errorDialog, this));
            errorDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
            errorDialog.show();
        } else {
            AuthApis.INSTANCE.checkPhoneNumberRegistered(this, new PhoneNumberPromptCallback(this));
        }

    }

    /**
     * Runs phone backup auth for an account at its device limit, then lets the user delete a
     * device using the returned token. After a confirmed deletion it shows the register-device
     * dialog, whose confirm runs requestBackupAuth, a second phone auth whose token registers this
     * device. Dismissal or a help request logs out, while onFailed only hides progress and leaves
     * the current screen as it is.
     */
    private void handleBackupAuth(final DeviceListData deviceListData, final String phoneNumber) {

        AuthApis.INSTANCE.startPhoneAuth(this, phoneNumber, new AuthApis.BackupAuthListener() {
            @Override
            public void onDismissed() {
                hideProgress();
                logout();
            }

            @Override
            public void onFailed() {
                hideProgress();
            }

            @Override
            public void onHelpRequested() {
                hideProgress();
                logout();
            }

            @Override
            public void onTokenIdReceived(@NotNull String backupAuthToken) {
                // The dialog gets both the device list and the backup token so it can remove a
                // device; cancelling it logs out.
                new DeviceDeleteDialog(LoginActivity.this, deviceListData, backupAuthToken, new DeviceDeleteDialog.DeviceDeleteCallback() {
                    @Override
                    public void onDeleteCancelled() {
                        logout();
                    }

                    @Override
                    public void onDeleteConfirmed() {
                        NcLogger.sendCustomLog("device_auth_notice", "account_registration_secure", null, null, null, null, null, true);
                        CommonAlertDialog errorDialog = CommonAlertDialog.Companion.createRegisterDeviceDialog(LoginActivity.this);
                        errorDialog.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestBackupAuth(phoneNumber);
                            }
                        });
                        errorDialog.setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        });
                        errorDialog.show();
                    }
                }).show();
            }
        });
    }

    /**
     * Phone backup auth used to register this device. The token it yields goes to
     * registerSecondaryDevice together with the deviceLimit stored by reloadDevices. Dismissal and
     * help requests log out, and failure only hides progress.
     */
    private void requestBackupAuth(String phoneNumber) {

        NcLogger.sendCustomLog("backup_auth_native", "account_registration_secure", null, null, null, null, null, true);
        AuthApis.INSTANCE.startPhoneAuth(this, phoneNumber, new AuthApis.BackupAuthListener() {
            @Override
            public void onDismissed() {
                hideProgress();
                logout();
            }

            @Override
            public void onFailed() {
                hideProgress();
            }

            @Override
            public void onTokenIdReceived(@NotNull String backupAuthToken) {
                hideProgress();
                registerSecondaryDevice(backupAuthToken, deviceLimit);
            }

            @Override
            public void onHelpRequested() {
                hideProgress();
                logout();
            }
        });
    }

    /**
     * Asks for a device alias and registers this device with the backup auth token. Error codes
     * 1005 and 9000 reload the device list, so reloadDevices decides the next step again. Any
     * other error shows a dialog for the register-device domain and logs out. On success a
     * completion message is shown, and confirming it starts secondary auth, whose token opens
     * GateActivity.
     */
    private void registerSecondaryDevice(final String token, int deviceLimit) {

        new AliasInputDialog(this, deviceLimit, new AliasInputDialog.DeviceRegisterListener() {
            @Override
            public void onCancel() {
                logout();
            }

            @Override
            public void onRegister(@NotNull String alias) {
                showProgress(true);
                NcSecondaryAuth.registerDevice(token, alias, new NcCallback() {
                    @Override
                    public final void onCompleted(NcResult ncResult) {

                        hideProgress();
                        if (ncResult.hasError()) {
                            int error = ncResult.getError().optInt("error");
                            if (error == 1005 || error == 9000) {
                                hideProgress();
                                reloadDevices();
                            } else {
                                CommonErrorDialog.Companion.showJsonErrorDialog(LoginActivity.this, ErrorCodes.getRegisterDeviceDomain(), ncResult.getError());
                                logout();
                            }
                        } else {
                            NcLogger.sendCustomLog("device_auth_completion", "account_registration_secure", null, null, null, null, null, true);
                            CommonAlertDialog errorDialog = new CommonAlertDialog(LoginActivity.this);
                            String string = getString(R.string.backup_auth_register_device_complete);
                            // Today's date, formatted with a pattern that ends in a space, is the
                            // only format argument for the backup_auth_register_device_complete
                            // text.
                            Object[] args = new Object[]{(new SimpleDateFormat("yyyy.MM.dd ")).format(new Date())};
                            String message = String.format(string, Arrays.copyOf(args, args.length));
                            errorDialog.setContentText(message);
                            errorDialog.setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showProgress(true);
                                    // Secondary auth now runs for the newly registered device, and
                                    // both of its error callbacks show a secondary-auth error and
                                    // log out.
                                    AuthApis.INSTANCE.startSecondaryAuth(new AuthApis.SecondaryAuthCallback() {
                                        @Override
                                        public void onError(@NotNull ErrorData errorData) {
                                            hideProgress();
                                            LogUtils.e(TAG, "Apis.secondaryAuthenticate registerDevice onError : " + errorData);
                                            CommonErrorDialog.Companion.showCommonErrorDialog(LoginActivity.this, ErrorCodes.getSecondaryAuthDomain(), errorData.getCode());
                                            logout();
                                        }

                                        @Override
                                        public void onDeviceError(@NotNull ErrorData errorData) {
                                            hideProgress();
                                            LogUtils.e(TAG, "Apis.secondaryAuthenticate registerDevice onFail");
                                            CommonErrorDialog.Companion.showCommonErrorDialog(LoginActivity.this, ErrorCodes.getSecondaryAuthDomain(), errorData.getCode());
                                            logout();
                                        }

                                        @Override
                                        public void onTokenReceived(@NotNull String secondaryAuthToken) {
                                            LogUtils.d(TAG, "Apis.secondaryAuthenticate registerDevice onSuccess");
                                            hideProgress();
                                            // Forwards play_app_id, game_client_id and the
                                            // launching intent's action to GateActivity only when
                                            // each is present. It then finishes so that back
                                            // navigation does not return to login. The same
                                            // hand-off appears in checkSession and reloadDevices.
                                            Intent intent = new Intent(LoginActivity.this, GateActivity.class);

                                            String playAppId = getIntent().getStringExtra("play_app_id");
                                            if (playAppId != null) {
                                                intent.putExtra("play_app_id", playAppId);
                                            }

                                            String gameClientId = getIntent().getStringExtra("game_client_id");
                                            if (gameClientId != null) {
                                                intent.putExtra("game_client_id", gameClientId);
                                            }

                                            Intent intent2 = getIntent();
                                            String action = intent2.getAction();
                                            if (action != null) {
                                                intent.setAction(action);
                                            }

                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            });
                            String confirmText = getString(R.string.word_confirm);
                            errorDialog.setPositiveText(confirmText);
                            errorDialog.show();
                        }

                    }
                });
            }


        }).show();

    }

    /**
     * Handles the outcome of every login path. code is the provider code: google, facebook,
     * appleid, plaync, or the provider_code extra for token login. On success it saves the user id
     * and account data, then goes on to checkSession; on failure it maps the error to a dialog.
     */
    private void completeLogin(final String code, NcResult result) {

        LogUtils.d(TAG, result.toJsonString());
        if (result.isSucceed()) {
            NcJSONObject obj = result.getData();
            String userId = obj.optString("user_id");
            String loginName = obj.optString("login_name");
            final AccountData accountData = new AccountData(userId, loginName, code);
            PreferenceUtil.putUserId(loginName, userId);
            // The account is saved and the session checked even if this lookup fails. The lookup
            // only decides whether an external name is attached.
            NcUser.getAssociatedAccountInfo(new NcCallback() {
                @Override
                public final void onCompleted(NcResult ncResult) {
                    if (ncResult.isSucceed()) {
                        JSONArray accountsJSONArray = ncResult.getData().optJSONArray("accounts");
                        int length = accountsJSONArray.length();

                        // Stops at the first linked account whose auth_provider_code equals the
                        // login provider. For plaync no entry can match, so the external name
                        // stays unset.
                        for (int i = 0; i < length; ++i) {
                            JSONObject account = accountsJSONArray.optJSONObject(i);
                            if (account.has("auth_provider_code")) {

                                // Take the name of the linked account from the provider used for this login
                                if ((TextUtils.equals(code, Companion.getGoogleProvider()) && TextUtils.equals(account.optString("auth_provider_code"), Companion.getGoogleProvider()))
                                        || (TextUtils.equals(code, Companion.getFacebookProvider()) && TextUtils.equals(account.optString("auth_provider_code"), Companion.getFacebookProvider()))
                                        || (TextUtils.equals(code, Companion.getAppleIdProvider()) && TextUtils.equals(account.optString("auth_provider_code"), Companion.getAppleIdProvider()))) {
                                    accountData.setExternalName(account.optString("account_name"));
                                    break;
                                }
                            }
                        }
                    }

                    PreferenceUtil.putAccountData(accountData);
                    // Push registration uses the stored day and night push preferences and runs
                    // before the session is checked.
                    NcPush.registerDeviceToken(Utils.getPushOptions(PreferenceUtil.getDayPushEnable(), PreferenceUtil.getNightPushEnable()), null);
                    checkSession();
                }
            });
        } else {

            try {
                LogUtils.d(TAG, result.getError().toString());
                // Error 100108 for any provider, and 100208 only when the provider is google, are
                // dropped with no dialog; only hideProgress runs. For example, google with 100208
                // shows nothing, while facebook with 100208 reaches the domain mapping below.
                if (result.getError().getInt("error") != 100108
                        && (!TextUtils.equals(code, GOOGLE_PROVIDER) || result.getError().getInt("error") != 100208)) {
                    // 3746 shows the ban dialog. Every other code goes through handleError with a
                    // domain picked by provider, and appleid or any unlisted code uses the default
                    // login domain.
                    if (result.getError().getInt("error") == 3746) {
                        CommonAlertDialog loginErrorDialog = CommonAlertDialog.Companion.createBanUserDialog(this);
                        loginErrorDialog.show();
                    } else {
                        int domain = ErrorCodes.getDefaultLoginDomain();
                        if (TextUtils.equals(code, GOOGLE_PROVIDER)) {
                            domain = ErrorCodes.getGoogleLoginDomain();
                        } else if (TextUtils.equals(code, FACEBOOK_PROVIDER)) {
                            domain = ErrorCodes.getFacebookLoginDomain();
                        } else if (TextUtils.equals(code, PLAYNC_PROVIDER)) {
                            domain = ErrorCodes.getPlayncLoginDomain();
                        }

                        ErrorData errorData = new ErrorData(result.getError().getInt("error"), result.getError().getString("message"), null);
                        handleError(TAG, domain, errorData);
                    }
                }
            } catch (Exception e) {
                // A missing error or message field ends up here. The method logs and returns
                // before the hideProgress call below.
                LogUtils.e(TAG, "Exception : ", e);
                return;
            }

            hideProgress();
        }
    }

    /**
     * Swaps the splash for the login container, wires the login button and starts the intro pager.
     * The select_account log is sent only the first time, because the flag is stored in
     * preferences. It runs on first launch and again after every successful logout.
     */
    private void showLoginScreen() {

        View view = findViewById(R.id.container);
        view.setVisibility(View.VISIBLE);
        view = findViewById(R.id.splash);
        view.setVisibility(View.GONE);
        if (!PreferenceUtil.getSendLoginLog()) {
            NcLogger.sendCustomLog("select_account", "account_registration", null, null, null, null, null, true);
            PreferenceUtil.putSendLoginLog(true);
        }
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final LoginDialog loginDialog = new LoginDialog(LoginActivity.this);
                // The dialog reports the chosen provider as a string. Any string other than the
                // four cases does nothing.
                loginDialog.setLoginCallback(new Function1<String, Unit>() {


                    @Override
                    public Unit invoke(String it) {

                        switch (it) {
                            case "facebook":
                                NcFacebookSdk.initialize();
                                NcAuth.loginViaAuthProviderCode(LoginActivity.this, AccountData.PROVIDER.FACEBOOK.getValue(), new NcCallback() {
                                    @Override
                                    public final void onCompleted(NcResult ncResult) {
                                        // For both facebook and google, the provider's own sign-in
                                        // is signed out as soon as the result arrives, before
                                        // completeLogin runs. pendingResult is assigned only after
                                        // completeLogin has been called.
                                        NcAuth.logoutAuthProvider(LoginActivity.this, AccountData.PROVIDER.FACEBOOK.getValue(), null);
                                        LoginActivity.this.completeLogin(Companion.getFacebookProvider(), ncResult);
                                        LoginActivity.this.pendingResult = ncResult;
                                    }
                                });
                                break;
                            case "google":
                                NcGoogleSdk.initialize();
                                NcAuth.loginViaAuthProviderCode(LoginActivity.this, AccountData.PROVIDER.GOOGLE.getValue(), new NcCallback() {
                                    @Override
                                    public final void onCompleted(NcResult ncResult) {
                                        NcAuth.logoutAuthProvider(LoginActivity.this, AccountData.PROVIDER.GOOGLE.getValue(), null);
                                        LoginActivity.this.completeLogin(Companion.getGoogleProvider(), ncResult);
                                        LoginActivity.this.pendingResult = ncResult;
                                    }
                                });
                                break;
                            case "appleid":
                                NcAuth.loginViaAuthProviderCode(LoginActivity.this, "appleid", new NcCallback() {
                                    @Override
                                    public final void onCompleted(NcResult ncResult) {
                                        LoginActivity.this.completeLogin(Companion.getAppleIdProvider(), ncResult);
                                        LoginActivity.this.pendingResult = ncResult;
                                    }
                                });
                                break;
                            case "plaync":
                                // plaync logs its own selection event and uses NcSimpleAuth's
                                // login screen instead of a provider code.
                                NcLogger.sendCustomLog("select_account", "login", "simple_login", null, null, null, null, true);
                                NcSimpleAuth.showLogin(LoginActivity.this, null, new NcCallback() {
                                    @Override
                                    public final void onCompleted(NcResult ncResult) {
                                        LoginActivity.this.completeLogin(Companion.getPlayncProvider(), ncResult);
                                        LoginActivity.this.pendingResult = ncResult;
                                    }
                                });
                                break;
                        }
                        return Unit.INSTANCE;
                    }
                });
                loginDialog.show();

            }
        });

        // The pager shows three intro pages, and the page indicator follows it.
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new IntroPagerAdapter(this));
        startAutoSlide(viewPager);
        PageIndicatorView pageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator);
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Opens the backup-auth web page in a WebViewDialog. A token returned by the page goes to
     * registerSecondaryDevice with the stored deviceLimit, and closing the page logs out.
     */
    private void openRegisterDeviceDialog() {
        String title = getString(R.string.word_register_device);
        WebViewDialog.Companion.show(LoginActivity.this, title, Environment2.INSTANCE.getBackupAuthWebUrl(), new Function1<WebViewDialog, Unit>() {


            @Override
            public Unit invoke(WebViewDialog it) {
                it.setBackupAuthCallback(new WebViewDialog.BackupAuthCallback() {
                    @Override
                    public void onDismissed() {
                        logout();
                    }
                    @Override
                    public void onTokenReceived(@NotNull String backupAuthToken) {
                        registerSecondaryDevice(backupAuthToken, deviceLimit);
                    }
                });
                it.show();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Validates the stored session after a login or on launch. With no stored account data it logs
     * out. Otherwise the logger gets the user id and a start log, an authn token is requested for
     * YetiClient's app id, and YetiClient.login uses that token with NcUser's user id.
     */
    private void checkSession() {

        hideProgress();
        if (PreferenceUtil.getAccountData() == null) {
            logout();

        } else {

            AccountData accountData = PreferenceUtil.getAccountData();
            NcLogger.setUserId(accountData.getUserId());
            NcLogger.sendStartLog(null, null);
            LogUtils.d(TAG, "afterHasSession call");
            NcAuth.getAuthnToken(YetiClient.getAppId(), new NcCallback() {
                @Override
                public final void onCompleted(final NcResult result) {

                    // The result carries the authn token, so only its state is logged
                    LogUtils.d(TAG, "getAuthnToken onCompleted call. hasError : " + result.hasError());
                    if (result.hasError()) {
                        // The error dialog and logout are posted to the main looper, so they run
                        // on the UI thread whichever thread delivers the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                CommonErrorDialog.Companion.showCommonErrorDialog(LoginActivity.this, ErrorCodes.getSessionDomain(), result.getError().optInt("code"));
                                logout();
                            }
                        });
                    } else {
                        NcJSONObject data = result.getData();
                        String authnToken = data.optString("authn_token");
                        String userId = NcUser.getUserId();

                        YetiClient.login(userId, authnToken, new YetiClient.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                LogUtils.d(TAG, "afterHasSession YetiClient.login onSuccess.");
                                // Only the NCS region needs secondary device auth through
                                // reloadDevices; other regions go straight to GateActivity.
                                if (Environment2.INSTANCE.getRegion() == Region.NCS) {
                                    LoginActivity.this.reloadDevices();
                                } else {

                                    Intent intent = new Intent(LoginActivity.this, GateActivity.class);

                                    String playAppId = getIntent().getStringExtra("play_app_id");
                                    if (playAppId != null) {
                                        intent.putExtra("play_app_id", playAppId);
                                    }

                                    String gameClientId = getIntent().getStringExtra("game_client_id");
                                    if (gameClientId != null) {
                                        intent.putExtra("game_client_id", gameClientId);
                                    }

                                    Intent currentIntent = getIntent();
                                    String action = currentIntent.getAction();
                                    if (action != null) {
                                        intent.setAction(action);

                                    }
                                    LoginActivity.this.startActivity(intent);
                                    LoginActivity.this.finish();

                                }
                            }

                            @Override
                            public void onFailure(@NotNull final ErrorData2 yetiError) {
                                LogUtils.e(TAG, "afterHasSession YetiClient.login onConnectFail.");
                                hideProgress();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        CommonErrorDialog.Companion.showDisconnectedDialog(LoginActivity.this, ErrorCodes.getSessionDomain(), yetiError);
                                        logout();
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Clears pendingResult and calls AuthApis.logout. Only a successful logout shows the login
     * screen again; a failed one just hides progress and leaves the current view in place.
     */
    private void logout() {
        LogUtils.d(TAG, "logout called");
        this.pendingResult = null;
        AuthApis.INSTANCE.logout(this, new AuthApis.ApiCallback() {
            @Override
            public void onFailure(@Nullable ErrorData result) {
                hideProgress();
            }

            @Override
            public void onSuccess(@Nullable JSONObject result) {
                hideProgress();
                showLoginScreen();

            }
        });
    }

    /**
     * Loads the account's registered devices, stores their limit in deviceLimit, and chooses the
     * next step. If this device has a device id and at least one device is registered, it tries
     * secondary auth; otherwise it goes straight to showDeviceLimitDialog. A failed list request
     * shows an error dialog without logging out.
     */
    private void reloadDevices() {
        NcSecondaryAuth.getDevices(new NcCallback() {
            @Override
            public final void onCompleted(NcResult ncResult) {

                hideProgress();
                LogUtils.d(TAG, "NcSecondaryAuth.getDevices Result : " + ncResult.toJsonString());
                if (ncResult.isSucceed()) {
                    // The data object is turned into a string so Gson can map it onto
                    // DeviceListData.
                    final DeviceListData deviceListData = new Gson().fromJson(ncResult.getData().toString(), DeviceListData.class);
                    deviceLimit = deviceListData.getLimit();
                    String deviceId = NcSecondaryAuth.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId) && deviceListData.getDevices().size() != 0) {
                        AuthApis.INSTANCE.startSecondaryAuth(new AuthApis.SecondaryAuthCallback() {
                            @Override
                            public void onError(@NotNull ErrorData errorData) {
                                hideProgress();
                                LogUtils.e(TAG, "Apis.secondaryAuthenticate onError");
                                int code = errorData.getCode();
                                // Codes 1005 and 9000 send the user to the device dialogs instead
                                // of an error. Any other code shows the error and logs out.
                                if (code != 1005 && code != 9000) {
                                    CommonErrorDialog.Companion.showCommonErrorDialog(LoginActivity.this, ErrorCodes.getSecondaryAuthDomain(), errorData.getCode());
                                    logout();
                                } else {
                                    hideProgress();
                                    showDeviceLimitDialog(deviceListData);
                                }
                            }

                            @Override
                            public void onDeviceError(@NotNull ErrorData errorData) {
                                // On a device error the device dialog opens first. Then the domain
                                // and code are sent as a common_error log, and the
                                // backup_auth_not_registered toast is shown.
                                LogUtils.e(TAG, "Apis.secondaryAuthenticate onFail : " + errorData);
                                hideProgress();
                                showDeviceLimitDialog(deviceListData);
                                NcLogger.sendCustomLog("common_error", "error", "[Domain:" + ErrorCodes.getSecondaryAuthDomain() + "][Code:" + errorData.getCode() + "]", null, null, null, null, true);
                                String message = getString(R.string.backup_auth_not_registered);
                                LoginActivity.this.showToast(message);
                            }

                            @Override
                            public void onTokenReceived(@NotNull String secondaryAuthToken) {
                                LogUtils.d(TAG, "Apis.secondaryAuthenticate onSuccess");
                                hideProgress();
                                Intent intent = new Intent(LoginActivity.this, GateActivity.class);

                                String playAppId = getIntent().getStringExtra("play_app_id");
                                if (playAppId != null) {
                                    intent.putExtra("play_app_id", playAppId);
                                }

                                String gameClientId = getIntent().getStringExtra("game_client_id");
                                if (gameClientId != null) {
                                    intent.putExtra("game_client_id", gameClientId);
                                }

                                Intent currentIntent = getIntent();
                                String action = currentIntent.getAction();
                                if (action != null) {
                                    intent.setAction(action);
                                }

                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        showDeviceLimitDialog(deviceListData);
                    }
                } else {
                    CommonErrorDialog.Companion.showJsonErrorDialog(LoginActivity.this, ErrorCodes.getDeviceListDomain(), ncResult.getError());
                }

            }
        });
    }

    // Entry points for the dialog listeners declared in their own files
    public static final void setPendingResult(LoginActivity activity, NcResult result) {
        activity.pendingResult = result;
    }

    public static final void openRegisterDevice(LoginActivity activity) {
        activity.openRegisterDeviceDialog();
    }

    /**
     * Runs handleBackupAuth, whose phone auth leads to the device deletion dialog.
     */
    public static final void startDeviceDelete(LoginActivity activity, DeviceListData data, String phoneNumber) {
        activity.handleBackupAuth(data, phoneNumber);
    }

    /**
     * Runs requestBackupAuth, whose token registers this device.
     */
    public static final void startBackupAuth(LoginActivity activity, String phoneNumber) {
        activity.requestBackupAuth(phoneNumber);
    }

    public static final void requestLogout(LoginActivity activity) {
        activity.logout();
    }

    /**
     * Looks a view up once and keeps it keyed by id. A lookup that finds nothing stores null, and
     * a null entry reads back as a miss, so that id is looked up again on the next call.
     */
    @Override
    public View findCachedView(int n) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View cachedView = (View) viewCache.get(n);
        if (cachedView == null) {
            cachedView = findViewById(n);
            viewCache.put(n, cachedView);
        }
        return cachedView;
    }

    @Override
    public void finish() {
        // Hides the progress indicator before finishing so none is left showing.
        hideProgress();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-rescheduling slide runnable, which would otherwise keep posting every 5
        // seconds while holding the pager.
        slideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        // Reinflates the portrait or landscape layout. Because initLayout also reads the intent, a
        // launch with authn_token and provider_code repeats the logout and token login; otherwise
        // the delayed session check runs again.
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.i(TAG, "=== onCreate ===");
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * Picks the layout by orientation, then reads the intent. Without both authn_token and
     * provider_code, it waits 100 ms and then shows the login screen or checks the session. With
     * both, it logs out the current session and logs in with the passed token.
     */
    private void initLayout() {
        LogUtils.d(TAG, "init() called");
        setContentView(isPortrait() ? R.layout.activity_login_port : R.layout.activity_login_land);
        final String authnToken = getIntent().getStringExtra("authn_token");
        final String providerCode = getIntent().getStringExtra("provider_code");
        if (authnToken == null || providerCode == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // A logged_in extra of true skips the login screen and checks the session at
                    // once. Otherwise the login screen is shown, and the session is checked only
                    // when a login result is already pending, as when the layout is rebuilt after
                    // a login.
                    if (!getIntent().getBooleanExtra("logged_in", false)) {
                        showLoginScreen();
                        if (pendingResult == null) {
                            return;
                        }
                    }

                    checkSession();
                }
            }, 100L);
        } else {
            // A token handed over by the caller replaces the current session
            logoutForNewSession(new Function0<Unit>() {
                public final void login() {
                    NcAuth.tokenLogin(LoginActivity.this, authnToken, new NcCallback() {
                        @Override
                        public final void onCompleted(NcResult result) {
                            // providerCode from the intent becomes the login code, which selects
                            // the error domain and the linked-account match in completeLogin.
                            LoginActivity.this.completeLogin(providerCode, result);
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    this.login();
                    return Unit.INSTANCE;
                }
            });
        }

    }

    /**
     * Supplies the three intro pages; the % 3 in startAutoSlide must match getCount.
     */
    private final class IntroPagerAdapter extends PagerAdapter {

        @NotNull
        private final Context context;


        public IntroPagerAdapter(@NotNull Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        @NotNull
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            // Each page is inflated fresh and gets its images and title by position: 0 and 1 have
            // their own sets, and 2 falls to the default branch.
            View view = Utils.getViewInstance(context, R.layout.layout_login_item);
            ImageView introLarge = (ImageView) view.findViewById(R.id.img_intro_large);
            ImageView introTitle = (ImageView) view.findViewById(R.id.img_intro_title);
            TextView introTitleText = (TextView) view.findViewById(R.id.txt_intro_title);
            switch (position % 3) {
                case 0:
                    introLarge.setImageResource(R.drawable.img_intro_1);
                    introTitle.setImageResource(R.drawable.img_intro_1_title);
                    introTitleText.setText(R.string.login_intro_title_1);
                    break;
                case 1:
                    introLarge.setImageResource(R.drawable.img_intro_2);
                    introTitle.setImageResource(R.drawable.img_intro_2_title);
                    introTitleText.setText(R.string.login_intro_title_2);
                    break;
                default:
                    introLarge.setImageResource(R.drawable.img_intro_3);
                    introTitle.setImageResource(R.drawable.img_intro_3_title);
                    introTitleText.setText(R.string.login_intro_title_3);
            }
            // The view itself is returned as the page key. That is why isViewFromObject compares
            // by identity and destroyItem removes the key as a View.
            container.addView(view, 0);
            return view;
        }


        @Override
        public boolean isViewFromObject(@NotNull View pager, @NotNull Object obj) {
            return pager == obj;
        }

        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object view) {
            container.removeView((View) view);
        }
    }

    /**
     * Gives completeLogin and the anonymous callbacks the provider code strings, which equal the
     * literal cases in showLoginScreen's switch.
     */
    public static final class Companion {
        @NotNull
        public final String getGoogleProvider() {
            return GOOGLE_PROVIDER;
        }

        @NotNull
        public final String getFacebookProvider() {
            return FACEBOOK_PROVIDER;
        }

        @NotNull
        public final String getPlayncProvider() {
            return PLAYNC_PROVIDER;
        }

        @NotNull
        public final String getAppleIdProvider() {
            return APPLEID_PROVIDER;
        }

        private Companion() {
        }


    }

    @NotNull
    private static String GOOGLE_PROVIDER;
    @NotNull
    private static String FACEBOOK_PROVIDER;
    @NotNull
    private static String PLAYNC_PROVIDER;
    @NotNull
    private static String APPLEID_PROVIDER;


    static {

        // Creates the Companion and sets the tag and provider codes once, when the class loads.
        Companion = new LoginActivity.Companion();
        String simpleName = LoginActivity.class.getSimpleName();
        TAG = simpleName;
        GOOGLE_PROVIDER = "google";
        FACEBOOK_PROVIDER = "facebook";
        PLAYNC_PROVIDER = "plaync";
        APPLEID_PROVIDER = "appleid";
    }

    public static final LoginActivity.Companion Companion;
}
