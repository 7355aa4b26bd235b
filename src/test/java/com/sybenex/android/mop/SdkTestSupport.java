package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.sybenex.stubs.api.ApiServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Starts the SDK against the stand-in API server as App.onCreate does, and waits for answers. */
public final class SdkTestSupport {
    public static final String APP_ID = "test-app";
    private static KeyPair keyPair;

    private SdkTestSupport() {
    }

    /** The SDK uninitialized, as at process start. */
    public static void resetSdk() throws Exception {
        Field initialized = NcPlatformSdk.class.getDeclaredField("mInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /**
     * A device has a home screen, which EmulatorDetector reads at initialize; Robolectric's has
     * none until one is registered.
     */
    public static void registerHomeLauncher() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher";
        launcher.activityInfo.name = "Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
    }

    /** The server checks this app's JWTs with the public half of a key made for the run. */
    public static ApiServer initializeSdk() throws Exception {
        ApiServer server = ApiServer.get();
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        server.setApp(APP_ID, keyPair.getPublic());
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT)
                + "-----END PRIVATE KEY-----\n";
        registerHomeLauncher();
        Map<String, String> env = new HashMap<>();
        env.put("id_type", "user_id");
        NcPlatformSdk.setEnvironment(env);
        NcPlatformSdk.setEnableLog(false);
        NcPlatformSdk.setApplicationContext(RuntimeEnvironment.getApplication());
        NcPlatformSdk.initialize(RuntimeEnvironment.getApplication(), APP_ID, pem, "1.0");
        return server;
    }

    /**
     * What the browser does with the page that the web view was sent to: it posts the form values
     * when given, and hands the page's redirect to the web view's client.
     */
    public static void loadPage(WebView web, String form) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        if (form != null) {
            page.setDoOutput(true);
            page.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    /** The answer to the call made with a new callback. */
    public static NcResult answer(java.util.function.Consumer<NcCallback> call) throws InterruptedException {
        Answer answer = new Answer();
        call.accept(answer);
        return answer.await();
    }

    /** Signs in the plaync user of the login name with an authn token, as the app's token sign-in does. */
    public static ApiServer.User signIn(ApiServer server, String loginName) throws InterruptedException {
        ApiServer.User user = server.userFor("plaync", loginName, loginName);
        NcResult login = answer(callback -> NcAuth.tokenLogin(null, server.newAuthnToken(user), callback));
        assertEquals(login.toJsonString(), user.userId, login.getData().optString("user_id"));
        return user;
    }

    /** A callback whose answer the test waits for while the main looper runs. */
    public static class Answer implements NcCallback {
        private volatile NcResult result;

        @Override
        public void onCompleted(NcResult result) {
            this.result = result;
        }

        public NcResult await() throws InterruptedException {
            for (int i = 0; i < 2000 && result == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no answer", result);
            return result;
        }
    }
}
