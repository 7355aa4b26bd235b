/*
 * Request to /YetiSignaling/SendMessage built from a command, an optional room id, a user type and
 * a message map passed to configure. buildBody writes the scalar fields first. It then turns the
 * map's Value entry into a Messages array and ignores every other key. The Provider rebuilds an
 * instance from a reply and keeps the decoded XML as its source id.
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.common.Codec;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

/**
 * Yeti에 지정된 user에게 데이터를 전송한다.
 */
public class SendMessage extends Iq {

    private String command;
    private String roomId;
    private int userType;
    private Map<String, Object> messages;

    /**
     * 패킷 생성자.
     */
    public SendMessage() {
        super("/YetiSignaling/SendMessage");
    }

    @Override
    protected String buildBody() {
        StringBuilder body = new StringBuilder();
        XmlBuilder.appendTextElement(body, "Command", command);
        // RoomId is left out when null, while Command and UserType are always written.
        if (roomId != null) {
            XmlBuilder.appendTextElement(body, "RoomId", roomId);
        }
        XmlBuilder.appendIntElement(body, "UserType", userType);
        if (messages != null) {
            // Created lazily, so Messages is emitted only when a Value entry actually produced
            // output.
            StringBuilder messagesBuilder = null;
            for (String key : messages.keySet()) {
                Object value = messages.get(key) == null ? null : messages.get(key);
                if (value != null) {
                    // Map keys are unique, so at most one entry matches. For example, {"Value":
                    // "hi", "Other": "x"} writes only a Value element with text hi.
                    if (TextUtils.equals(key, "Value")) {
                        if (messagesBuilder == null) {
                            messagesBuilder = new StringBuilder();
                        }
                        // A String is written as one Value element. A Map becomes one child
                        // element per non-null entry, all nested inside a single Value element.
                        // Values of any other type are dropped.
                        if (value instanceof String) {
                            XmlBuilder.appendTextElement(messagesBuilder, "Value", value.toString());
                        } else if (value instanceof Map) {
                            StringBuilder valueBuilder = new StringBuilder();
                            Map<String, Object> map = (Map<String, Object>) value;
                            // Keys are cast to String while iterating, so a nested map with
                            // non-String keys throws ClassCastException. Child order follows that
                            // map's own iteration order.
                            for (String st : map.keySet()) {
                                Object item = map.get(st);
                                if (item != null) {
                                    // Null items are dropped and the rest become text via
                                    // toString, so {"a": 1, "b": null} yields only an a element
                                    // with text 1.
                                    XmlBuilder.appendTextElement(valueBuilder, st, item.toString());
                                }
                            }
                            XmlBuilder.appendElement(messagesBuilder, "Value", valueBuilder.toString(), false);
                        }
                    }
                }
            }

            // A map with no usable Value entry, such as one whose Value is neither a String nor a
            // Map, produces no Messages element.
            if (messagesBuilder != null) {
                XmlBuilder.appendArrayElement(body, "Messages", messagesBuilder.toString());
            }
        }
        return body.toString();
    }

    public void configure(String command, String roomId, int userType, Map<String, Object> messages) {
        this.command = command;
        this.roomId = roomId;
        this.userType = userType;
        this.messages = messages;
    }

    public static class Provider implements ReplyParser {
        @Override
        public Iq parse(XmlPullParser parser, String xml) {
            SendMessage sendMessage = new SendMessage();
            sendMessage.setSourceId(Codec.decode(xml).toString());
            return sendMessage;
        }
    }
}
