/*
 * String-building helpers that append XML elements to a caller's StringBuilder. Text values can be
 * escaped, a null value becomes a self-closing element, and list items are wrapped and nested in
 * an element marked type="array".
 */
package com.sybenex.yetisdk.util;

import java.util.List;

public class XmlBuilder {

	public static void appendIntElement(StringBuilder root, String key, int value) {
		appendElement(root, key, String.valueOf(value), false);
	}

	public static void appendTextElement(StringBuilder root, String key, String value) {
		appendElement(root, key, escapeXml(value), false);
	}

	/**
	 * Escapes only &, < and >, and quotes pass through unchanged. Null stays null, so
	 * appendElement writes "<key />".
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Items are inserted without escaping. An empty list still produces "<key type="array"></key>"
	 * because the joined string is never null.
	 */
	public static void appendListElements(StringBuilder root, String key, String elementName, List<String> items) {
		StringBuilder array = new StringBuilder();
		for (String item : items) {
			array.append("<");
			array.append(elementName);
			array.append(">");
			array.append(item);
			array.append("</");
			array.append(elementName);
			array.append(">");
		}

		appendArrayElement(root, key, array.toString());
	}

	public static void appendElement(StringBuilder root, String key, String value, boolean isCDATA) {
		if (value == null) {
			root.append("<")
					.append(key)
					.append(" />");
		}
		else {
			root.append("<")
					.append(key)
					.append(">");

			if (isCDATA)
				root.append("<![CDATA[")
						.append(value)
						.append("]]>");
			else
				root.append(value);

			root.append("</")
					.append(key)
					.append(">");
		}
	}

	public static void appendArrayElement(StringBuilder root, String key, String array) {
		if (array == null) {
			root.append("<")
					.append(key)
					.append(" />");
		}
		else {
			root.append("<")
					.append(key)
					.append(" type=\"array\">")
					.append(array)
					.append("</")
					.append(key)
					.append(">");
		}
	}

	/**
	 * Whitespace-only strings count as non-blank.
	 */
	public static boolean isBlank(String value) {
		return (value == null || value.length() == 0);
	}
}
