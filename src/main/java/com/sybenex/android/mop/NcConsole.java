/*
 * Public entry point for the console service. initialize fills in API metadata, wraps the listener
 * for API logging and checks that context is present and that apiKey and scvConfigServerHost are
 * non-empty; only then does it hand everything to ConsoleManager. makeError follows the same
 * metadata and wrapping steps, then delivers an error result built from an error code.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Map;

/**
 * <pre>
 * Console API
 * 
 */
public class NcConsole {
    private static final String TAG = "NcConsole";

    /**
     * <pre>
     * 콘솔 서비스 initialize를 수행한다.
     * 
     */
    public static void initialize(Context context, String apiKey, String scvConfigServerHost,
            Map<String, Object> options, NcCallback listener) {
        // Delegates with null metadata; the full overload derives its MetaData from that null
        // through MetaData.get.
        initialize(context, apiKey, scvConfigServerHost, options, listener, null);
    }

    /**
     * <pre>
     * 콘솔 서비스 initialize를 수행한다.
     * 
     * 
     * @param context
     * @param apiKey
     * @param scvConfigServerHost
     * @param options
     * @param listener
     * @param metaData
     */
    public static void initialize(Context context, String apiKey, String scvConfigServerHost,
            Map<String, Object> options, NcCallback listener, MetaData metaData) {
        MetaData md = MetaData//
                .get(metaData)
                .setApiInfo(TAG, "sendInstallLog", NcDomain.NcConsole_Initialize);
        // The wrapped listener is the one that both Validate and ConsoleManager receive.
        listener = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(listener, md, false);
        validate.addValidator(new NotNullValidator("context", context));
        validate.addValidator(new NotEmptyValidator("apiKey", apiKey));
        validate.addValidator(new NotEmptyValidator("scvConfigServerHost", scvConfigServerHost));
        validate.setLog("apiKey=%s, scvConfigServerHost=%s, options=%s", apiKey, scvConfigServerHost, options);
        // Any failed check stops the call here, before ConsoleManager is reached.
        if (!validate.isValid()) {
            return;
        }

        ConsoleManager.get().initialize(context, apiKey, scvConfigServerHost, options, listener, md);
    }

    /**
     * 에러 코드에 해당하는 에러 결과를 콜백으로 전달한다.
     * 
     * @param metaData
     */
    private static void makeError(int errorCode, NcCallback listener, MetaData metaData) {
        MetaData md = MetaData.get(metaData);
        NcCallback callback = ApiLogHelper.wrap(listener, md);

        Validate validate = new Validate(callback, md, false);
        if (!validate.isValid()) {
            return;
        }
        // The result carries the API domain held in md, together with the NcError that
        // NcError.Error.getError maps errorCode to.
        NcResult result = NcResultBuilder.buildError(md.getApiDomain(), NcError.Error.getError(errorCode));
        callback.onCompleted(result);
    }
}
