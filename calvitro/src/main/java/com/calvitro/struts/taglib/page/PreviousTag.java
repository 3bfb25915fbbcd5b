/*
 * Renders a link to the previous page. doStartTag reads the QueryForm and validates its page
 * number. On any page after the first, it writes an anchor calling gotoPage with pageNo - 1 and
 * includes the body as the link text. On the first page the body is skipped entirely. doEndTag
 * closes the anchor under the same pageNo != 0 test, so the opening and closing tags stay paired.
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

public class PreviousTag extends TagSupport
{

    public PreviousTag()
    {
        style = null;
        styleClass = null;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public int doEndTag()
            throws JspException {
        try {
            QueryForm form = (QueryForm) pageContext.getAttribute(
                    Constants.BEAN_KEY,
                    PageContext.REQUEST_SCOPE);
            // The form is looked up again here instead of being kept in a field from doStartTag.
            renderEndElement(pageContext.getOut(), form);
        } catch (IOException ioe) {
            throw new JspTagException(
                    "Error:IOException while writing to the user");
        }
        return EVAL_PAGE;
    }

    private void renderEndElement(JspWriter out, QueryForm form)
            throws IOException {
        // getPageNo returns a String, so parseInt throws NumberFormatException for text that is
        // not numeric.
        int pageNo = Integer.parseInt(form.getPageNo());
        if (pageNo != 0)
            out.print("</a>");
    }

    private void renderStartElement(JspWriter out, QueryForm form)
            throws IOException {
        int pageNo = Integer.parseInt(form.getPageNo());
        if (pageNo != 0) {
            out.print("<a href=\"javascript:void(0)\" onclick=\"gotoPage(");
            // Page numbers are zero-based, so on page 2 the link calls gotoPage(1).
            out.print(pageNo - 1);
            out.print(")\" ");
            if (style != null) {
                out.print("style=\"");
                out.print(style);
                out.print("\" ");
            }
            if (styleClass != null) {
                out.print("class=\"");
                out.print(styleClass);
                out.print("\" ");
            }
            out.print(">");
        }
    }

    public int doStartTag()
            throws JspException {
        try {
            QueryForm form = (QueryForm) pageContext.getAttribute(
                    Constants.BEAN_KEY,
                    PageContext.REQUEST_SCOPE);
            int pageCount = form.getPageCount();
            int pageNo = Integer.parseInt(form.getPageNo());
            // An out-of-range pageNo throws RuntimeException before anything is written.
            PageUtils.checkPageNo(pageNo, pageCount);
            if (pageNo == 0) {
                return SKIP_BODY;
            } else {
                renderStartElement(pageContext.getOut(), form);
                return EVAL_BODY_INCLUDE;
            }
        } catch (IOException ioe) {
            throw new JspTagException(
                    "Error:IOException while writing to the user");
        }
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public void release() {
        style = null;
        styleClass = null;
    }

    private String style;
    private String styleClass;
}
