package com.sybenex.android.mop.cligate.provider;

import com.sybenex.android.mop.cligate.packet.IQ;

import org.xmlpull.v1.XmlPullParser;

/**
 * An IQProvider parses IQ sub-documents into IQ instances.
 */
public interface IQProvider {

    /**
     * Parse a string producing an IQ instance, or fail.
     */
    IQ parseIQ(XmlPullParser parser, String text);

}
