/*
 * Represents a user-logout notification. Its Provider converts the raw XML to JSON text and stores
 * it as the response data, without extracting any typed fields. NotificationListener delivers it
 * to onUserLogout.
 */
package com.sybenex.android.mop.cligate.api.packet;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;

import org.xmlpull.v1.XmlPullParser;

public class UserLogout extends Notification {
    public static final String NAME = "/Presence/UserLogout";

    public UserLogout() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String rawXmlString) {
            UserLogout tUserLogout = new UserLogout();

            // The parser argument is not read. The conversion works only from rawXmlString.
            JSONObject data = XML.toJSONObject(rawXmlString);
            tUserLogout.setResponseData(data.toString());

            return tUserLogout;
        }
    }
}
