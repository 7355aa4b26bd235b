/*
 * Gives cligate callers an org.json-like static entry point for decoding a body into a cligate
 * JSONObject.
 */
package com.sybenex.android.mop.cligate.parser;

import com.sybenex.yetisdk.data.Codec;

/**
 * The packet body decoder under the name cligate uses; the decoding is
 * com.sybenex.yetisdk.data.Codec, here building JSONObject and JSONArray.
 */
public class XML {

    public static JSONObject toJSONObject(String xml) {
        // Passes a fresh, empty cligate JSONObject to Codec.parse as the root and returns whatever
        // parse returns.
        return Codec.parse(xml, new JSONObject());
    }
}
