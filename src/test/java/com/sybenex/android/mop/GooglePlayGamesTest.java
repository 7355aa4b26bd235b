package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.stubs.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

    private static Activity signedInActivity() throws Exception {
        SdkTestSupport.initializeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer login = new Answer();
        NcGoogleAuth.loginGooglePlayGame(activity, login);
        assertFalse(login.await().toJsonString(), login.await().getData().optString("google_auth_code").isEmpty());
        return activity;
    }

    private static int loginState(Activity activity) throws Exception {
        Answer state = new Answer();
        NcGoogleAuth.getGooglePlayGameLoginState(activity, state);
        return state.await().getData().getInt("result");
    }

    @Test
    public void playGamesLoginGivesATokenThatSignsInThePlayersUserAndLogoutSignsThePlayerOut() throws Exception {
        Activity activity = signedInActivity();
        assertEquals(1, loginState(activity));

        Answer token = new Answer();
        NcGoogleAuth.getGooglePlayGameAuthnToken(activity, token);
        // the SDK's sign-in with a Google token, as GoogleAuthManager sends it, for the player signed up before
        ApiServer.User player = ApiServer.get().userFor("google", Games.LOCAL_PLAYER_ID, null);
        Answer session = new Answer();
        AuthManager.get().login(activity, token.await().getData().optString("authn_token"), NcAuthProvider.Google, session, MetaData.get());
        assertEquals(player.userId, session.await().getData().optString("user_id"));

        Answer logout = new Answer();
        NcGoogleAuth.logoutGooglePlayGame(activity, logout);
        assertTrue(logout.await().isSucceed());
        assertEquals(0, loginState(activity));
    }

    @Test
    public void unlockedAndSteppedAchievementsShowOnTheAchievementsScreen() throws Exception {
        Activity activity = signedInActivity();
        Answer unlock = new Answer();
        NcGoogleAchievement.unlockAchievement(activity, "first_win", unlock);
        assertTrue(unlock.await().isSucceed());
        Answer step = new Answer();
        NcGoogleAchievement.increaseStep(activity, "ten_wins", 3, step);
        assertTrue(step.await().isSucceed());

        Answer show = new Answer();
        NcGoogleAchievement.showAchievements(activity, show);
        assertTrue(show.await().isSucceed());
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertTrue(screen.getStringArrayListExtra("unlocked").contains("first_win"));
        assertEquals(3, screen.getBundleExtra("steps").getInt("ten_wins"));
    }

    @Test
    public void aSubmittedScoreShowsOnItsLeaderboard() throws Exception {
        Activity activity = signedInActivity();
        Answer submit = new Answer();
        GoogleLeaderboardManager.get().submitScore(activity, "high_scores", 4200, submit, MetaData.get());
        assertTrue(submit.await().isSucceed());

        Answer show = new Answer();
        GoogleLeaderboardManager.get().showLeaderboard(activity, "high_scores", show, MetaData.get());
        assertTrue(show.await().isSucceed());
        assertEquals(4200, shadowOf(activity).getNextStartedActivity().getLongExtra("score", 0));

        Answer showAll = new Answer();
        GoogleLeaderboardManager.get().showLeaderboards(activity, showAll, MetaData.get());
        assertTrue(showAll.await().isSucceed());
        assertEquals(4200, shadowOf(activity).getNextStartedActivity().getBundleExtra("scores").getLong("high_scores"));
    }

    @Test
    public void callsBeforePlayGamesSignInOrWithARefusedArgumentAnswerTheirErrors() throws Exception {
        SdkTestSupport.initializeSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer logout = new Answer();
        NcGoogleAuth.logoutGooglePlayGame(activity, logout);
        logout.await();

        Answer token = new Answer();
        NcGoogleAuth.getGooglePlayGameAuthnToken(activity, token);
        assertEquals(NcError.Error.NOT_LOGGED_IN.getErrorCode(), token.await().getError().optInt("error"));
        Answer noActivity = new Answer();
        NcGoogleAuth.loginGooglePlayGame(null, noActivity);
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), noActivity.await().getError().optInt("error"));

        Answer unlock = new Answer();
        NcGoogleAchievement.unlockAchievement(activity, "first_win", unlock);
        assertEquals(NcError.Error.NOT_LOGGED_IN.getErrorCode(), unlock.await().getError().optInt("error"));
        Answer noSteps = new Answer();
        NcGoogleAchievement.increaseStep(activity, "ten_wins", 0, noSteps);
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), noSteps.await().getError().optInt("error"));
    }
}
