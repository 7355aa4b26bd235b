/*
 * A list type whose put appends through the inherited add and returns this, so calls can chain.
 */
package com.sybenex.android.mop.cligate.parser;

import com.sybenex.yetisdk.data.PermissionList;

/**
 * Repeated elements under the name cligate uses; see com.sybenex.yetisdk.data.PermissionList.
 */
public class JSONArray extends PermissionList {

    public JSONArray put(Object value) {
        add(value);
        return this;
    }
}
