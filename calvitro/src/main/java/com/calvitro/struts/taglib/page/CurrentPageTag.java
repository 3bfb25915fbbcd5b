/*
 * Prints the current page number for display, read from the QueryForm stored in request scope
 * under the Struts bean key, and skips any body.
 */
package com.calvitro.struts.taglib.page;

import com.calvitro.struts.form.QueryForm;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.Constants;

public class CurrentPageTag extends TagSupport {

	public int doStartTag() throws JspException {

		try {
			QueryForm qf = (QueryForm)pageContext
			.getAttribute(
				Constants.BEAN_KEY,
				PageContext.REQUEST_SCOPE);
			JspWriter out = pageContext.getOut();
			int pageNo=Integer.parseInt(qf.getPageNo());
			// Stored page numbers start at 0, so page 0 prints as 1 and page 4 as 5.
			out.print(pageNo+1);
		} catch (IOException ioe) {
			throw new JspTagException("Error:IOException while writing to the user");
		}
		return SKIP_BODY;

	}

}
