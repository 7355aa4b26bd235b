/*
 * Presence message packet addressed as /Presence/Message, with a parser that decodes the raw
 * message text with Codec.
 */
package com.sybenex.yetisdk.channel.packet.presence;

import com.sybenex.yetisdk.packet.SimplePacket;
import com.sybenex.yetisdk.parser.MessageParser;
import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.Parameters;

import org.xmlpull.v1.XmlPullParser;

public class PresenceMessage extends SimplePacket {
    public PresenceMessage() {
        super("/Presence/Message");
    }

    //----------------------------------------------------------------------------------------------
    // Inner classes
    //
    public static class PresenceMessageParser implements MessageParser {
        @Override
        public SimplePacket parse(XmlPullParser parser, String message) {
            PresenceMessage r = new PresenceMessage();
            Parameters params = Codec.decode(message);
            // No field is converted or set here; only the decoded parameters' string form is kept
            // as the source id.
            r.setSourceId(params.toString());

            return r;
        }
    }
}
