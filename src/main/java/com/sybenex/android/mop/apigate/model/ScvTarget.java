/*
 * Wraps one list of ScvTargetCondition entries given at construction; the getter returns that same
 * reference, and nothing here copies, filters or null-checks it.
 */
package com.sybenex.android.mop.apigate.model;

import java.util.List;

/**
 * detail condition information for target specified
 */

public class ScvTarget {

    /**
     * target conditions
     */
    private List<ScvTargetCondition> conditionList;

    /**
     * constructor
     * @param conditionList target conditions
     */
    public ScvTarget(List<ScvTargetCondition> conditionList) {
        this.conditionList = conditionList;
    }

    public List<ScvTargetCondition> getConditionList() {
        return conditionList;
    }
}
