/*
 * Request to /YetiSignaling/SetAppData whose body is a DataKey element followed by a Data element,
 * both written as text from the packet's two fields. The Provider rebuilds an instance from a
 * reply and keeps the decoded XML as its source id.
 */
package com.sybenex.yetisdk.signaling.request;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * Yeti 서버의 AppData에 데이터를 저장한다.
 */

public class SetAppData extends Iq {

    private String dataKey;
    private String data;

    /**
     * 패킷 생성자.
     */
    public SetAppData() {
        super("/YetiSignaling/SetAppData");
    }

    @Override
    protected String buildBody() {
        StringBuilder body = new StringBuilder();
        // Both elements are always written, with no empty-value check, unlike the optional fields
        // of UnregisterUser and UpdateDevice.
        XmlBuilder.appendTextElement(body, "DataKey", dataKey);
        XmlBuilder.appendTextElement(body, "Data", data);
        return body.toString();
    }

    public static class Provider implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            SetAppData setAppData = new SetAppData();
            setAppData.setSourceId(Codec.decode(xml).toString());
            return setAppData;
        }
    }
}
