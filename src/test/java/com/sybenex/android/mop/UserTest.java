/*
 * Checks the user calls against the ApiServer from SdkTestSupport. It covers listing game accounts
 * by game code, the life of a profile image, and the errors for calls made before initializing,
 * before signing in, or with an empty game code. Accounts are set up on the server side through
 * server.users, and images through the upload calls. Everything is then read back through NcUser
 * with the answer helper.
 */
package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.stubs.api.ApiServer;
import com.sybenex.stubs.api.UserApi;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void aGamesAccountsAreTheUsersGameAccountsInThatGame() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        ApiServer.User user = SdkTestSupport.signIn(server, "games@example.com");
        // Two accounts go under "lin" and one under "aion", so the lookup must filter by game code
        // and is expected to return exactly 2.
        String first = server.users.addGameAccount(user, "lin");
        String second = server.users.addGameAccount(user, "lin");
        server.users.addGameAccount(user, "aion");

        // The accounts come back as an array under NcJSONObject.KEY_ARRAY, in the order they were
        // added: first, then second.
        JSONArray accounts = answer(cb -> NcUser.getAccountsByGameCode("lin", cb)).getData().getJSONArray(NcJSONObject.KEY_ARRAY);
        assertEquals(2, accounts.length());
        assertEquals(first, accounts.getJSONObject(0).getString("game_account_id"));
        assertEquals(second, accounts.getJSONObject(1).getString("game_account_id"));
    }

    @Test
    public void anUploadedProfileImageShowsUntilOneIsChosenWhichShowsUntilRemoved() throws Exception {
        ApiServer server = SdkTestSupport.initializeSdk();
        ApiServer.User user = SdkTestSupport.signIn(server, "image@example.com");
        // The image travels as Base64 text with NO_WRAP, so the read-back compares the very same
        // string with no line breaks.
        String png = Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP);
        assertTrue(answer(cb -> NcUser.uploadMyProfileImage(png, null, cb)).isSucceed());
        // The upload is read back under "image" for the signed-in user's gameAccountId.
        assertEquals(png, answer(cb -> NcUser.getProfileImage(user.gameAccountId, null, cb)).getData().getString("image"));

        Map<String, Object> frame = Collections.singletonMap("frame", "gold");
        // Choosing a preset takes the place of the upload: the read now has image_key, and each
        // entry of the extra map, here frame, comes back as its own field.
        assertTrue(answer(cb -> NcUser.setMyProfileImage("preset", "knight", frame, cb)).isSucceed());
        JSONObject chosen = answer(cb -> NcUser.getProfileImage(user.gameAccountId, null, cb)).getData();
        assertEquals("knight", chosen.getString("image_key"));
        assertEquals("gold", chosen.getString("frame"));

        // After removal, reading answers UserApi.NO_PROFILE_IMAGE rather than falling back to the
        // earlier upload.
        assertTrue(answer(cb -> NcUser.removeMyProfileImage(null, cb)).isSucceed());
        assertEquals(UserApi.NO_PROFILE_IMAGE,
                answer(cb -> NcUser.getProfileImage(user.gameAccountId, null, cb)).getError().optInt("error"));
    }

    @Test
    public void callsBeforeInitializeOrSignInOrWithAnEmptyGameCodeAnswerTheCodesError() throws Exception {
        SdkTestSupport.resetSdk();
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                answer(cb -> NcUser.getAccountsByGameCode("lin", cb)).getError().optInt("error"));
        ApiServer server = SdkTestSupport.initializeSdk();
        // Initialized but not signed in answers NOT_LOGGED_IN here, where the storage calls answer
        // INVALID_SESSION for the same state.
        assertEquals(NcError.Error.NOT_LOGGED_IN.getErrorCode(),
                answer(cb -> NcUser.getAccountsByGameCode("lin", cb)).getError().optInt("error"));
        SdkTestSupport.signIn(server, "user-args@example.com");
        // An empty game code is refused with INVALID_PARAMETER, and the domain field names this
        // call.
        NcResult refused = answer(cb -> NcUser.getAccountsByGameCode("", cb));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), refused.getError().optInt("error"));
        assertEquals(NcDomain.NcUser_GetAccountsByGameCode.getCode(), refused.getError().optInt("domain"));
    }
}
