/*
 * Every entry point here ends in an InternalCallbackHelper callback, never a return value. Google
 * ID-token requests go through signIn. It tries a silent sign-in first, and on failure starts
 * GoogleFragment with the options plus the callback id's name; the fragment then answers through
 * respond. Play Games calls wrap a Task in answer, which turns its outcome into the payload.
 * Screens such as achievements and leaderboards go through show, which launches the intent first.
 * The singleton keeps only the last GoogleSignInClient built by client, which logout uses to sign
 * out.
 */
package com.sybenex.android.mop.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.mplayer.common.utils.LogUtils;

/**
 * Google sign-in for the platform SDK. Each call answers through its InternalCallbackHelper id
 * with [true, value] or [false, error code, message]. The ID token comes from the signed-in
 * account at once, or from Google's account picker, which GoogleFragment shows. Play Games calls
 * go to the Play Games clients; a call that needs a signed-in player while none is answers
 * NOT_LOGGED_IN.
 */
@SuppressWarnings("unused")
public class GoogleBridge extends BaseProviderBridge {
    private static final String TAG = GoogleBridge.class.getSimpleName();
    /**
     * Cookies for this domain are cleared by both logout paths.
     */
    private static final String GOOGLE_DOMAIN = "google.com";
    /**
     * These Bundle keys are shared with GoogleFragment. The bridge writes the callback id's enum
     * name, and the fragment reads it back with valueOf.
     */
    static final String EXTRA_WEB_CLIENT_ID = "extra_key_web_client_id";
    static final String EXTRA_CALLBACK_ID = "extra_callback_id";
    /**
     * The request code used when show launches a Play Games screen.
     */
    private static final int REQUEST_SHOW = 9002;

    private static GoogleBridge instance;
    /**
     * Overwritten on every call to client and null until the first one. logout signs out only
     * through the client stored here.
     */
    private GoogleSignInClient mClient;

    private GoogleBridge() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized GoogleBridge get() {
        if (instance == null) {
            instance = new GoogleBridge();
        }
        return instance;
    }

    /**
     * Builds a new client on every call, asking for email and an ID token for the web client id in
     * options. It replaces mClient, which makes the newest client the one logout will use.
     */
    GoogleSignInClient client(Activity activity, Bundle options) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(options == null ? null : options.getString(EXTRA_WEB_CLIENT_ID))
                .requestEmail()
                .build();
        mClient = GoogleSignIn.getClient(activity, gso);
        return mClient;
    }

    /**
     * Answers an ID token through callbackId: the signed-in account's, else the picker's.
     */
    private void signIn(final Activity activity, final Bundle options, final InternalCallbackHelper.CallbackId callbackId) {
        // If the silent attempt succeeds, the token is answered at once and no UI is shown.
        client(activity, options).silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    InternalCallbackHelper.get().executeCallback(callbackId, true, task.getResult().getIdToken());
                    return;
                }
                LogUtils.d(TAG, "silentSignIn failed, showing the account picker");
                // Copies options so the caller's Bundle is not modified, then adds the callback
                // id's name. GoogleFragment needs that name to know which callback to answer.
                Bundle args = new Bundle(options == null ? new Bundle() : options);
                args.putString(EXTRA_CALLBACK_ID, callbackId.name());
                Utils.startNcActivity(activity, GoogleFragment.class, args);
            }
        });
    }

    /**
     * The picker's outcome as the callback's payload.
     */
    static void respond(InternalCallbackHelper.CallbackId callbackId, Task<GoogleSignInAccount> task) {
        // Called by GoogleFragment after the picker closes; the payload has the same shape as
        // signIn's direct answer.
        if (task.isSuccessful()) {
            InternalCallbackHelper.get().executeCallback(callbackId, true, task.getResult().getIdToken());
        } else {
            // Only an ApiException with status 12501 maps to USER_CANCELED. Any other failure,
            // including a non-ApiException or a null exception, maps to GOOGLE_LOGIN_FAIL, and the
            // message is String.valueOf(exception), which is "null" when there is none.
            boolean cancelled = task.getException() instanceof ApiException
                    && ((ApiException) task.getException()).getStatusCode() == 12501;
            NcError.Error error = cancelled ? NcError.Error.USER_CANCELED : NcError.Error.GOOGLE_LOGIN_FAIL;
            InternalCallbackHelper.get().executeCallback(callbackId, false, error.getErrorCode(),
                    String.valueOf(task.getException()));
        }
    }

    /**
     * Answers callbackId once the Play Games task ends: [true] (and its result when withResult), or
     * [false, NOT_LOGGED_IN (no player signed in) or GOOGLE_LOGIN_FAIL, message].
     */
    private static <T> void answer(final InternalCallbackHelper.CallbackId callbackId, Task<T> task, final boolean withResult) {
        // The listener fires once, when the task completes. withResult adds the task's result as
        // the second element, so getGooglePlayGameLoginState with no player signed in answers
        // [true, false].
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                if (task.isSuccessful()) {
                    Object[] payload = withResult ? new Object[] {true, task.getResult()} : new Object[] {true};
                    InternalCallbackHelper.get().executeCallback(callbackId, payload);
                    return;
                }
                // Only SIGN_IN_REQUIRED counts as signed out; every other failure reports
                // GOOGLE_LOGIN_FAIL.
                boolean signedOut = task.getException() instanceof ApiException
                        && ((ApiException) task.getException()).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED;
                NcError.Error error = signedOut ? NcError.Error.NOT_LOGGED_IN : NcError.Error.GOOGLE_LOGIN_FAIL;
                InternalCallbackHelper.get().executeCallback(callbackId, false, error.getErrorCode(),
                        String.valueOf(task.getException()));
            }
        });
    }

    /**
     * Starts the Play Games screen for a result and answers [true] once it is shown.
     */
    private static void show(final Activity activity, InternalCallbackHelper.CallbackId callbackId, Task<Intent> screen) {
        // onSuccessTask runs the continuation only when getting the intent succeeded. A failure
        // skips startActivityForResult and reaches answer as a failed task. Otherwise
        // Tasks.forResult(null) completes the chain, so [true] means the screen was launched, not
        // that it was closed.
        answer(callbackId, screen.onSuccessTask(new SuccessContinuation<Intent, Void>() {
            @Override
            public Task<Void> then(Intent intent) {
                activity.startActivityForResult(intent, REQUEST_SHOW);
                return Tasks.forResult(null);
            }
        }), false);
    }

    @Override
    protected void login(Activity activity, Bundle options) {
        signIn(activity, options, InternalCallbackHelper.CallbackId.GOOGLE_LOGIN);
    }

    /**
     * type 2 signs in with Google; type 1 signs the Play Games player in and answers its server auth
     * code.
     */
    public void loginGooglePlayGameOrSignIn(Activity activity, final Bundle options, int type) {
        // Only 2 selects Google sign-in; every other value, not just 1, takes the Play Games path.
        if (type == 2) {
            login(activity, options);
            return;
        }
        final GamesSignInClient client = Games.getGamesSignInClient(activity);
        // The server-access request runs only after the Play Games sign-in task succeeds, and the
        // code it yields becomes the second payload element. options must not be null here,
        // because it is read unconditionally.
        answer(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN, client.signIn().onSuccessTask(new SuccessContinuation<AuthenticationResult, String>() {
            @Override
            public Task<String> then(AuthenticationResult result) {
                return client.requestServerSideAccess(options.getString(EXTRA_WEB_CLIENT_ID), false);
            }
        }), true);
    }

    public void getGoogleIdToken(Activity activity, Bundle options) {
        // Same flow as login, but answered under GOOGLE_GET_TOKEN, so the two requests do not
        // share a callback.
        signIn(activity, options, InternalCallbackHelper.CallbackId.GOOGLE_GET_TOKEN);
    }

    public void getGooglePlayGameAuthCode(Activity activity, Bundle options) {
        // Requests the code without signing in first, so it depends on a player already being
        // signed in. options must not be null.
        answer(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_GET_TOKEN,
                Games.getGamesSignInClient(activity).requestServerSideAccess(options.getString(EXTRA_WEB_CLIENT_ID), false), true);
    }

    /**
     * [true, whether a Play Games player is signed in].
     */
    public void getGooglePlayGameLoginState(Activity activity) {
        answer(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_LOGIN_CHECK,
                Games.getGamesSignInClient(activity).isAuthenticated().onSuccessTask(new SuccessContinuation<AuthenticationResult, Boolean>() {
                    @Override
                    public Task<Boolean> then(AuthenticationResult result) {
                        // Unwraps the AuthenticationResult into a plain Boolean so that answer can
                        // put it in the payload.
                        return Tasks.forResult(result.isAuthenticated());
                    }
                }), true);
    }

    public void showAchievements(Activity activity) {
        show(activity, InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS,
                Games.getAchievementsClient(activity).getAchievementsIntent());
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        // The Immediate variant returns a task that answer waits on, so the callback reports the
        // outcome of the call itself.
        answer(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT,
                Games.getAchievementsClient(activity).unlockImmediate(achievementId), false);
    }

    public void increaseStep(Activity activity, String achievementId, int stepsToIncrement) {
        answer(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_INCREASE_STEP,
                Games.getAchievementsClient(activity).incrementImmediate(achievementId, stepsToIncrement), false);
    }

    public void showLeaderboard(Activity activity, String leaderboardId) {
        show(activity, InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARD,
                Games.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId));
    }

    public void showLeaderboards(Activity activity) {
        show(activity, InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS,
                Games.getLeaderboardsClient(activity).getAllLeaderboardsIntent());
    }

    public void submitScore(Activity activity, String leaderboardId, long score) {
        answer(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SUBMIT_SCORE,
                Games.getLeaderboardsClient(activity).submitScoreImmediate(leaderboardId, score), false);
    }

    /**
     * ID tokens are not cached by the bridge, so there is nothing to clear.
     */
    public void clearToken(Context context, String token) {
    }

    @Override
    public void logout() {
        clearCookies(GOOGLE_DOMAIN);
        if (mClient != null) {
            mClient.signOut();
        }
    }

    public void logoutGoogle(Activity activity) {
        clearCookies(GOOGLE_DOMAIN);
        // Builds a fresh client without a web client id just to sign out. The callback fires with
        // no payload whether sign-out succeeded or failed.
        client(activity, null).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT);
            }
        });
    }

    public void logoutGooglePlayGame(Activity activity) {
        // Answers the same GOOGLE_LOGOUT id as logoutGoogle, but with the answer payload: [true]
        // or [false, code, message].
        answer(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT, Games.getGamesSignInClient(activity).signOut(), false);
    }
}
