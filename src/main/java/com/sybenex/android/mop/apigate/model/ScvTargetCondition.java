/*
 * An immutable pair of condition type and expected value; both fields are set once in the
 * constructor and only read afterwards.
 */
package com.sybenex.android.mop.apigate.model;

/**
 * One condition of an SCV target: its type (USER_ID, GAME_ACCOUNT_ID, ADID, ...) and the value it
 * must equal.
 */
public class ScvTargetCondition {
    private final String type;
    private final String value;

    public ScvTargetCondition(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
