/*
 * Runs ExportUtil with an Exportable that turns String arrays into cells. It checks the CSV, Excel
 * and XML text, the rejection of an unknown type, and the download headers and content when
 * writing to a response.
 */
package com.calvitro.utils;

import static org.junit.Assert.*;

import com.calvitro.struts.action.ActionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.NodeList;

public class ExportUtilTest {

	/** Rows are String arrays; an empty array adds no cells, and so no line. */
	private static final Exportable ROWS = new Exportable() {
		public void exportHead(List row, HttpServletRequest request) {
			row.add("name");
			row.add("note");
		}
		public void exportRow(List row, Object obj, HttpServletRequest request) {
			row.addAll(Arrays.asList((Object[]) obj));
		}
	};

	/**
	 * The third row holds a quote, a less-than sign and a null cell.
	 */
	private static final List DATA = Arrays.asList(new Object[] { new String[] { "Ann", "a,b" },
			new String[0], new String[] { "B\"o<b", null } });

	/**
	 * Asserts the file extension ExportUtil returns. It decodes the bytes as UTF-8 for XML and as
	 * GBK for every other type.
	 */
	private static String export(String type, List data, String expectedExtension) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(expectedExtension, ExportUtil.export(type, data, new MockHttpServletRequest(), out, ROWS));
		return out.toString(type.equalsIgnoreCase("xml") ? "UTF-8" : "GBK");
	}

	@Test
	public void exportsInEachFormat() throws Exception {
		// Expected lines end with the platform line separator. Only the XML declaration is
		// followed by a fixed \n.
		String n = System.getProperty("line.separator");
		// CSV quotes a cell that contains a comma and doubles an embedded quote, so B"o<b becomes
		// "B""o<b", and a null becomes an empty cell. Excel output is tab-separated and unquoted,
		// and the type name is matched without regard to case. XML escapes < but leaves the quote
		// as is.
		assertEquals("name,note" + n + "Ann,\"a,b\"" + n + "\"B\"\"o<b\"," + n, export("csv", DATA, "csv"));
		assertEquals("name\tnote" + n + "Ann\ta,b" + n + "B\"o<b\t" + n, export("Excel", DATA, "xls"));
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<table>" + n
				+ "<row><column>name</column><column>note</column></row>" + n
				+ "<row><column>Ann</column><column>a,b</column></row>" + n
				+ "<row><column>B\"o&lt;b</column><column></column></row>" + n + "</table>" + n, export("XML", DATA, "xml"));
		// An unsupported type gives an ActionException whose key is page.export.notSupported and
		// whose first value is the type.
		try {
			export("pdf", DATA, null);
			fail();
		} catch (ActionException e) {
			assertEquals("page.export.notSupported", e.getKey());
			assertEquals("pdf", e.getValues()[0]);
		}
	}

	@Test
	public void csvExportQuotesALineBreak() throws Exception {
		List rows = Arrays.asList(new Object[] { new String[] { "Ann", "first\nsecond" } });
		String n = System.getProperty("line.separator");
		// A cell containing a line break is quoted, and the break stays \n rather than becoming
		// the line separator.
		assertEquals("name,note" + n + "Ann,\"first\nsecond\"" + n, export("CSV", rows, "csv"));
	}

	@Test
	public void xmlExportParsesBackToTheValues() throws Exception {
		List rows = Arrays.asList(new Object[] { new String[] { "Smith & Sons", "bolt & nut <M8>" } });
		NodeList columns = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(export("XML", rows, "xml").getBytes("UTF-8"))).getElementsByTagName("column");
		// Items 2 and 3 are the data cells, since items 0 and 1 are the head row. Ampersands and
		// angle brackets come back unchanged after parsing.
		assertEquals("Smith & Sons", columns.item(2).getTextContent());
		assertEquals("bolt & nut <M8>", columns.item(3).getTextContent());
	}

	@Test
	public void exportsAsADownload() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The space in the file name is encoded as +, and the extension is added. The CSV text is
		// written to the response body.
		ExportUtil.export("CSV", DATA, "people list", new MockHttpServletRequest(), response, ROWS);
		assertEquals("application/octet-stream", response.getContentType());
		assertEquals("attachment;  filename=people+list.csv", response.getHeader("Content-disposition"));
		assertTrue(response.getContentAsString().startsWith("name,note"));
	}
}
