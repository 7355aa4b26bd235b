/*
 * Helpers that sort saved accounts by update time and turn login names into stored names, display
 * names and type labels. They are keyed on three fixed suffixes that never overlap, since the
 * common suffix has '@' directly before the domain while the others put a game prefix there.
 */
package com.sybenex.android.mop.simpleauth.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sybenex.android.mop.simpleauth.common.data.AccountItem;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleAuthUtil {

    /**
     * Sorts in place by updatedTime, returning -1, 0 or 1 from direct comparisons rather than
     * subtracting the longs; desc true puts the largest time first.
     */
    public static void sortAccoutItemList(List<AccountItem> accountItemeList, final boolean desc /*최신순*/) {
        Collections.sort(accountItemeList, new Comparator<AccountItem>() {
            @Override
            public int compare(AccountItem item1, AccountItem item2) {
                if (item1.updatedTime < item2.updatedTime) {
                    return desc ? 1 : -1;
                } else if (item1.updatedTime == item2.updatedTime) {
                    return 0;
                } else {
                    return desc ? -1 : 1;
                }
            }
        });
    }

    private static final String ACCOUNT_TYPE_COMMON = "@portal.example";
    private static final String ACCOUNT_TYPE_LINEAGE = "@game1.portal.example";
    private static final String ACCOUNT_TYPE_LINEAGE2 = "@game2.portal.example";

    public static String toDisplayAccountName(String saveAccountName) {

        if (TextUtils.isEmpty(saveAccountName)) {
            return null;
        }

        String displayAccountName = saveAccountName;

        String postFix = "";
        if (saveAccountName.endsWith(ACCOUNT_TYPE_COMMON)) {
            postFix = ACCOUNT_TYPE_COMMON;
        } else if (saveAccountName.endsWith(ACCOUNT_TYPE_LINEAGE)) {
            postFix = ACCOUNT_TYPE_LINEAGE;
        } else if (saveAccountName.endsWith((ACCOUNT_TYPE_LINEAGE2))) {
            postFix = ACCOUNT_TYPE_LINEAGE2;
        } else {
            return saveAccountName;
        }

        // indexOf finds the first match, so a suffix that also occurs earlier in the name cuts
        // there, not at the end.
        int postFixIndex = saveAccountName.indexOf(postFix);
        displayAccountName = saveAccountName.substring(0, postFixIndex);


        return displayAccountName;
    }

    /**
     * Chooses a string resource key by suffix, and an unknown suffix falls back to the common
     * label; the result is whatever ResourceUtils returns for that key.
     */
    public static String toDisplayAccountType(Context context, String saveAccountName) {

        if (TextUtils.isEmpty(saveAccountName)) {
            return null;
        }

        String displayAccountType = null;

        String resKey = null;

        if (saveAccountName.endsWith(ACCOUNT_TYPE_COMMON)) {
            resKey ="ncmop_sa_common_account";
        }else if(saveAccountName.endsWith(ACCOUNT_TYPE_LINEAGE)){
            resKey = "ncmop_sa_lineage_account";
        }else if(saveAccountName.endsWith(ACCOUNT_TYPE_LINEAGE2)){
            resKey = "ncmop_sa_lineage2_account";
        }else{
            resKey = "ncmop_sa_common_account";
        }


        displayAccountType = ResourceUtils.getString(context, resKey);


        return displayAccountType;
    }

    public static String toSaveAccountName(String loginName){

        String accountName = loginName;

        if(loginName.endsWith(ACCOUNT_TYPE_COMMON)){
            accountName = loginName.substring(0,loginName.indexOf(ACCOUNT_TYPE_COMMON));
        }else if (loginName.endsWith(ACCOUNT_TYPE_LINEAGE)){
            accountName = loginName.substring(0,loginName.indexOf(ACCOUNT_TYPE_LINEAGE)) + " (리니지)";
        }else if(loginName.endsWith(ACCOUNT_TYPE_LINEAGE2)){
            accountName = loginName.substring(0,loginName.indexOf(ACCOUNT_TYPE_LINEAGE2)) + " (리니지2)";
        }

        return accountName;
    }
}
