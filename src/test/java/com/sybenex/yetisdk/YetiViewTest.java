/*
 * Drives a YetiView attached to a Robolectric activity against the shared StandInGateway,
 * recording each streaming callback as a short string so a whole sequence can be compared. Before
 * each test a new viewer user is registered, the client is initialized on loopback and logged in;
 * tearDown disconnects the view before logging out. waitUntil idles the main looper until a
 * condition holds or 10 seconds pass.
 */
package com.sybenex.yetisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sybenex.stubs.gateway.StandInGateway;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** YetiView against the stand-in gateway: the signaling errors that StreamingActivity's session never meets. */
@RunWith(RobolectricTestRunner.class)
public class YetiViewTest {
    private static StandInGateway gate;
    private static int users;
    /**
     * A copy-on-write list, so it can be read while callbacks append.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private YetiView view;

    @Before
    public void setUp() throws Exception {
        if (gate == null) {
            gate = new StandInGateway(0);
        }
        String user = "viewer" + ++users;
        gate.addUser(user, "token-" + user);
        YetiClient.initialize(RuntimeEnvironment.getApplication(), "127.0.0.1:" + gate.getPort(), 2200, "app-1", "KR");
        // A one-element array lets the anonymous callback store its result, since a plain local
        // could not be assigned from inside it.
        Object[] result = {null};
        YetiClient.login(user, "token-" + user, new YetiClient.LoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFailure(ErrorData2 error) {
                result[0] = error;
            }
        });
        waitUntil(() -> result[0] != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new YetiView(activity, null);
        // Set as the activity's content so the view sits in a window before connect.
        activity.setContentView(view);
        view.setStreamingEventListener(new YetiView.StreamingEventListener() {
            @Override
            public void onStreamingReady() {
                events.add("ready");
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                events.add(width + "x" + height);
            }

            @Override
            public void onStreamingError(ErrorData2 error) {
                events.add("error " + error.getCode());
            }

            @Override
            public void onStreamingMessage(JSONObject message) {
                events.add(message.optString("command"));
            }

            @Override
            public void onStreamingClosed() {
                events.add("closed");
            }
        });
    }

    @After
    public void tearDown() {
        // The view disconnects first, then the client logs out, waiting for the logout callback.
        view.disconnect();
        boolean[] done = {false};
        YetiClient.logout(() -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    @Test
    public void aRoomThatIsNotRunningReachesTheListenerAsItsError() {
        // room-none is a room the gateway has no game running in, so the only callback must be
        // error 404, with no ready, size or closed event.
        view.connect("app-1", "A1", "room-none");
        waitUntil(() -> events.contains("error 404"));
        assertEquals(Arrays.asList("error 404"), events);
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Same polling as YetiClientTest's await: the main looper idled every 5 ms, with a 10
        // second deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
