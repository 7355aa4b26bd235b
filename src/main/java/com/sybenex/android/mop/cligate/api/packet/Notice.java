/*
 * Represents a notification whose Provider converts the raw XML of the received packet into JSON
 * text and stores it as the response data. No typed fields are extracted.
 */
package com.sybenex.android.mop.cligate.api.packet;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;

import org.xmlpull.v1.XmlPullParser;

public class Notice extends Notification {
    public static final String NAME = "/Presence/Message";

    public Notice() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String rawXmlString) {
            Notice tNotice = new Notice();

            // The parser argument is not read. Conversion works only from rawXmlString, so the
            // response data reflects the whole packet as received.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tNotice.setResponseData(data.toString());

            return tNotice;
        }
    }
}
