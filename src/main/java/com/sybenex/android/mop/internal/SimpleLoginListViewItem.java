/*
 * A mutable holder filled through setters. SimpleLoginListViewAdapter reads displayName, memo and
 * online to draw a row and hands the whole item back to its listener when the row is tapped.
 */
package com.sybenex.android.mop.internal;

/**
 * One saved account of the simple login list.
 */
public class SimpleLoginListViewItem {
    private String userId;
    private int accountType;
    private String authProviderCode;
    /**
     * A null or empty value shows the name alone; otherwise it appears in parentheses after the
     * name.
     */
    private String memo;
    private String displayName;
    /**
     * When true, the adapter draws the name in bold.
     */
    private boolean online;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public String getAuthProviderCode() { return authProviderCode; }
    public void setAuthProviderCode(String authProviderCode) { this.authProviderCode = authProviderCode; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
}
