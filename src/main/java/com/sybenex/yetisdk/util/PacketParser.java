/*
 * Decodes incoming packets. parseHeader reads the CRLF-separated header lines into a
 * Packet2.Header. The body then goes to parseReply, which pairs it with the pending Iq by
 * transaction id and uses the ReplyParser registered for that request's URI. Alternatively it goes
 * to parseMessage, which uses the notification parser registered for the header URI. Both strip
 * one outer wrapper element before calling the parser and set the header on the result. The two
 * Parameters helpers rewrite entries in place.
 */
package com.sybenex.yetisdk.util;

import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.data.PermissionList;
import com.sybenex.yetisdk.packet.ChannelError;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.packet.Packet2;
import com.sybenex.yetisdk.packet.RequestRegistry;
import com.sybenex.yetisdk.packet.SimplePacket;
import com.sybenex.yetisdk.parser.MessageParser;
import com.sybenex.yetisdk.parser.ProviderRegistry;
import com.sybenex.yetisdk.parser.ReplyParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PacketParser {

    private static final Pattern fragmentPattern = Pattern.compile("f:\\s*([\\d]+)\\$([\\w\\-]+);*(.+)*");
	private static final Pattern replyPattern = Pattern.compile("<Reply[.]*>(.*?)<\\/Reply>");
	private static final Pattern messagePattern = Pattern.compile("<Message[.]*>(.*?)<\\/Message>");

	/**
	 * Builds a ChannelError from each Error start tag, so the last one wins and a body without one
	 * gives null. The code attribute is required: Integer.parseInt throws NumberFormatException
	 * when it is absent or non-numeric. Server, module, line and text are set only when present
	 * and non-empty.
	 */
	public static ChannelError parseError(XmlPullParser parser, String body) throws IOException, XmlPullParserException {
        parser.setInput(new StringReader(body));

        ChannelError err = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (("Error".equals(parser.getName()))) {
                        err = new ChannelError(Integer.parseInt(parser.getAttributeValue("", "code")));

                        String server = parser.getAttributeValue("", "server");
                        if (false == XmlBuilder.isBlank(server))
                            err.setServer(Integer.parseInt(server));

                        String module = parser.getAttributeValue("", "module");
                        if (false == XmlBuilder.isBlank(module))
                            err.setModule(Integer.parseInt(module));

                        String line = parser.getAttributeValue("", "line");
                        if (false == XmlBuilder.isBlank(line))
                            err.setLine(Integer.parseInt(line));

                        String text = parser.getAttributeValue("", "text");
                        if (false == XmlBuilder.isBlank(text))
                            err.setText(text);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return err;
    }

	/**
	 * Returns null when no pending request has the header's transaction id. On status 200 the
	 * registered ReplyParser builds a new Iq from the unwrapped body. On any other status the
	 * original request object is returned carrying the parsed error, which stays null if the body
	 * has no Error element. Any exception, including a missing parser, also yields the request,
	 * with its error or a ChannelError built from the status code.
	 */
	public static Iq parseReply(Packet2.Header header, XmlPullParser parser, String body) {
		Iq request = RequestRegistry.getInstance().getRequest(header.getTransactionId());
		Iq response = null;

		if (request != null) {
			ReplyParser replyParser = (ReplyParser) ProviderRegistry.getInstance().getIqProvider(request.getUri());
			ChannelError error = null;
			try {
				if (header.getStatus() == 200) {
                    String msg = body.trim();
                    if (msg.startsWith("<Reply>") && msg.endsWith("</Reply>")) {
                        String tagStart = "<Reply>";
                        int startIndex = tagStart.length();
                        // The closing tag is one character longer than the opening tag, hence
                        // startIndex + 1. For "<Reply>x</Reply>" (16 chars) this is substring(7,
                        // 8) = "x".
                        msg = msg.substring(startIndex, msg.length() - (startIndex + 1));
                    } else if (msg.startsWith("<Reply/>")) {
                        msg = "";
                    } else if (msg.startsWith("<Value>") && msg.endsWith("</Value>")) {
                        String tagStart = "<Value>";
                        int startIndex = tagStart.length();
                        msg = msg.substring(startIndex, msg.length() - (startIndex + 1));
                    } else if (msg.startsWith("<Value/>")) {
                        msg = "";
                    }
                    response = replyParser.parse(parser, msg);
				} else {
					// 실패 응답이면 원래 요청 객체에 오류 정보를 붙여서 돌려줌
					response = request;
					error = parseError(parser, body);
				}

                response.setTransactionId(request.getTransactionId());
                response.setHeader(header);
				response.setChannelError(error);

			} catch (Exception e) {
				e.printStackTrace();
				// The pending request is already taken, so it is answered with an error here.
				response = request;
				response.setHeader(header);
				response.setChannelError(error != null ? error : new ChannelError(header.getStatus()));
			}
		}

		return response;
	}


	/**
	 * Returns null when no MessageParser is registered for the header URI, and also when parsing
	 * throws, because the exception is only printed. Unwrapping mirrors parseReply but also
	 * accepts a Request wrapper. A body matching no wrapper is passed on trimmed but otherwise
	 * unchanged.
	 */
	public static SimplePacket parseMessage(Packet2.Header header, XmlPullParser parser, String body) {
		MessageParser messageParser = (MessageParser) ProviderRegistry.getInstance().getNotificationProvider(header.getUri());
		SimplePacket message = null;
		if (messageParser == null) {
			return message;
		}
        try {
            String msg = body.trim();
            if (msg.startsWith("<Message>") && msg.endsWith("</Message>")) {
                String tagStart = "<Message>";
                int startIndex = tagStart.length();
                msg = msg.substring(startIndex, msg.length() - (startIndex + 1));
            } else if (msg.startsWith("<Message/>")) {
                msg = "";
            } else if (msg.startsWith("<Request>") && msg.endsWith("</Request>")) {
                String tagStart = "<Request>";
                int startIndex = tagStart.length();
                msg = msg.substring(startIndex, msg.length() - (startIndex + 1));
            } else if (msg.startsWith("<Request/>")) {
                msg = "";
            } else if (msg.startsWith("<Value>") && msg.endsWith("</Value>")) {
                String tagStart = "<Value>";
                int startIndex = tagStart.length();
                msg = msg.substring(startIndex, msg.length() - (startIndex + 1));
            } else if (msg.startsWith("<Value/>")) {
                msg = "";
            }
            message = messageParser.parse(parser, msg);
            message.setHeader(header);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return message;
	}


	/**
	 * Each line is classified by its prefix in this order. Unmatched lines are ignored, and unset
	 * fields keep their defaults. For example, "STS/1.0 200 OK" sets status 200, "POST /x" sets
	 * URI "/x", and "l: 12" sets content length 12.
	 */
	public static Packet2.Header parseHeader(String protocol) {
		Packet2.Header header = new Packet2.Header();

		String[] lines = protocol.split("\r\n");
		for (String line : lines) {
			if (line.startsWith("STS/1.0")) {
				header.setStatus(Integer.parseInt(line.split(" ")[1]));
			} else if (line.startsWith("POST")) {
				header.setUri(line.split(" ")[1].trim());
			} else if (line.startsWith("s")) {
                String value = line.split(":")[1].trim();
                // Only the digits before the first R become the id, so "s: 42R" yields 42. A value
                // without R leaves the id unset.
                if (value.contains("R"))
					header.setTransactionId(Long.parseLong(value.split("R")[0]));
			} else if (line.startsWith("f")) {
				Matcher fragmentMatcher = fragmentPattern.matcher(line);

                // "f: 7$abc;Bob" sets center 7, user id "abc" and alias "Bob". With nothing after
                // the id, group 3 is null and the alias is set to null.
                if (fragmentMatcher.matches()) {
                    header.setFromUserCenter(Integer.parseInt(fragmentMatcher.group(1)));
                    if (fragmentMatcher.groupCount() > 1) {
                        header.setFromUserId(fragmentMatcher.group(2));
                    }
                    if (fragmentMatcher.groupCount() > 2) {
                        header.setFromUserAlias(fragmentMatcher.group(3));
                    }
                }
			} else if (line.startsWith("l")) {
				header.setContentLength(Integer.parseInt(line.split(":")[1].trim()));
			}
		}

		return header;
	}


    /**
     * When the Permissions key exists, its entry always ends up a PermissionList. An existing list
     * found under the child's Permission value is kept, and any value other than a list or String,
     * including null, becomes an empty list.
     */
    public static void normalizePermissions(Parameters parameters) {
        if (false == parameters.containsKey("Permissions"))
            return;

        Object _permissions = parameters.getChild("Permissions").get("Permission");

        PermissionList permissions;
        if (_permissions instanceof PermissionList) {
            permissions = (PermissionList)_permissions;
        } else if (_permissions instanceof String) {

            //permission이 하나일 때, xml to property 시 permission이 스트링으로 설정 되기 때문에 permissionlist로 설정
            PermissionList permList = new PermissionList();
            permList.add(_permissions);
            parameters.put("Permissions", permList);
            return;
        } else {
            permissions = new PermissionList();
        }

        parameters.put("Permissions", permissions);
    }

    /**
     * Copies rather than swaps. The UserId value (or TargetUserId when targetUser is true)
     * overwrites GameAccountId (or TargetGameAccountId), and the source key is left as it is.
     */
    public static void swapUserIds(Parameters parameters, boolean targetUser) {
        String fromUserKey = targetUser ? "TargetGameAccountId" : "GameAccountId";
        String toUserKey = targetUser ? "TargetUserId" : "UserId";
        parameters.put(fromUserKey, parameters.getValue(toUserKey));
    }
}
