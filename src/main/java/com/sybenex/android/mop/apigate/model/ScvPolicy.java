/*
 * Mutable holder for one policy: a refresh period, a logging switch, last-updated text, monitoring
 * rates, a target list and a log URL. It starts empty from the no-argument constructor and is
 * filled only through setters. Until those run, every reference field is null and the period is 0,
 * so readers should check for null. Monitoring rates come from ScvMonitoring, and the targets nest
 * their conditions through ScvTarget.
 */
package com.sybenex.android.mop.apigate.model;

import java.util.List;

/**
 *
 * SCV Policy
 *
 */

public class ScvPolicy {

    /**
     * scv console api_key
     */
    private String scvConsoleApiKey;

    /**
     * how long should refresh scv policy
     */
    private  long policyRefreshPeriod;


    /**
     * enable scv logging or not
     */
    private boolean enableScvLog = false;

    /**
     * get current scv policy's last updated iso8601 full string
     */
    private String lastUpdatedIso8601Type;


    /**
     * scv monitoring
     */
    private ScvMonitoring scvMonitoring;


    /**
     * target condition data
     */
    private List<ScvTarget> scvTargetList;

    /**
     * collect scv log you want to send
     */
    private String scvLogUrl;


    /**
     * constructor
     */
    public ScvPolicy() {
    }

    public String getLastUpdatedIso8601Type() {
        return lastUpdatedIso8601Type;
    }

    /**
     * Nothing is converted here, so the value keeps whatever unit the setter was given, and it is
     * 0 until set.
     */
    public long getPolicyRefreshPeriod() {
        return policyRefreshPeriod;
    }

    public String getScvLogUrl() {
        return scvLogUrl;
    }

    public ScvMonitoring getScvMonitoring() {
        return scvMonitoring;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this policy.
     */
    public List<ScvTarget> getScvTargetList() {
        return scvTargetList;
    }

    /**
     * False until the setter runs, while the other fields start as null or 0.
     */
    public boolean isEnableScvLog() {
        return enableScvLog;
    }

    public void setEnableScvLog(boolean enableScvLog) {
        this.enableScvLog = enableScvLog;
    }

    public void setLastUpdatedIso8601Type(String lastUpdatedIso8601Type) {
        this.lastUpdatedIso8601Type = lastUpdatedIso8601Type;
    }

    public void setPolicyRefreshPeriod(long policyRefreshPeriod) {
        this.policyRefreshPeriod = policyRefreshPeriod;
    }

    public void setScvConsoleApiKey(String scvConsoleApiKey) {
        this.scvConsoleApiKey = scvConsoleApiKey;
    }

    public void setScvLogUrl(String scvLogUrl) {
        this.scvLogUrl = scvLogUrl;
    }

    public void setScvMonitoring(ScvMonitoring scvMonitoring) {
        this.scvMonitoring = scvMonitoring;
    }

    public void setScvTargetList(List<ScvTarget> scvTargetList) {
        this.scvTargetList = scvTargetList;
    }

    /**
     * String concatenation prints null for unset fields and uses the toString of ScvMonitoring and
     * of the list for the nested values.
     */
    @Override
    public String toString() {
        return "ScvPolicy{" +
            "scvConsoleApiKey='" + scvConsoleApiKey + '\'' +
            ", policyRefreshPeriod=" + policyRefreshPeriod +
            ", enableScvLog=" + enableScvLog +
            ", lastUpdatedIso8601Type='" + lastUpdatedIso8601Type + '\'' +
            ", scvMonitoring=" + scvMonitoring +
            ", scvTargetList=" + scvTargetList +
            ", scvLogUrl='" + scvLogUrl + '\'' +
            '}';
    }
}
