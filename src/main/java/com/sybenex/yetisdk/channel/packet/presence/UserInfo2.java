/*
 * User-info presence packet addressed as /Presence/UserInfo, plus the parser that builds it from a
 * raw message. The parser decodes the text with Codec. When the result has a Member entry, it runs
 * PacketParser.normalizePermissions and PacketParser.swapUserIds (with false) on that entry. It
 * then stores the parameters' string form as the source id. toString prints the public fields for
 * logging.
 */
package com.sybenex.yetisdk.channel.packet.presence;

import com.sybenex.yetisdk.packet.SimplePacket;
import com.sybenex.yetisdk.util.PacketParser;
import com.sybenex.yetisdk.parser.MessageParser;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserInfo2 extends SimplePacket {
    public String userId;
    public int userCenter;
    public String userName;
    public String status;
    /**
     * Starts as an empty list rather than null, so toString prints [] when nothing was added.
     */
    public List<String> userInfoList = new ArrayList<>();

    //----------------------------------------------------------------------------------------------
    // Constructor
    //
    public UserInfo2() {
        super("/Presence/UserInfo");
    }

    //----------------------------------------------------------------------------------------------
    // Function
    //
    @Override
    public String toString() {
        // The labels carry an m prefix that the fields do not, so renaming a field does not change
        // the logged text.
        return "UserInfo{" +
                "mUserId='" + userId + '\'' +
                ", mUserCenter=" + userCenter +
                ", mUserName='" + userName + '\'' +
                ", mStatus='" + status + '\'' +
                ", mUserInfoList=" + userInfoList +
                '}';
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class UserInfoParser implements MessageParser {
        @Override
        public SimplePacket parse(XmlPullParser parser, String message) {
            UserInfo2 r = new UserInfo2();
            Parameters params = Codec.decode(message);

            // Without a Member entry, the decoded parameters go to setSourceId untouched.
            if(params.has("Member")) {
                Parameters member = params.getParameters("Member");
                PacketParser.normalizePermissions(member);
                PacketParser.swapUserIds(member, false);
            }
            r.setSourceId(params.toString());

            return r;
        }
    }
}
