/*
 * Runs one Facebook dialog flow per instance and turns its outcome into calls on
 * InternalCallbackHelper. onCreate creates the SDK callback manager, reads EXTRA_ACTION from the
 * arguments and starts a login, a game request or a share-link dialog; each flow registers a
 * FacebookCallback on that manager, and onActivityResult feeds the dialog's result back through
 * it. Each dialog callback first registers the matching FINISH callback, which dismisses progress
 * and finishes the fragment when run, then executes the flow's CallbackId with a leading success
 * flag. If the fragment is destroyed before finishing, onDestroy reports a user cancellation for
 * the same flow.
 */
package com.sybenex.android.mop.external;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.List;

/**
 * The login, game request and share link dialogs
 */
public class FacebookFragment extends BaseNcFragment {
    private static final String TAG = FacebookFragment.class.getSimpleName();

    /**
     * Argument key holding one of the ACTION_ codes below; onCreate, onActivityResult and
     * onDestroy all branch on it.
     */
    public static final String EXTRA_ACTION = "extra_action";
    public static final int ACTION_LOGIN_WITH_READ_PERMISSIONS          = 10000;
    public static final int ACTION_GAME_REQUESTS                        = 10001;
    public static final int ACTION_SHOW_SHARE_LINK                      = 10002;
    public static final int ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS       = 20000;

    // for share link
    public static final String EXTRA_SHARE_CONTENT_URL                  = "content_url";
    public static final String EXTRA_SHARE_DIALOG_MODE                  = "share_dialog_node";

    // for game requests
    public static final String EXTRA_USER_FILTER                        = "request_filter";

    /**
     * Created in onCreate before any dialog is shown; the dialogs and the login manager register
     * on it, and onActivityResult needs it to exist already.
     */
    private CallbackManager mCallbackManager;
    /**
     * Action read in onCreate and kept so onDestroy can choose which cancellation to report.
     */
    private int mAction;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the action again from the arguments; only the four known codes forward the result,
        // and any other code leaves it unhandled.
        final int action_code = getArguments().getInt(EXTRA_ACTION);
        switch (action_code) {
            case ACTION_LOGIN_WITH_READ_PERMISSIONS:
            case ACTION_GAME_REQUESTS:
            case ACTION_SHOW_SHARE_LINK:
            case ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS:
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        Bundle options = getArguments();
        mAction = options.getInt(EXTRA_ACTION);
        switch (mAction) {
            case ACTION_GAME_REQUESTS:
                String userFilter = options.getString(EXTRA_USER_FILTER);
                GameRequestContent.Filters requestFilters = null;
                // TextUtils.equals accepts null, so a missing filter fails both tests and leaves
                // requestFilters null, which means no filter.
                if (TextUtils.equals(userFilter, "app_users")) {
                    requestFilters = GameRequestContent.Filters.APP_USERS;
                } else if (TextUtils.equals(userFilter, "app_non_users")) {
                    requestFilters = GameRequestContent.Filters.APP_NON_USERS;
                }
                gameRequests(requestFilters);
                break;
            case ACTION_LOGIN_WITH_READ_PERMISSIONS:
                logInWithReadPermissions();
                break;
            case ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS:
                logInWithPublishPermissions();
                break;
            case ACTION_SHOW_SHARE_LINK:
                String shareUrl = options.getString(EXTRA_SHARE_CONTENT_URL);
                ShareDialog.Mode shareMode = (ShareDialog.Mode) options.getSerializable(EXTRA_SHARE_DIALOG_MODE);
                showShareLink(shareUrl, shareMode);
                break;
            default: break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A flow that already finished has reported its result, so nothing more is sent.
        if (isFinished) {
            return;
        }

        // If not finished, treat as user cancelled
        InternalCallbackHelper.CallbackId callbackId = null;
        switch (mAction) {
            case ACTION_GAME_REQUESTS: callbackId = InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS;    break;
            // Both login actions map to FACEBOOK_LOGIN, the id their results are reported under.
            case ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS: callbackId = InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN; break;
            case ACTION_LOGIN_WITH_READ_PERMISSIONS: callbackId = InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN;    break;
            case ACTION_SHOW_SHARE_LINK: callbackId = InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK; break;
            // An unknown action started no flow, so no cancellation is reported.
            default: return;
        }
        InternalCallbackHelper.executeUserCanceled(callbackId);
    }

    private void gameRequests(GameRequestContent.Filters filters) {

        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());

        GameRequestDialog dialog = new GameRequestDialog(getActivity());
        dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            // Registers FACEBOOK_GAME_REQUESTS_FINISH before executing the result callback, so it
            // is already in place if it gets executed while the result is being handled.
            private void response(Object... data) {
                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS, data);
            }

            @Override
            public void onCancel() {
                response(false, NcError.Error.USER_CANCELED.getErrorCode());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "error : " + error);
                // Reads the numeric code embedded in the exception message, or -1 when none can be
                // read.
                int errorCode = parseErrorCode(error);
                // Facebook error codes for an invalid access token (190) and an invalid session (102)
                if (190 == errorCode || 102 == errorCode) {
                    AccessToken.setCurrentAccessToken(null);
                }
                response(false, NcError.Error.FACEBOOK_GAME_REQUESTS_FAIL.getErrorCode(), error.getMessage());
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                List<String> recipients = result.getRequestRecipients();
                // The success payload is true, the request id and the recipient ids; failures send
                // false, an NcError code and, for errors, the exception message.
                response(true, requestId, recipients);
            }
        });

        // Title and message are both read from the string resource named ncmop_invite_title,
        // looked up by name at run time.
        GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder()
                .setTitle(NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_invite_title")))
                .setMessage(NcPlatformSdk.getApplicationContext().getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_invite_title")));

        // Without a filter the builder keeps its default, so the dialog is not limited to app
        // users or non-users.
        if (null != filters) {
            contentBuilder.setFilters(filters);
        }
        dialog.show(contentBuilder.build());
    }


    private void logInWithPublishPermissions() {
        LoginManager loginManager = makeLoginManager();
        loginManager.logInWithPublishPermissions(
                getActivity(),
                FacebookBridge.get().getPublishPermissions());
    }

    private void logInWithReadPermissions() {
        LoginManager loginManager = makeLoginManager();
        loginManager.logInWithReadPermissions(
                getActivity(),
                FacebookBridge.get().getReadPermissions());
    }

    /**
     * Prepares the LoginManager singleton for this fragment: registers the result callback on
     * mCallbackManager, sets the default audience to friends and the login behaviour to the native
     * app with fallback. The caller then starts the login with the permission list from
     * FacebookBridge.
     */
    private LoginManager makeLoginManager() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            private void response(Object... data) {
                // Unlike the other flows, progress is shown before the result is reported; the
                // FINISH callback dismisses it again.
                showProgress(false, false);
                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN, data);
            }

            @Override
            public void onCancel() {
                response(false, NcError.Error.USER_CANCELED.getErrorCode());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "error : " + error);
                // Every login error clears the current token, so FacebookBridge reports no token
                // or user id afterwards.
                AccessToken.setCurrentAccessToken(null);
                // A null exception yields an empty message instead of failing on getMessage.
                String message = error == null ? "" : error.getMessage();
                response(false, NcError.Error.FACEBOOK_LOGIN_FAIL.getErrorCode(), message);
            }

            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = result.getAccessToken();
                // The success payload is true, the token string and the user id, the same values
                // FacebookBridge's getters return later.
                response(true, accessToken.getToken(), accessToken.getUserId());
            }
        });
        DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
        LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
        loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(defaultAudience);
        loginManager.setLoginBehavior(loginBehavior);
        return loginManager;
    }

    /**
     * Looks for the marker in the message and parses the text up to the next comma. For example
     * 'facebookErrorCode: 190, errorMessage: ...' gives the substring ' 190', which is trimmed and
     * parsed to 190.
     */
    private int parseErrorCode(FacebookException error) {
        int errorCode = -1;
        String message = error.getMessage();
        // A null or empty message gives -1.
        if (TextUtils.isEmpty(message)) {
            return errorCode;
        }
        String FACEBOOK_ERROR_CODE = "facebookErrorCode:";
        int codeIndex = message.indexOf(FACEBOOK_ERROR_CODE);
        if (-1 != codeIndex) {
            codeIndex += FACEBOOK_ERROR_CODE.length();
            int codeLastIndex = message.indexOf(",", codeIndex);
            // A missing marker, or a marker with no comma after it, leaves the result at -1.
            if (-1 != codeLastIndex) {
                try {
                    String substring = message.substring(codeIndex, codeLastIndex).trim();
                    errorCode = Integer.parseInt(substring);
                } catch (Exception e) {
                    LogUtils.e(TAG, "parseErrorCode : " + e.getMessage());
                    return errorCode;
                }
            }
        }
        return errorCode;
    }

    private void showShareLink(String contentUrl, ShareDialog.Mode shareMode) {

        // Initializes with the fragment's context rather than the application context used by the
        // other flows.
        FacebookSdk.sdkInitialize(getContext());

        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            private void response(Object... data) {
                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK, data);
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "showShareLink onCancel");
                response(false, NcError.Error.USER_CANCELED.getErrorCode());
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.e(TAG, "showShareLink onError FacebookException : %s", error.toString());
                response(false, NcError.Error.FACEBOOK_SHARE_LINK_FAIL.getErrorCode(), error.getMessage());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.d(TAG, "showShareLink onSuccess PostId : %s", result.getPostId());
                response(true, result.getPostId());
            }
        });
        LogUtils.d(TAG, "showShareLink mode : %s", shareMode.toString());
        // When the device cannot show a link share dialog, failure is reported directly and the
        // fragment finishes at once; no FINISH callback is registered on this path.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();
            shareDialog.show(linkContent, shareMode);
        } else {
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK, false, NcError.Error.FACEBOOK_SHARE_LINK_FAIL.getErrorCode(), "Can not open ShareDialog.");
            finish();
        }
    }
}
