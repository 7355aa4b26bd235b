/*
 * Callback that turns a reply body, read through an XmlPullParser, into an Iq.
 */
package com.sybenex.yetisdk.parser;

import com.sybenex.yetisdk.packet.Iq;

import org.xmlpull.v1.XmlPullParser;

public interface ReplyParser {

    Iq parse(XmlPullParser parser, String value);
}
