/*
 * Robolectric tests of the Facebook facades against the ApiServer test server: linking, the friend
 * list, sharing a link, game-request invitations, and the error codes before setup. Each Facebook
 * call starts an SDK activity. openFacebookScreen runs NcActivity on the intent that the caller's
 * activity started, which completes the Facebook step so the awaited answer can arrive.
 * signInWithFacebook sets up the SDK, puts a Facebook user on the server and logs in through that
 * screen.
 */
package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.stubs.api.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Facebook facades: the link, friends, sharing and invitations. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void aLinkedFacebookAccountListsTheFacebookFriendsWhoPlay() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        // The Facebook layer is set up after the SDK and before any Facebook call.
        NcFacebookSdk.initialize();
        ApiServer.User me = SdkTestSupport.signIn(server, "facebook-link@example.com");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answer link = new Answer();
        NcFacebookAuth.linkFacebook(activity, link);
        // The link answers only once this screen runs, so the screen is built before awaiting.
        Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The linked id is LoginManager.LOCAL_USER_ID, the Facebook user the screen signs in.
        assertEquals(link.await().toJsonString(), LoginManager.LOCAL_USER_ID, link.await().getData().optString("facebook_user_id"));

        ApiServer.User friend = server.userFor("facebook", GameRequestDialog.LOCAL_FRIEND_ID, "Facebook Friend");
        server.friends.addFriends("facebook", me, friend);
        // This friend is linked under another provider, so the Facebook list leaves it out and
        // total_count is 1.
        server.friends.addFriends("facebook", me, server.userFor("plaync", "not-on-facebook@example.com", "none"));
        JSONObject friends = answer(cb -> NcFacebookFriend.getFacebookFriends(activity, 1, 10, cb)).getData();
        assertEquals(1, friends.getInt("total_count"));
        JSONArray list = friends.getJSONArray("game_friends");
        // The entry maps the Facebook friend to its game account id and carries the name from the
        // Facebook side as external_friend_user_alias.
        assertEquals(friend.gameAccountId, list.getJSONObject(0).getString("game_account_id"));
        assertEquals("Facebook Friend", list.getJSONObject(0).getString("external_friend_user_alias"));
    }

    /** Signs in with the stand-in's Facebook user through the SDK's Facebook screen. */
    private static Activity signInWithFacebook() throws Exception {
        SdkTestSupport.initializeSdk();
        NcFacebookSdk.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiServer.get().userFor("facebook", LoginManager.LOCAL_USER_ID, null);  // signed up before
        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "facebook", login);
        // The login answers only after this screen runs, so it must run before login.await().
        openFacebookScreen(activity);
        login.await();
        return activity;
    }

    /** Runs the SDK's Facebook screen that the activity's call opened. */
    private static void openFacebookScreen(Activity activity) {
        Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void aLinkIsSharedAsAPostOfTheUser() throws Exception {
        Activity activity = signInWithFacebook();
        Answer share = new Answer();
        NcFacebookShare.showFacebookShareLink(activity, "http://127.0.0.1:18080/web/share", ShareDialog.Mode.AUTOMATIC, share);
        openFacebookScreen(activity);

        // The post id begins with the signed-in user's id and "_", which ties the post to that
        // user.
        assertTrue(share.await().getData().optString("post_id").startsWith(LoginManager.LOCAL_USER_ID + "_"));
    }

    @Test
    public void anInvitationGoesToTheFriendsChosenInTheRequestDialog() throws Exception {
        Activity activity = signInWithFacebook();
        Answer invite = new Answer();
        NcFacebookFriend.showFacebookFriendsForInvitation(activity, invite);
        openFacebookScreen(activity);

        // The request goes to the friend that the dialog picked, and the answer carries a
        // non-empty request id.
        assertEquals(GameRequestDialog.LOCAL_FRIEND_ID, invite.await().getData().getJSONArray("to").getString(0));
        assertFalse(invite.await().getData().optString("request_id").isEmpty());
    }

    @Test
    public void callsBeforeInitializeOrSignInOrWithoutAnActivityAnswerTheCodesError() throws Exception {
        // The activity is built before the reset, so every call below has one except the call that
        // passes null.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.resetSdk();
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                answer(cb -> NcFacebookAuth.linkFacebook(activity, cb)).getError().optInt("error"));
        SdkTestSupport.initializeSdk();
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(),
                answer(cb -> NcFacebookFriend.getFacebookFriends(activity, 1, 10, cb)).getError().optInt("error"));
        // The SDK is set up here but no one is signed in. Because a null activity answers
        // INVALID_PARAMETER rather than INVALID_SESSION, the activity check comes before the
        // session check.
        NcResult refused = answer(cb -> NcFacebookAuth.linkFacebook(null, cb));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), refused.getError().optInt("error"));
        assertEquals(NcDomain.NcFacebookAuth_LinkFacebook.getCode(), refused.getError().optInt("domain"));
        // An empty link is refused with INVALID_PARAMETER as well.
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), answer(cb ->
                NcFacebookShare.showFacebookShareLink(activity, "", ShareDialog.Mode.AUTOMATIC, cb)).getError().optInt("error"));
    }
}
