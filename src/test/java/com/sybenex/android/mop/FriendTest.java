package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;

import com.sybenex.stubs.api.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    @Test
    public void theUsersPlatformFriendsComeAPageAtATime() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        ApiServer.User me = SdkTestSupport.signIn(server, "friends@example.com");
        ApiServer.User first = server.userFor("plaync", "friend-1@example.com", "one");
        ApiServer.User second = server.userFor("plaync", "friend-2@example.com", "two");
        server.friends.addFriends("plaync", me, first);
        server.friends.addFriends("plaync", second, me);

        JSONObject page = answer(cb -> NcFriend.getPlayncFriends(2, 1, cb)).getData();
        assertEquals(2, page.getInt("total_count"));
        assertEquals(1, page.getJSONArray("game_friends").length());
        assertEquals(second.gameAccountId, page.getJSONArray("game_friends").getJSONObject(0).getString("game_account_id"));
    }

    @Test
    public void callsBeforeInitializeOrSignInOrWithPageZeroAnswerTheCodesError() throws Exception {
        SdkTestSupport.resetSdk();
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                answer(cb -> NcFriend.getPlayncFriends(1, 10, cb)).getError().optInt("error"));
        ApiServer server = SdkTestSupport.initializeSdk();
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(),
                answer(cb -> NcFriend.getPlayncFriends(1, 10, cb)).getError().optInt("error"));
        SdkTestSupport.signIn(server, "friend-args@example.com");
        NcResult refused = answer(cb -> NcFriend.getPlayncFriends(0, 10, cb));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), refused.getError().optInt("error"));
        assertEquals(NcDomain.NcFriend_GetPlayncFriends.getCode(), refused.getError().optInt("domain"));
    }
}
