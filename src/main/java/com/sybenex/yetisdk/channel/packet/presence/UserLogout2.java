/*
 * Logout presence packet addressed as /Presence/UserLogout; its parser decodes the message with
 * Codec and keeps only the decoded parameters' string form as the source id.
 */
package com.sybenex.yetisdk.channel.packet.presence;

import com.sybenex.yetisdk.packet.SimplePacket;
import com.sybenex.yetisdk.parser.MessageParser;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;

import org.xmlpull.v1.XmlPullParser;

public class UserLogout2 extends SimplePacket {
    public UserLogout2() {
        super("/Presence/UserLogout");
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class UserLogoutParser implements MessageParser {
        @Override
        public SimplePacket parse(XmlPullParser parser, String message) {
            UserLogout2 r = new UserLogout2();
            Parameters params = Codec.decode(message);
            // No fields of UserLogout2 are filled in from the message.
            r.setSourceId(params.toString());

            return r;
        }
    }
}
