/*
 * Tests the text XmlBuilder.printDOMTree produces for a parsed document: the default header, \r
 * separators, one space of indent per level, escaped text and attributes, CDATA kept raw, and an
 * empty element written as an open and close pair.
 */
package com.calvitro.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlBuilderTest {

	@Test
	public void printsTheTreeIndentedAndEscaped() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				"<a x=\"1&amp;&quot;\"><b>t&lt;u</b><c/><![CDATA[<raw>]]></a>".getBytes("UTF-8")));
		XmlBuilder builder = new XmlBuilder();
		assertEquals("<?xml version=\"1.0\" ?>\r\r<a x=\"1&amp;&quot;\">\r <b>t&lt;u\r </b>\r <c>\r </c><![CDATA[<raw>]]>\r</a>",
				builder.printDOMTree(doc));
		builder.setlineSeparator("\n");
		builder.setXmlHeader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Begin level 1 adds one space of indent to every line. The node and the whole document
		// are printed again with the new separator and header.
		builder.setBeginLevel(1);
		assertEquals("\n <c>\n </c>", builder.printDOMTree(doc.getElementsByTagName("c").item(0)));
		assertTrue(builder.printDOMTree(doc).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n <a "));
	}
}
