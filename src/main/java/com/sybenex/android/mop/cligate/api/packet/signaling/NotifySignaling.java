/*
 * Represents a signaling notification. Its Provider converts the raw XML to JSON text and stores
 * it as the response data, without extracting typed fields. NotificationListener delivers it to
 * onNotifySignaling.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;

import org.xmlpull.v1.XmlPullParser;

public class NotifySignaling extends Notification {
    public static final String NAME = "/MplayerSignaling/NotifySignaling";

    public NotifySignaling() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String rawXmlString) {
            NotifySignaling tNotifySignaling = new NotifySignaling();

            // The parser argument is not read. The conversion works only from rawXmlString.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tNotifySignaling.setResponseData(data.toString());

            return tNotifySignaling;
        }
    }
}
