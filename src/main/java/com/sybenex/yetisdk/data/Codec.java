/*
 * Turns a packet body's XML text into a tree of Parameters with a small index-based scanner. parse
 * hands the whole string to readChildren, which calls readElement for each start tag. readElement
 * calls readChildren again for the element's body, and each one returns the index where its caller
 * resumes. While an element is read, its text is gathered under the key "\0" and then either
 * becomes the element's value or moves to "content". New nodes come from the parent's newObject
 * and newList, so the root's type decides the type of every node.
 */
package com.sybenex.yetisdk.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the XML of a packet body into Parameters. An element with only text becomes its text;
 * an element with attributes or children becomes a Parameters holding them, its text under
 * "content"; a name that repeats becomes a PermissionList. So
 * {@code <Count type="number">3</Count><Value>a</Value><Value>b</Value>} gives
 * {"Count":{"type":"number","content":"3"},"Value":["a","b"]}. Text is kept as text and numbers
 * are read by getInt. Element text may be raw JSON, as the gate sends it: only a '<' ends it.
 */
public class Codec {

    /**
     * A name is a run of characters other than whitespace, '=' and '/'. The value must be in
     * double or single quotes and lands in group 2 or 3. So id='7' type="n" gives id 7 and type n,
     * while an unquoted value does not match and is not kept.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    public static Parameters decode(String xml) {
        return parse(xml);
    }

    public static Parameters parse(String xml) {
        return parse(xml, new Parameters());
    }

    /**
     * Fills root with the elements of xml and returns it. Unclosed tags and a body that ends
     * inside a tag throw IllegalArgumentException.
     */
    public static <T extends Parameters> T parse(String xml, T root) {
        if (xml != null) {
            int end = readChildren(xml, 0, root, null);
            // readChildren stops early only at an end tag with no open element, so "a</b>" returns
            // 1 and is refused here.
            if (end < xml.length()) {
                throw new IllegalArgumentException("Unexpected end tag at " + end + " in " + xml);
            }
            Object text = root.remove("\0");
            if (text != null) {
                root.put("content", text);
            }
        }
        return root;
    }

    /**
     * Reads text and child elements into parent until the end tag of the element named name, or
     * the end of xml when name is null. Returns the index after that end tag (or of a stray end
     * tag at the top); the text is left in parent under "\0".
     */
    private static int readChildren(String xml, int pos, Parameters parent, String name) {
        StringBuilder text = new StringBuilder();
        while (true) {
            int lt = xml.indexOf('<', pos);
            if (lt < 0) {
                if (name != null) {
                    throw new IllegalArgumentException("Unclosed <" + name + "> in " + xml);
                }
                text.append(unescape(xml.substring(pos)));
                pos = xml.length();
                break;
            }
            // Text outside CDATA is unescaped piece by piece and joined, so "a<b/>c" leaves "ac"
            // as the parent's text.
            text.append(unescape(xml.substring(pos, lt)));
            if (xml.startsWith("<![CDATA[", lt)) {
                int end = indexAfter(xml, "]]>", lt);
                // 9 is the length of "<![CDATA["; end - 3 drops "]]>". The section is kept
                // verbatim, without unescaping.
                text.append(xml, lt + 9, end - 3);
                pos = end;
            } else if (xml.startsWith("<!--", lt)) {
                pos = indexAfter(xml, "-->", lt);
            } else if (xml.startsWith("<?", lt) || xml.startsWith("<!", lt)) {
                pos = indexAfter(xml, ">", lt);
            } else if (xml.startsWith("</", lt)) {
                int end = indexAfter(xml, ">", lt);
                String closing = xml.substring(lt + 2, end - 1).trim();
                // At the top there is no element to close, so the index of the stray tag goes back
                // to parse, which reports it.
                if (name == null) {
                    return lt;
                }
                if (!closing.equals(name)) {
                    throw new IllegalArgumentException("<" + name + "> closed by </" + closing + ">");
                }
                pos = end;
                break;
            } else {
                pos = readElement(xml, lt, parent);
            }
        }
        String content = text.toString().trim();
        if (content.length() > 0 || name != null) {
            parent.put("\0", content);
        }
        return pos;
    }

    private static int readElement(String xml, int lt, Parameters parent) {
        int gt = indexAfter(xml, ">", lt);
        // gt is just past the '>', so gt - 2 is the character before it. For "<a/>" at 0, gt is 4,
        // charAt(2) is '/', and the tag text is "a".
        boolean empty = xml.charAt(gt - 2) == '/';
        String tag = xml.substring(lt + 1, empty ? gt - 2 : gt - 1).trim();
        int space = 0;
        while (space < tag.length() && !Character.isWhitespace(tag.charAt(space))) {
            space++;
        }
        String name = tag.substring(0, space);
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Empty tag at " + lt + " in " + xml);
        }
        Parameters element = parent.newObject();
        Matcher attribute = ATTRIBUTE.matcher(tag.substring(space));
        while (attribute.find()) {
            String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
            element.put(attribute.group(1), unescape(value));
        }
        int end = empty ? gt : readChildren(xml, gt, element, name);
        Object content = element.remove("\0");
        Object value = element;
        // With no attributes or children, the element collapses to its text: <a>hi</a> gives "hi"
        // and <a/> gives "". By contrast, <a x="1">hi</a> gives {"x":"1","content":"hi"}.
        if (element.isEmpty()) {
            value = content == null ? "" : content;
        } else if (content != null && !"".equals(content)) {
            element.put("content", content);
        }
        // The first <v> is stored as its value. A second turns the entry into a list of both, and
        // later ones are appended in document order.
        Object old = parent.get(name);
        if (old == null) {
            parent.put(name, value);
        } else if (old instanceof PermissionList) {
            ((PermissionList) old).add(value);
        } else {
            PermissionList list = parent.newList();
            list.add(old);
            list.add(value);
            parent.put(name, list);
        }
        return end;
    }

    private static int indexAfter(String xml, String token, int from) {
        // The search starts after from, so the '<' at from is not itself taken. For "<a>" from 0,
        // the '>' is at 2 and 3 is returned.
        int index = xml.indexOf(token, from + 1);
        if (index < 0) {
            throw new IllegalArgumentException("Missing '" + token + "' after " + from + " in " + xml);
        }
        return index + token.length();
    }

    private static String unescape(String text) {
        // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" rather than "<". Numeric
        // references such as &#38; are left as they are.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
