/*
 * Runs the startup chain in order: configuration, the permission notice, the terms, then login.
 * NcConfiguration.getConfiguration's result goes to configure. On failure, the bundled asset is
 * parsed and passed through NcConfiguration.applyConfiguration, which calls configure too.
 * configure finishes the activity on error. Otherwise it hands the data to Environment2, stores it
 * with PreferenceUtil and moves to the dialogs. Each dialog step checks its stored flag and skips
 * itself when already done, and startLogin ends the chain by replacing this activity.
 */
package com.sybenex.mplayer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcConfiguration;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;
import com.sybenex.mplayer.ui.dialog.CommonAlertDialog;
import com.sybenex.mplayer.ui.dialog.GameAgreementDialog;
import com.sybenex.mplayer.ui.dialog.PermissionAgreementDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. The app's configuration is the custom data of the platform's config server; when
 * that step fails, the configuration shipped in assets/configuration.json (the same shape: the
 * SDK's hosts and ids, and custom_data) is applied instead. It is stored (SessionBaseActivity
 * reads it again on each resume) and applied. On the first run the permission notice and the
 * terms come next; then LoginActivity opens, with logged_in set when a session is kept so that it
 * checks that session and goes on to the lobby.
 */
public final class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Asset name read by readDefaultConfiguration when the remote configuration fails.
     */
    private static final String DEFAULT_CONFIGURATION = "configuration.json";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's version name is sent with the request.
        NcConfiguration.getConfiguration(NcDeviceUtils.getAppVersionName(this), null, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                LogUtils.d(TAG, "getConfiguration hasError : " + result.hasError());
                if (result.isSucceed()) {
                    configure(result);
                    return;
                }
                try {
                    // applyConfiguration reports its result to configure, which handles success
                    // and error the same way as a remote result.
                    NcConfiguration.applyConfiguration(new JSONObject(readDefaultConfiguration()), SplashActivity.this::configure);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "configuration is not JSON", e);
                    // Bad JSON in the asset finishes the activity without reaching login.
                    finish();
                }
            }
        });
    }

    /** The configuration's custom data is the app's configuration. */
    private void configure(NcResult result) {
        // Any error here, remote or from the asset, closes the splash with nothing stored.
        if (result.hasError()) {
            LogUtils.e(TAG, "configuration not applied : " + result.getError());
            finish();
            return;
        }
        // The string form is stored. The parsed data goes to Environment2.
        String configuration = result.getData().toString();
        Environment2.INSTANCE.configure(getApplicationContext(), result.getData());
        PreferenceUtil.putConfiguration(configuration);
        showPermissionAgreement();
    }

    /** On the first run the app's permissions are explained once, then the terms are agreed to. */
    private void showPermissionAgreement() {
        // false is the default, so a first run shows the dialog.
        if (PreferenceUtil.getPermissionDialogShown(false)) {
            showGameAgreement();
            return;
        }
        PermissionAgreementDialog dialog = new PermissionAgreementDialog(this);
        // granted is ignored: the terms come next whether or not permission was given.
        // Unit.INSTANCE is returned because the callback is a Kotlin function type.
        dialog.setPermissionCallback(granted -> {
            showGameAgreement();
            return Unit.INSTANCE;
        });
        dialog.show();
    }

    /** The terms must be agreed to once; the optional night and daytime messages set the push options. */
    private void showGameAgreement() {
        // The stored flag is written only in onAgree below.
        if (PreferenceUtil.getAgreeDialogShown(false)) {
            startLogin();
            return;
        }
        new GameAgreementDialog(this, new GameAgreementDialog.GameAgreementListener() {
            @Override
            public void onCancel() {
                CommonAlertDialog dialog = CommonAlertDialog.Companion.createDenyWarningDialog(SplashActivity.this);
                // Declining leaves the flag unset, so the terms appear again on the next launch.
                dialog.setPositiveListener(view -> finish());
                dialog.show();
            }

            @Override
            public void onAgree(boolean agreeNight, boolean agreeAdInfoSend) {
                PreferenceUtil.putNightPushEnable(agreeNight);
                PreferenceUtil.putDayPushEnable(agreeAdInfoSend);
                // Set after both push options, so a stored agreement always has them.
                PreferenceUtil.putAgreeDialogShown(true);
                startLogin();
            }
        }).show();
    }

    private void startLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // logged_in is true only when account data exists and the current session's session string
        // is non-empty.
        intent.putExtra("logged_in", PreferenceUtil.getAccountData() != null
                && !TextUtils.isEmpty(NcAuth.getCurrentSession().optString("session")));
        startActivity(intent);
        // finish takes the splash off the back stack.
        finish();
    }

    private String readDefaultConfiguration() {
        try (InputStream in = getAssets().open(DEFAULT_CONFIGURATION)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The asset's bytes are decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, "no " + DEFAULT_CONFIGURATION, e);
            // A missing asset yields an empty JSON object, which is still passed to
            // applyConfiguration.
            return "{}";
        }
    }
}
