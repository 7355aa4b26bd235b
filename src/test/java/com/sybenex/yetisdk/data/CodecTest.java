/*
 * Tests Codec.parse, which turns an XML body into a Parameters tree, and cligate's
 * XML.toJSONObject, which builds the same shape from its own JSON types; bodies that are not well
 * formed must throw.
 */
package com.sybenex.yetisdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sybenex.android.mop.cligate.parser.JSONArray;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;

import org.junit.Test;

public class CodecTest {

    @Test
    public void decodesAttributesTextAndRepeatedElementsIntoOneTree() {
        Parameters body = Codec.parse("<Count type=\"number\">3</Count><Pushs type=\"array\">"
                + "<Value><Title>a &amp; b</Title></Value><Value><Title><![CDATA[<b>]]></Title></Value></Pushs>"
                + "<Empty/><Json>{\"data\":{\"resolution\":2}}</Json>");

        // Attributes become keys beside content, which holds the element's text, so the number 3
        // is read from content.
        assertEquals(3, body.getParameters("Count").getInt("content"));
        // Repeated Value elements fold into one list; the entity and the CDATA section both come
        // out as plain text.
        PermissionList pushs = body.getParameters("Pushs").getList("Value");
        assertEquals("a & b", pushs.getItem(0).getString("Title"));
        assertEquals("<b>", pushs.getItem(1).getString("Title"));
        // An empty element maps to an empty string, and JSON text stays an unparsed string.
        assertEquals("", body.getString("Empty"));
        assertEquals("{\"data\":{\"resolution\":2}}", body.getString("Json"));
        assertEquals("{\"Count\":{\"type\":\"number\",\"content\":\"3\"},\"Pushs\":{\"type\":\"array\",\"Value\":"
                + "[{\"Title\":\"a & b\"},{\"Title\":\"<b>\"}]},\"Empty\":\"\",\"Json\":\"{\\\"data\\\":{\\\"resolution\\\":2}}\"}",
                body.toString());

        // cligate's names get the same tree made of its own types.
        JSONObject games = XML.toJSONObject("<Games><Value><Id>1</Id></Value><Value><Id>2</Id></Value></Games>");
        assertTrue(games.optJSONObject("Games").opt("Value") instanceof JSONArray);
        assertTrue(((JSONArray) games.optJSONObject("Games").opt("Value")).get(1) instanceof JSONObject);
    }

    @Test
    public void refusesABodyThatIsNotWellFormed() {
        // Mismatched, unclosed, stray closing and broken tags each must throw
        // IllegalArgumentException; the input doubles as the assertion message.
        for (String xml : new String[]{"<A><B></A>", "<A>text", "</A>", "<A", "<>"}) {
            assertThrows(xml, IllegalArgumentException.class, () -> Codec.parse(xml));
        }
    }
}
