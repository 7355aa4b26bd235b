/*
 * Robolectric tests of NcConsole.initialize against the ApiServer test server's url, covering the
 * by_engine option and an empty key.
 */
package com.sybenex.android.mop;

import static com.sybenex.android.mop.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sybenex.stubs.api.ApiServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void initializeByEngineSucceedsOtherwiseItStopsAtTheNativeKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String host = ApiServer.get().url();
        // With by_engine true the call succeeds. With false it stops at the native-key step, which
        // fails for "console-key" with DECRYPTION_FAIL under the NcConsole_Initialize domain.
        assertTrue(answer(cb -> NcConsole.initialize(app, "console-key", host,
                Collections.<String, Object>singletonMap("by_engine", true), cb)).isSucceed());

        NcResult keyStep = answer(cb -> NcConsole.initialize(app, "console-key", host,
                Collections.<String, Object>singletonMap("by_engine", false), cb));
        assertEquals(NcError.Error.DECRYPTION_FAIL.getErrorCode(), keyStep.getError().optInt("error"));
        assertEquals(NcDomain.NcConsole_Initialize.getCode(), keyStep.getError().optInt("domain"));
    }

    @Test
    public void anEmptyApiKeyAnswersTheCodesError() throws Exception {
        // An empty key is refused with INVALID_PARAMETER even when no options map is given.
        NcResult refused = answer(cb -> NcConsole.initialize(RuntimeEnvironment.getApplication(), "",
                ApiServer.get().url(), null, cb));
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), refused.getError().optInt("error"));
    }
}
