package com.sybenex.mplayer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.model.Region;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.GameAgreementDialog;
import com.sybenex.mplayer.ui.dialog.PermissionAgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first run's permission notice and terms, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static <T extends Dialog> T shown(Class<T> type) {
        LoginActivityTest.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFirstRunAsksForTheTermsAndTheNightAndDaytimeMessagesOnce() {
        PreferenceUtil.putUserRegion(Region.NCS);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shown(PermissionAgreementDialog.class).findViewById(R.id.layout_permission_agreement_confirm).performClick();

        GameAgreementDialog terms = shown(GameAgreementDialog.class);
        ((CheckBox) terms.findViewById(R.id.chk_agreement_required_1)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.chk_agreement_required_2)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.chk_agreement_optional_1)).setChecked(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.agreement_toast_night_agree),
                ShadowToast.getTextOfLatestToast().split("\u3164")[0]);
        terms.findViewById(R.id.btn_agreement_start).performClick();

        assertTrue(PreferenceUtil.getNightPushEnable());
        assertFalse(PreferenceUtil.getDayPushEnable());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivityTest.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    @Test
    public void closingTheTermsWarnsAndLeavesTheApp() {
        PreferenceUtil.putPermissionDialogShown(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shown(GameAgreementDialog.class).findViewById(R.id.btn_agreement_close).performClick();
        shown(CommonAlertDialog.class).findViewById(R.id.btn_positive).performClick();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(PreferenceUtil.getAgreeDialogShown(false));
    }
}
