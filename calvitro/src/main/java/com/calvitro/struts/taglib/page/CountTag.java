/*
 * Prints the query form's record count. doStartTag takes the QueryForm stored in request scope
 * under the Struts bean key, writes getCount() and skips any body. A write failure is rethrown as
 * JspTagException.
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

public class CountTag extends TagSupport {

	public int doStartTag() throws JspException {

		try {
			QueryForm qf = (QueryForm)pageContext
			.getAttribute(
				Constants.BEAN_KEY,
				PageContext.REQUEST_SCOPE);
			JspWriter out = pageContext.getOut();

			out.print(qf.getCount());
		} catch (IOException ioe) {
			throw new JspTagException("Error:IOException while writing to the user");
		}
		return SKIP_BODY;

	}

}
