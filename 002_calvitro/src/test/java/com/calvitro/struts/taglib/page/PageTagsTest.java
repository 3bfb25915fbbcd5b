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
		pageContext.setAttribute("org.apache.struts.taglib.html.BEAN", form, PageContext.REQUEST_SCOPE);
		MockHttpServletResponse response = (MockHttpServletResponse) pageContext.getResponse();
		int before = response.getContentAsString().length();
		tag.setPageContext(pageContext);
		if (tag.doStartTag() == Tag.EVAL_BODY_INCLUDE)
			pageContext.getOut().print("[body]");
		tag.doEndTag();
		pageContext.getOut().flush();
		return response.getContentAsString().substring(before);
	}

	@Test
	public void pageCountAndFirstRowFollowTheRowCount() throws Exception {
		form.init(2, 10);
		form.setCount("25");
		assertEquals(3, form.getPageCount());
		assertEquals(20, form.getPageNextSeq());
		assertEquals("3", render(new PageCountTag()));
		assertEquals("3", render(new CurrentPageTag()));

		form.setCount(null);
		form.init();
		assertEquals(1, form.getPageCount());
		assertEquals(0, form.getPageNextSeq());
		assertEquals("1", render(new PageCountTag()));
		form.setCount("20");
		assertEquals(2, form.getPageCount());
	}
}
