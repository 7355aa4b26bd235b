/*
 * Turns received packet text into header objects, IQ replies, notifications and error records, and
 * rewrites some JSON fields. parseHeader must run first, because parseIQ uses its transaction id
 * to claim the pending request from IQManager and parseNotification uses its URI to pick a
 * provider from ProviderManager. Both then strip one outer envelope tag from the body and pass the
 * rest, with the shared XmlPullParser, to the provider; non-200 replies go through parserError
 * instead.
 */
package com.sybenex.android.mop.cligate.util;

import com.sybenex.android.mop.cligate.packet.CliGateError;
import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.IQManager;
import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.packet.Packet;
import com.sybenex.android.mop.cligate.parser.JSONArray;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;
import com.sybenex.android.mop.cligate.provider.ProviderManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A collection of utility methods for parsing packet.
 */
public class PacketParserUtils {

	/**
	 * Matches a sender line such as "f: 3$user-1;Alias": group 1 is the numeric center, group 2
	 * the word characters and hyphens of the user id, and group 3 whatever follows the semicolons.
	 */
	private static final Pattern PATTERN_HEADER_F = Pattern
			.compile("f:\\s*([\\d]+)\\$([\\w\\-]+);*(.+)*");

	private static final Pattern PATTERN_REPLY = Pattern
			.compile("<Reply[.]*>(.*?)<\\/Reply>");

	private static final Pattern PATTERN_MESSAGE = Pattern
			.compile("<Message[.]*>(.*?)<\\/Message>");

	/**
	 * Parses a packet header.
	 * 
	 * @param buffer
	 *            header lines separated by CRLF
	 * @return Header packet header
	 */
	public static Packet.Header parseHeader(String buffer) {
		Packet.Header header = new Packet.Header();
		// Each line is classified only by how it starts, so any line beginning with a lowercase s,
		// f or l is treated as that field; unknown lines are ignored and fields with no line are
		// left unset.
		String[] lines = buffer.split("\r\n");

		for (String dataString : lines) {

			if (dataString.startsWith("STS/1.0")) {
				// For "STS/1.0 200 OK" the second space-separated token gives status 200; a
				// non-numeric token throws NumberFormatException out of this method.
				String statusCodeString = dataString.split(" ")[1];
				header.setStatus(Integer.parseInt(statusCodeString));
			} else if (dataString.startsWith("POST")) {
				String uri = dataString.split(" ")[1].trim();
				header.setUri(uri);
			} else if (dataString.startsWith("s")) {
				String transactionIdString = dataString.split(":")[1].trim();

				// Only values containing R set an id: "s: 42R1" yields 42, while "s: 42" leaves
				// the id unset.
				if (transactionIdString.contains("R")) {
					long transactionId = Long
							.parseLong(transactionIdString.split("R")[0]);
					header.setTransactionId(transactionId);
				}

			} else if (dataString.startsWith("f")) {
				// f: <center>$<userId>;<alias>

				Matcher matcher = PATTERN_HEADER_F.matcher(dataString);

				if (matcher.matches()) {
					header.setFromUserCenter(Integer.parseInt(matcher.group(1)));

					// groupCount counts the pattern's groups, which is always 3, so both setters
					// run; group 3 is null when no alias follows, and a line that fails to match
					// sets nothing.
					if (matcher.groupCount() > 1) {
						header.setFromUserId(matcher.group(2));
					}

					if (matcher.groupCount() > 2) {
						header.setFromUserAlias(matcher.group(3));
					}
				}

			} else if (dataString.startsWith("l")) {
				String contentLengthString = dataString.split(":")[1].trim();
				int contentLength = Integer.parseInt(contentLengthString);
				header.setContentLength(contentLength);
			}
		}

		return header;
	}

	/**
	 * Parses a packet content.
	 * 
	 * @param header
	 *            packet header
	 * @return IQ reply packet
	 */
	public static IQ parseIQ(Packet.Header header, XmlPullParser parser, String content) {
		IQ iqPacket = null;

		// Removing the pending request means a second reply with the same transaction id finds
		// nothing, and this method then returns null.
		IQ pendingPacket = IQManager.getInstance()
				.removePendingIQ(header.getTransactionId());

		if (pendingPacket != null) {
			CliGateError error = null;
			IQProvider iqProvider = null;

			// The provider is chosen by the pending request's name, not by the reply's URI; a
			// missing entry causes a NullPointerException on a 200 reply, which the catch below
			// turns into an error result.
			iqProvider = (IQProvider) ProviderManager.getInstance()
					.getIQProvider(pendingPacket.getName());

			try {
				if (header.getStatus() == 200) {
					String value = content.trim();
					// Only one outer envelope is removed, and only when both of its tags are
					// present: "<Reply><A/></Reply>" becomes "<A/>", while a self-closing tag
					// yields an empty string.
					if (value.startsWith("<Reply>") && value.endsWith("</Reply>")) {
						int beginIndex = "<Reply>".length();
						int endIndex = value.length() - "</Reply>".length();
						
						value = value.substring(beginIndex, endIndex);
					}
					else if (value.startsWith("<Reply/>")) {
						value = "";
					}
					else if (value.startsWith("<Value>") && value.endsWith("</Value>")) {
						int beginIndex = "<Value>".length();
						int endIndex = value.length() - "</Value>".length();
						
						value = value.substring(beginIndex, endIndex);
					}
					else if (value.startsWith("<Value/>")) {
						value = "";
					}
					
					IQ tempPacket = iqProvider.parseIQ(parser, value);
					iqPacket = tempPacket;
				} else {
					// On a non-200 status the original request object is returned, carrying the
					// error parsed from the body, or null if the body has no Error element.
					iqPacket = pendingPacket;
					error = parserError(parser, content);
				}

				iqPacket.setTransactionId(pendingPacket.getTransactionId());
				iqPacket.setHeader(header);
				iqPacket.setError(error);
			} catch (Exception e) {
				e.printStackTrace();
				iqPacket = pendingPacket;
				iqPacket.setHeader(header);
				iqPacket.setError(error != null ? error
						: new CliGateError(header.getStatus()));
			}
		}

		return iqPacket;
	}

	/**
	 * Parses a packet content.
	 * 
	 * @param header
	 *            packet header
	 * @return Notification packet
	 */
	public static Notification parseNotification(Packet.Header header,
			XmlPullParser parser, String content) {
		NotificationProvider notificationProvider = null;

		notificationProvider = (NotificationProvider) ProviderManager
				.getInstance().getNotificationProvider(header.getUri());

		// A notification with no provider registered for its URI is dropped by returning null.
		if (notificationProvider == null) {
			return null;
		}

		Notification notification = null;

		try {
			String value = content.trim();
			if (value.startsWith("<Message>") && value.endsWith("</Message>")) {
				int beginIndex = "<Message>".length();
				int endIndex = value.length() - "</Message>".length();
				
				value = value.substring(beginIndex, endIndex);
			}
			else if (value.startsWith("<Message/>")) {
				value = "";
			}
			else if (value.startsWith("<Request>") && value.endsWith("</Request>")) {
				int beginIndex = "<Request>".length();
				int endIndex = value.length() - "</Request>".length();
				
				value = value.substring(beginIndex, endIndex);
			}
			else if (value.startsWith("<Request/>")) {
				value = "";
			}
			else if (value.startsWith("<Value>") && value.endsWith("</Value>")) {
				int beginIndex = "<Value>".length();
				int endIndex = value.length() - "</Value>".length();
				
				value = value.substring(beginIndex, endIndex);
			}
			else if (value.startsWith("<Value/>")) {
				value = "";
			}
			
			notification = notificationProvider.parseNotification(parser, value);
			notification.setHeader(header);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notification;
	}

	@SuppressWarnings("rawtypes")
	public static void parsePermissions(JSONObject jsonItem) {
		// "Permissions": { "Permission": <string or array> }
		// is replaced by an array of permissions.

		if (jsonItem.has("Permissions")) {
			JSONObject jsonPermission = jsonItem.optJSONObject("Permissions");

			Object object = jsonPermission.opt("Permission");
			
			JSONArray jsonPermissions = null;
			// Normalises the field to an array: {"Permission":"read"} becomes ["read"], an
			// existing array is kept, and any other value becomes an empty array.
			if (object instanceof JSONArray) {
				jsonPermissions = (JSONArray) object;
			}
			else if (object instanceof String) {
				jsonPermissions = new JSONArray();
				jsonPermissions.put(object);

				jsonItem.put("Permissions", jsonPermissions);
				return;
			}
			else {
				jsonPermissions = new JSONArray();
			}

			jsonItem.put("Permissions", jsonPermissions);
		}
	}

	public static CliGateError parserError(XmlPullParser parser, String content)
			throws IOException, XmlPullParserException {
		CliGateError error = null;
		// Rebinds the shared parser to this text and discards whatever input it was reading.
		parser.setInput(new StringReader(content));

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				// Every Error element builds a new record, so the last one wins. code is required,
				// because a missing or non-numeric value makes parseInt throw; server, module,
				// line and text are set only when present and non-empty.
				if ("Error".equals(parser.getName())) {
					int errorCode = Integer.parseInt(parser.getAttributeValue(
							"", "code"));
					error = new CliGateError(errorCode);

					String attrValue = parser.getAttributeValue("", "server");
					if (!StringUtils.isEmpty(attrValue)) {
						int server = Integer.parseInt(attrValue);
						error.setServer(server);
					}

					attrValue = parser.getAttributeValue("", "module");
					if (!StringUtils.isEmpty(attrValue)) {
						int module = Integer.parseInt(attrValue);
						error.setModule(module);
					}

					attrValue = parser.getAttributeValue("", "line");
					if (!StringUtils.isEmpty(attrValue)) {
						int line = Integer.parseInt(attrValue);
						error.setLine(line);
					}

					attrValue = parser.getAttributeValue("", "text");
					if (!StringUtils.isEmpty(attrValue)) {
						error.setText(attrValue);
					}
				}
			}

			eventType = parser.next();
		}

		return error;
	}

	public static void userIdToGameAccountId(JSONObject jsonItem,
			boolean target) {
		String to = "GameAccountId";
		String from = "UserId";

		if (target) {
			to = "TargetGameAccountId";
			from = "TargetUserId";
		}

		// Moves the value to the new key, so the old UserId or TargetUserId key is gone
		// afterwards.
		Object value = jsonItem.remove(from);

		jsonItem.put(to, value);
	}
}
