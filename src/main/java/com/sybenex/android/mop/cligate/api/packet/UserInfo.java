/*
 * Represents a user-information notification. Its Provider converts the raw XML to JSON, passes a
 * Member object, when one is present, through two PacketParserUtils calls, and stores the
 * resulting JSON text as the response data. The Provider does not call the typed setters or fill
 * mUserInfoList, so a packet it builds carries its details only in the response data. toString
 * reports the typed fields.
 */
package com.sybenex.android.mop.cligate.api.packet;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;
import com.sybenex.android.mop.cligate.util.PacketParserUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserInfo extends Notification {
    public static final String NAME = "/Presence/UserInfo";

    /**
     * These public fields are reachable both directly and through the getters and setters. Until
     * they are set, the strings are null and mUserCenter is 0.
     */
    public String mUserId;
    public int mUserCenter;
    public String mUserName;
    public String mStatus;
    public JSONObject mrData;

    /**
     * Each instance starts with its own empty list. getUserInfoList returns this same list, so
     * anything a caller adds to it changes the packet.
     */
    public List<String> mUserInfoList = new ArrayList<String>();

    public UserInfo() {
        super(NAME);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public int getUserCenter() {
        return mUserCenter;
    }

    public void setUserCenter(int userCenter) {
        this.mUserCenter = userCenter;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public List<String> getUserInfoList() {
        return mUserInfoList;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "mUserId='" + mUserId + '\'' +
                ", mUserCenter=" + mUserCenter +
                ", mUserName='" + mUserName + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mUserInfoList=" + mUserInfoList +
                '}';
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String rawXmlString) {
            UserInfo tUserInfo = new UserInfo();
            JSONObject data = XML.toJSONObject(rawXmlString);

            // Member is only handled when the key exists. The return values of both utility calls
            // are ignored, so any effect they have on the stored response must come from changes
            // to member, which is part of data. For that reason they must run before data is
            // turned into a string below.
            if (data.has("Member")) {
                JSONObject member = data.optJSONObject("Member");
                PacketParserUtils.parsePermissions(member);
                PacketParserUtils.userIdToGameAccountId(member, false);
            }

            tUserInfo.setResponseData(data.toString());
            return tUserInfo;
        }
    }
}
