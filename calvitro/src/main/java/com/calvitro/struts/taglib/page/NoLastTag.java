/*
 * Shows its body only where LastTag draws no link, on page count - 1; with 5 pages, only pageNo 4
 * includes it. PageUtils.checkPageNo sees the page number and count first.
 */
package com.calvitro.struts.taglib.page;

import com.calvitro.struts.form.QueryForm;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.Constants;

public class NoLastTag extends TagSupport {

	public int doStartTag() throws JspException {

		QueryForm qf = (QueryForm)pageContext
		.getAttribute(
			Constants.BEAN_KEY,
			PageContext.REQUEST_SCOPE);

				int count = qf.getPageCount();
				int pageNo = Integer.parseInt(qf.getPageNo());
				PageUtils.checkPageNo(pageNo, count);

				if (pageNo == count - 1)
					return EVAL_BODY_INCLUDE;
				else
					return SKIP_BODY;


	}

}
