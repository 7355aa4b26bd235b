/*
 * Holds one account's id, name, an externally supplied display name and its login provider, and
 * turns them into what the UI shows: a partly starred name, a game label or a provider icon. The
 * static getId reads the stored account through PreferenceUtil, and the other helpers work either
 * on an instance or on a raw account name. Masking and game labels both rely on the four domain
 * suffix constants, so changing one of them changes both.
 */
package com.sybenex.mplayer.model;

import android.content.Context;

import com.sybenex.mplayer.R;
import com.sybenex.mplayer.common.utils.PreferenceUtil;

public class AccountData {
    /**
     * Domain suffixes recognised in account names; getMaskedPlayncName cuts them off before
     * masking, and getPlayncGameProvider matches them with endsWith.
     */
    private static final String ACCOUNT_TYPE_PLAYNC = "@account.example";
    private static final String ACCOUNT_TYPE_PLAYNC_COM = "@account-global.example";
    private static final String ACCOUNT_TYPE_LINEAGE = "@first.account.example";
    private static final String ACCOUNT_TYPE_LINEAGE2 = "@second.account.example";

    private String userId;
    private String name;
    /**
     * Display name from an external provider; it is only set through setExternalName, and
     * getMaskedName returns it unmasked for GOOGLE, FACEBOOK and APPLE.
     */
    private String externalName;
    private PROVIDER provider;

    public AccountData(String id, String name, PROVIDER provider) {
        this.userId = id;
        this.name = name;
        this.provider = provider;
    }

    /**
     * providerName must not be null, because PROVIDER.get switches on it and a switch on a null
     * String throws NullPointerException; unknown names become NONE.
     */
    public AccountData(String id, String name, String providerName) {
        this.userId = id;
        this.name = name;
        this.provider = PROVIDER.get(providerName);
    }

    /**
     * Returns the stored account's userId, or an empty string when PreferenceUtil returns no
     * account, so callers get a non-null value whenever no account is stored.
     */
    public static String getId() {
        AccountData data = PreferenceUtil.getAccountData();
        return (data == null) ? "" : data.userId;
    }

    // 계정 이름의 일부를 '*'로 가린 문자열을 돌려준다
    public static String getMaskedPlayncName(String accountName) {

        if(accountName == null)
            return null;

        String id = new String(accountName);

        // 플레이엔씨 이메일인지 순서대로 대조
        if ( id.indexOf(ACCOUNT_TYPE_PLAYNC) > 0 ) {
            id = id.substring(0, accountName.indexOf(ACCOUNT_TYPE_PLAYNC));
        }
        if ( id.indexOf(ACCOUNT_TYPE_PLAYNC_COM) > 0 ) {
            id = id.substring(0, accountName.indexOf(ACCOUNT_TYPE_PLAYNC_COM));
        }
        if ( id.indexOf(ACCOUNT_TYPE_LINEAGE) > 0 ) {
            id = id.substring(0, accountName.indexOf(ACCOUNT_TYPE_LINEAGE));
        }
        if ( id.indexOf(ACCOUNT_TYPE_LINEAGE2) > 0 ) {
            id = id.substring(0, accountName.indexOf(ACCOUNT_TYPE_LINEAGE2));
        }
        // 그 밖의 이메일 형식 아이디는 @ 앞부분의 길이로 가릴 범위를 정함
        int gmailDomainIndex = id.indexOf("@");
        StringBuffer idPrefix;
        if(gmailDomainIndex > 0) {
            idPrefix = new StringBuffer(id.substring(0, gmailDomainIndex));
        } else {
            idPrefix = new StringBuffer(id);
        }

        StringBuffer target = new StringBuffer(id);
        // An empty prefix, such as an empty account name, yields null rather than an empty string.
        if(idPrefix.length() < 1) {
            return null;
        } else if( idPrefix.length() == 1 ) {
            // A one-character prefix has nothing to hide and is returned unchanged.
            return target.toString();
        } else if (idPrefix.length() == 2 || idPrefix.length() == 3 ) {
            // Lengths 2 and 3 star only the second character: "abc" becomes "a*c" and "ab" becomes
            // "a*".
            return target.replace(1, 2, "*").toString();
        } else if (idPrefix.length() == 4) {
            return target.replace(1, 3, "**").toString();
        } else if (idPrefix.length() == 5) {
            return target.replace(1, 4, "***").toString();
        } else {
            // From six characters on, three characters are starred, ending two before the end of
            // the prefix: "abcdefgh" (length 8) runs replace(3, 6) and gives "abc***gh", and a
            // length-6 prefix runs replace(1, 4), so "abcdef" gives "a***ef".
            return target
                    .replace(idPrefix.length() - 5, idPrefix.length() - 2, "***")
                    .toString();
        }

    }


    /**
     * Game label for this account: for PLAYNC and NC the suffix of name picks a string resource,
     * the other providers get a fixed service name, and NONE or an unmatched suffix gives null.
     * provider must be non-null, because a switch on a null enum throws.
     */
    public String getPlayncGameProvider(Context context) {

        switch (provider) {
            case PLAYNC:
            case NC:

                if (name != null) {
                    if (name.endsWith(ACCOUNT_TYPE_LINEAGE)) {
                        return context.getString(R.string.word_lineage);
                    } else if (name.endsWith(ACCOUNT_TYPE_LINEAGE2)) {
                        return context.getString(R.string.word_lineage2);
                    }
                }
                return null;
            case GOOGLE:
                return "Google";
            case FACEBOOK:
                return "Facebook";
            case APPLE:
                return "Apple";
            default:
                return null;
        }
    }

    /**
     * Static variant that works on a raw account name. It returns a label for the two game
     * suffixes and an empty string for the two plain domain suffixes. It returns null when the
     * name is null or matches none of them, so callers can tell a known account with no label from
     * an unknown one.
     */
    public static String getPlayncGameProvider(Context context, String accountName) {

        if (accountName != null) {
            if (accountName.endsWith(ACCOUNT_TYPE_LINEAGE)) {
                return context.getString(R.string.word_lineage);
            } else if (accountName.endsWith(ACCOUNT_TYPE_LINEAGE2)) {
                return context.getString(R.string.word_lineage2);
            } else if (accountName.endsWith(ACCOUNT_TYPE_PLAYNC)) {
                return "";
            } else if (accountName.endsWith(ACCOUNT_TYPE_PLAYNC_COM)) {
                return "";
            }
        }
        return null;
    }

    public String getExternalName() {
        return externalName;
    }

    /**
     * External-provider accounts show externalName unmasked, and it stays null until
     * setExternalName is called; every other provider gets name masked.
     */
    public String getMaskedName() {

        if(provider == PROVIDER.FACEBOOK || provider == PROVIDER.GOOGLE || provider == PROVIDER.APPLE) {
            return externalName;
        }
        return getMaskedPlayncName(this.name);

    }

    public String getName() {
        return name;
    }

    public PROVIDER getProvider() {
        return provider;
    }

    /**
     * Returns -1 for NONE, since no case sets a drawable for it; check for -1 before using the
     * result as a resource id.
     */
    public int getProviderResource() {
        int resource = -1;
        switch (provider) {
            case PLAYNC:
            case NC:
                resource = R.drawable.icon_nc;
                break;
            case GOOGLE:
                resource = R.drawable.icon_google;
                break;
            case FACEBOOK:
                resource = R.drawable.icon_fb;
                break;
            case APPLE:
                resource = R.drawable.icon_apple;
                break;
        }

        return resource;
    }

    public String getUserId() {
        return userId;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "AccountData{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", externalName='" + externalName + '\'' +
                ", provider=" + provider +
                '}';
    }

    /**
     * Login providers, each with the value it carries on the wire; getValue returns that value and
     * get maps it back to the constant.
     */
    public enum PROVIDER {
        NONE("none"),
        PLAYNC("plaync"),
        NC("nc"),
        GOOGLE("google"),
        FACEBOOK("facebook"),
        APPLE("appleid");

        private final String value;

        PROVIDER(String value) {
            this.value = value;
        }

        /**
         * The match is exact and case-sensitive; "none" and any unrecognised value both give NONE,
         * so "Google" returns NONE.
         */
        public static PROVIDER get(String value) {
            switch (value) {
                case "plaync":
                    return PLAYNC;
                case "nc":
                    return NC;
                case "google":
                    return GOOGLE;
                case "facebook":
                    return FACEBOOK;
                case "appleid":
                    return APPLE;
                case "none":
                default:
                    return NONE;
            }
        }

        public String getValue() {
            return value;
        }
    }
}
