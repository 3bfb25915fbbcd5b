/*
 * Tests the paging and ordering JSP tags against a BaseQueryForm placed in a mock page context.
 * The render helper runs each tag through setPageContext, doStartTag and doEndTag, and returns
 * only the text written during that call. Each test sets the form's page number, page size, row
 * count, order and direction, then compares the tag output with the expected HTML or empty text.
 * JUnit makes a new instance for each test method, so every test gets a fresh form and page
 * context.
 */
package com.calvitro.struts.taglib.page;

import static org.junit.Assert.*;

import com.calvitro.struts.form.BaseQueryForm;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class PageTagsTest {

	private final MockPageContext pageContext = new MockPageContext();
	private final BaseQueryForm form = new BaseQueryForm();

	/** Runs a tag as a JSP page does and returns what it wrote, body marked as [body]. */
	private String render(TagSupport tag) throws Exception {
		// The form is stored in request scope under the key the Struts html tags use for the
		// current form bean, so the paging tags can find it.
		pageContext.setAttribute("org.apache.struts.taglib.html.BEAN", form, PageContext.REQUEST_SCOPE);
		MockHttpServletResponse response = (MockHttpServletResponse) pageContext.getResponse();
		// One response collects the output of every call in a test, so its length is noted here
		// and only the text added after it is returned.
		int before = response.getContentAsString().length();
		tag.setPageContext(pageContext);
		// EVAL_BODY_INCLUDE means the tag asked for its body; the printed [body] marker shows this
		// in the result.
		if (tag.doStartTag() == Tag.EVAL_BODY_INCLUDE)
			pageContext.getOut().print("[body]");
		tag.doEndTag();
		// The page writer is flushed so that whatever the tag printed has reached the response
		// before its content is read.
		pageContext.getOut().flush();
		return response.getContentAsString().substring(before);
	}

	@Test
	public void pageCountAndFirstRowFollowTheRowCount() throws Exception {
		// The page index is 2 and the page size is 10. With 25 rows the form reports 3 pages, and
		// the first row of the page is 2 * 10 = 20. CurrentPageTag prints 3 for index 2, so it
		// counts from one.
		form.init(2, 10);
		form.setCount("25");
		assertEquals(3, form.getPageCount());
		assertEquals(20, form.getPageNextSeq());
		assertEquals("3", render(new PageCountTag()));
		assertEquals("3", render(new CurrentPageTag()));

		// With no count, the form still reports one page, and its first row is 0.
		form.setCount(null);
		form.init();
		assertEquals(1, form.getPageCount());
		assertEquals(0, form.getPageNextSeq());
		assertEquals("1", render(new PageCountTag()));
		form.setCount("20");
		assertEquals(2, form.getPageCount());
	}

	/**
	 * Sets a class on First and Previous and a style on Next and Last, so the tests can check that
	 * each attribute is written as class="c" or style="s".
	 */
	private static TagSupport styled(TagSupport tag) {
		if (tag instanceof FirstTag) ((FirstTag) tag).setStyleClass("c");
		if (tag instanceof PreviousTag) ((PreviousTag) tag).setStyleClass("c");
		if (tag instanceof NextTag) ((NextTag) tag).setStyle("s");
		if (tag instanceof LastTag) ((LastTag) tag).setStyle("s");
		return tag;
	}

	@Test
	public void navigationLinksOnAMiddlePage() throws Exception {
		// Index 1 of 3 pages: First and Previous both go to gotoPage(0), and Next and Last both go
		// to gotoPage(2), because index 2 is both the next page and the last page. None of the No
		// tags print anything on a middle page.
		form.init(1, 10);
		form.setCount("25");
		assertEquals("25", render(new CountTag()));
		assertEquals("<a href=\"javascript:void(0)\" onclick=\"gotoPage(0)\" class=\"c\" >[body]</a>", render(styled(new FirstTag())));
		assertEquals("<a href=\"javascript:void(0)\" onclick=\"gotoPage(0)\" class=\"c\" >[body]</a>", render(styled(new PreviousTag())));
		assertEquals("<a href=\"javascript:void(0)\" onclick=\"gotoPage(2)\" style=\"s\" >[body]</a>", render(styled(new NextTag())));
		assertEquals("<a href=\"javascript:void(0)\" onclick=\"gotoPage(2)\" style=\"s\" >[body]</a>", render(styled(new LastTag())));
		assertEquals("", render(new NoFirstTag()) + render(new NoPreviousTag()) + render(new NoNextTag()) + render(new NoLastTag()));
	}

	@Test
	public void theEdgePagesShowTheNoTagsInstead() throws Exception {
		// On index 0 the First and Previous links print nothing and their No tags include their
		// bodies. On the last index, 2, the same holds for Next and Last.
		form.init(0, 10);
		form.setCount("25");
		assertEquals("", render(new FirstTag()) + render(new PreviousTag()));
		assertEquals("[body][body]", render(new NoFirstTag()) + render(new NoPreviousTag()));
		assertEquals("", render(new NoNextTag()) + render(new NoLastTag()));
		form.init(2, 10);
		assertEquals("", render(new NextTag()) + render(new LastTag()));
		assertEquals("[body][body]", render(new NoNextTag()) + render(new NoLastTag()));

		// Index 3 equals the page count of 3, so it is out of range and NextTag throws.
		form.init(3, 10);
		try {
			render(new NextTag());
			fail();
		} catch (RuntimeException expected) {
			assertEquals("pageNo must < pageCount", expected.getMessage());
		}
	}

	@Test
	public void orderLinksAndDirectionMarks() throws Exception {
		// The form is ordered by name, descending. The tag's column NAME still matches it, even
		// though the case differs.
		form.setOrder("name");
		form.setDescend(true);
		OrderTag name = new OrderTag();
		name.setOrder("NAME");
		name.setStyleClass("o");
		// The parent OrderTag is run by hand rather than through render, so its start and end tags
		// can enclose the output of the two direction tags.
		pageContext.setAttribute("org.apache.struts.taglib.html.BEAN", form, PageContext.REQUEST_SCOPE);
		name.setPageContext(pageContext);
		name.doStartTag();
		OrderDescTag desc = new OrderDescTag();
		desc.setParent(name);
		OrderAscTag asc = new OrderAscTag();
		asc.setParent(name);
		assertEquals("[body]", render(desc));
		assertEquals("", render(asc));
		name.doEndTag();
		pageContext.getOut().flush();
		// doStartTag opened the anchor and doEndTag closed it, around the [body] that the desc
		// child printed. Because the column is already in use, the link passes 'false' to reverse
		// the direction.
		assertTrue(((MockHttpServletResponse) pageContext.getResponse()).getContentAsString().startsWith(
				"<a href=\"javascript:void(0)\" onclick=\"changeOrder('NAME','false')\" class=\"o\" >[body]</a>"));

		// When the same form turns ascending, the two direction tags swap which one includes its
		// body.
		form.setDescend(false);
		assertEquals("", render(desc));
		assertEquals("[body]", render(asc));
		OrderTag age = new OrderTag();
		age.setOrder("age");
		// age is not the current order column, so its link passes true without quotes. No class
		// attribute appears because none was set.
		assertEquals("<a href=\"javascript:void(0)\" onclick=\"changeOrder('age',true)\" >[body]</a>", render(age));
	}
}
