/*
 * Custom JSP tag that prints the total page count of the request-scoped QueryForm, found under the
 * Struts form bean key, as text and skips any body.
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

public class PageCountTag extends TagSupport
{

    public int doStartTag()
            throws JspException {
        try {
            QueryForm form = (QueryForm) pageContext.getAttribute(
                    Constants.BEAN_KEY,
                    PageContext.REQUEST_SCOPE);
            JspWriter out = pageContext.getOut();
            // print(int) writes the decimal text of the count, for example "12".
            out.print(form.getPageCount());
        } catch (IOException ioe) {
            throw new JspTagException(
                    "Error:IOException while writing to the user");
        }
        return SKIP_BODY;
    }
}
