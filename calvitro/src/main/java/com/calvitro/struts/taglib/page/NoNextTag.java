/*
 * Shows its body only on the last page, count - 1, which is the case where NextTag omits its link.
 * The QueryForm comes from request scope, and PageUtils.checkPageNo runs first.
 */
package com.calvitro.struts.taglib.page;

import com.calvitro.struts.form.QueryForm;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.Constants;

public class NoNextTag extends TagSupport {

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
