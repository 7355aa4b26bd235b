/*
 * Appends simple XML elements to a StringBuilder and tests strings for emptiness; values are
 * inserted verbatim, without escaping.
 */
package com.sybenex.android.mop.cligate.util;

public class StringUtils {

	public static String byteArrayToHex(byte[] value) {
		return "";
	}

	public static void hugToArrayTag(StringBuilder out, String name, String value) {
		// A null value becomes a self-closing "<name />"; otherwise the element carries
		// type="array" around the given value.
		if (value == null) {
			out.append("<");
			out.append(name);
			out.append(" />");
		}
		else {
			out.append("<");
			out.append(name);
			out.append(" type=\"array\">");
			out.append(value);
			out.append("</");
			out.append(name);
			out.append(">");
		}
	}

	public static void hugToCloseTag(StringBuilder out, String name) {
		out.append("</").append(name).append('>');
	}

	public static void hugToOpenTag(StringBuilder out, String name) {
		out.append('<').append(name).append('>');
	}

	/**
	 * Numbers are written with String.valueOf and never use CDATA.
	 */
	public static void hugToTag(StringBuilder out, String name, int value) {
		hugToTag(out, name, String.valueOf(value), false);
	}

	public static void hugToTag(StringBuilder out, String name, long value) {
		hugToTag(out, name, String.valueOf(value), false);
	}

	public static void hugToTag(StringBuilder out, String name, String value) {
		hugToTag(out, name, value, false);
	}
	
	public static void hugToTag(StringBuilder out, String name, String value, boolean cdata) {
		if (value == null) {
			out.append("<");
			out.append(name);
			out.append(" />");
		}
		else {
			out.append("<");
			out.append(name);
			out.append(">");

			// The value goes inside a CDATA section and is then swapped for the closing marker, so
			// the shared append below ends the section: ("N", "a", true) gives
			// "<N><![CDATA[a]]></N>".
			if (cdata) {
				out.append("<![CDATA[");
				out.append(value);
				value = "]]>";
			}

			out.append(value);
			out.append("</");
			out.append(name);
			out.append(">");
		}
	}

	public static boolean isEmpty(String value) {
		return (value == null) || (value.length() == 0);
	}

}
