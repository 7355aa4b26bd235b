package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.sybenex.android.mop.SdkTestSupport.Answer;
import com.sybenex.stubs.api.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void aLinkedFacebookAccountListsTheFacebookFriendsWhoPlay() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        NcFacebookSdk.initialize();
        ApiServer.User me = SdkTestSupport.signIn(server, "facebook-link@example.com");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answer link = new Answer();
        NcFacebookAuth.linkFacebook(activity, link);
        Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(link.await().toJsonString(), LoginManager.LOCAL_USER_ID, link.await().getData().optString("facebook_user_id"));

        ApiServer.User friend = server.userFor("facebook", "100000000000002", "Facebook Friend");
        server.friends.addFriends("facebook", me, friend);
        server.friends.addFriends("facebook", me, server.userFor("plaync", "not-on-facebook@example.com", "none"));
        JSONObject friends = answer(cb -> NcFacebookFriend.getFacebookFriends(activity, 1, 10, cb)).getData();
        assertEquals(1, friends.getInt("total_count"));
        JSONArray list = friends.getJSONArray("game_friends");
        assertEquals(friend.gameAccountId, list.getJSONObject(0).getString("game_account_id"));
        assertEquals("Facebook Friend", list.getJSONObject(0).getString("external_friend_user_alias"));
    }

    @Test
    public void callsBeforeInitializeOrSignInOrWithoutAnActivityAnswerTheCodesError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.resetSdk();
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                answer(cb -> NcFacebookAuth.linkFacebook(activity, cb)).getError().optInt("error"));
        SdkTestSupport.initializeSdk();
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(),
                answer(cb -> NcFacebookFriend.getFacebookFriends(activity, 1, 10, cb)).getError().optInt("error"));
        NcResult refused = answer(cb -> NcFacebookAuth.linkFacebook(null, cb));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), refused.getError().optInt("error"));
        assertEquals(NcDomain.NcFacebookAuth_LinkFacebook.getCode(), refused.getError().optInt("domain"));
    }
}
