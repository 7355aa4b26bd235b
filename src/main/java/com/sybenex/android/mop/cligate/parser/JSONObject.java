/*
 * The map type the cligate parser builds, with org.json-style lookups on top of Parameters. Its
 * factory overrides make Parameters create cligate JSONObject and JSONArray instances for nested
 * values.
 */
package com.sybenex.android.mop.cligate.parser;

import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;

/**
 * A decoded element under the name cligate uses; see com.sybenex.yetisdk.data.Parameters.
 */
public class JSONObject extends Parameters {

    public Object opt(String key) {
        // Returns the raw stored value, or whatever get gives for a missing key.
        return get(key);
    }

    public JSONObject optJSONObject(String key) {
        Object value = get(key);
        // Returns null both when the key is absent and when its value is some other type.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    protected Parameters newObject() {
        return new JSONObject();
    }

    @Override
    protected PermissionList newList() {
        return new JSONArray();
    }
}
