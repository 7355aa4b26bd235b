package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.SdkTestSupport.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Facebook dialogs that a signed-in Facebook user opens through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest {
    private Activity activity;

    @Before
    public void signInWithFacebook() throws Exception {
        SdkTestSupport.initializeSdk();
        NcFacebookSdk.initialize();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer login = new Answer();
        NcAuth.loginViaAuthProviderCode(activity, "facebook", login);
        Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        login.await();
    }

    /** Runs the SDK's Facebook screen that the call opened. */
    private void openFacebookScreen() {
        Robolectric.buildActivity(NcActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void aLinkIsSharedAsAPostOfTheUser() throws Exception {
        Answer share = new Answer();
        NcFacebookShare.showFacebookShareLink(activity, "http://127.0.0.1:18080/web/share", ShareDialog.Mode.AUTOMATIC, share);
        openFacebookScreen();

        assertTrue(share.await().getData().optString("post_id").startsWith(LoginManager.LOCAL_USER_ID + "_"));

        Answer noLink = new Answer();
        NcFacebookShare.showFacebookShareLink(activity, "", ShareDialog.Mode.AUTOMATIC, noLink);
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), noLink.await().getError().optInt("error"));
    }

    @Test
    public void anInvitationGoesToTheFriendsChosenInTheRequestDialog() throws Exception {
        Answer invite = new Answer();
        NcFacebookFriend.showFacebookFriendsForInvitation(activity, invite);
        openFacebookScreen();

        assertEquals(GameRequestDialog.LOCAL_FRIEND_ID, invite.await().getData().getJSONArray("to").getString(0));
        assertFalse(invite.await().getData().optString("request_id").isEmpty());
    }
}
