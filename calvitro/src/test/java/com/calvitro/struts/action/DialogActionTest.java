/*
 * Opens DialogAction with a raw query string of the form title=key&path and checks the HTML frame
 * page it writes itself; execute returns null because no forward is used. The title key is looked
 * up in a stub MessageResources, and the rest of the query string after the first & becomes the
 * frame's src.
 */
package com.calvitro.struts.action;

import static org.junit.Assert.*;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DialogActionTest {

	private MockHttpServletResponse open(String queryString) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/dialog.do");
		request.setQueryString(queryString);
		// The title parameter is cut out by hand, between title= and the first &, because the mock
		// takes parameters separately from setQueryString.
		request.addParameter("title", queryString.substring(6, queryString.indexOf('&')));
		// The stub knows only the waiting message and item.title, whose text holds < and > so the
		// test can see that the title is HTML-escaped.
		request.setAttribute(Globals.MESSAGES_KEY, new MessageResources(MessageResourcesFactory.createFactory(), "") {
			public String getMessage(Locale locale, String key) {
				if (key.equals("dialog.waiting.message")) return "Wait...";
				return key.equals("item.title") ? "Item <1>" : null;
			}
		});
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(new DialogAction().execute(null, null, request, response));
		return response;
	}

	@Test
	public void framesARelativePathUnderItsTitle() throws Exception {
		MockHttpServletResponse response = open("title=item.title&viewItem.do?id=1&x=\"y\"");
		String page = response.getContentAsString();
		assertEquals("no-cache", response.getHeader("Cache-Control"));
		assertTrue(page.indexOf("<title>Item &lt;1&gt;</title>") > 0);
		assertTrue(page.indexOf("<strong>Wait...</strong>") > 0);
		// The path is escaped into the attribute: & becomes &amp; and each quote becomes &quot;.
		assertTrue(page.indexOf("src=\"viewItem.do?id=1&amp;x=&quot;y&quot;\"") > 0);
		// an unknown key is its own title
		assertTrue(open("title=other&/app/page.do?t=1:2").getContentAsString().indexOf("<title>other</title>") > 0);
	}

	@Test
	public void refusesAPathWithASchemeOrAHost() throws Exception {
		// Each path carries a scheme or a host, including through backslashes, a leading space or
		// an embedded tab; every one gets 400 instead of a page.
		String[] paths = { "http://evil.example/", "//evil.example/x", "\\\\evil.example\\x", " javascript:alert(1)",
				"java\tscript:alert(1)" };
		for (int i = 0; i < paths.length; i++)
			assertEquals(paths[i], HttpServletResponse.SC_BAD_REQUEST, open("title=item.title&" + paths[i]).getStatus());
	}
}
