/*
 * Shows its body only where FirstTag draws no link, on page 0. doStartTag reads the QueryForm from
 * request scope, runs PageUtils.checkPageNo on the page number and count, then tests pageNo == 0.
 */
package com.calvitro.struts.taglib.page;

import com.calvitro.struts.form.QueryForm;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.Constants;

public class NoFirstTag extends TagSupport {

	public int doStartTag() throws JspException {

		QueryForm qf = (QueryForm)pageContext
		.getAttribute(
			Constants.BEAN_KEY,
			PageContext.REQUEST_SCOPE);

				int count = qf.getPageCount();
				int pageNo = Integer.parseInt(qf.getPageNo());
				
				PageUtils.checkPageNo(pageNo, count);

				if (pageNo == 0)
					return EVAL_BODY_INCLUDE;
				else
					return SKIP_BODY;


	}

}
