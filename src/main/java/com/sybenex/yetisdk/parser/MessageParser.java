/*
 * Callback that turns a notification body, read through an XmlPullParser, into a SimplePacket.
 */
package com.sybenex.yetisdk.parser;

import com.sybenex.yetisdk.packet.SimplePacket;

import org.xmlpull.v1.XmlPullParser;

public interface MessageParser {

    SimplePacket parse(XmlPullParser parser, String value);

}
