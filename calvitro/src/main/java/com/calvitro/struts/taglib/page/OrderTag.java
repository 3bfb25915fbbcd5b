/*
 * Renders a sortable column header as a link. The start tag reads the QueryForm that the Struts
 * html:form tag exposes under its bean key in request scope, then writes an anchor whose onclick
 * calls changeOrder with this tag's order name and a direction flag. The body becomes the link
 * text, and the end tag closes the anchor. The style and styleClass attributes become HTML
 * attributes when they are set.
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

public class OrderTag extends TagSupport
{

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Clears every attribute and the cached form so a pooled tag instance carries nothing into its
     * next use.
     */
    public void release() {
        order = null;
        style = null;
        styleClass = null;
        form = null;
    }

    private String order;
    private String style;
    private String styleClass;
    /**
     * Set in doStartTag and read by isCurrentOrder, so isCurrentOrder only works after doStartTag
     * has run for this use.
     */
    QueryForm form;

    public OrderTag()
    {
        order = null;
        style = null;
        styleClass = null;
        form = null;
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

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public int doStartTag()
            throws JspException {
        try {
            form = (QueryForm) pageContext.getAttribute(
                    Constants.BEAN_KEY,
                    PageContext.REQUEST_SCOPE);
            renderStartElement();
        } catch (IOException ioe) {
            throw new JspTagException(
                    "Error:IOException while writing to the user");
        }
        return EVAL_BODY_INCLUDE;
    }

    private void renderStartElement()
            throws IOException {
        JspWriter out = pageContext.getOut();
        out.print("<a href=\"javascript:void(0)\" onclick=\"changeOrder('");
        out.print(getOrder());
        // The second changeOrder argument is the unquoted true when this column is not the current
        // sort, the quoted 'false' when the form already sorts this column descending, and 'yes'
        // when it sorts it ascending. For example, order "name" with form order "NAME" and descend
        // false writes changeOrder('name','yes').
        if (!isCurrentOrder()) {
            out.print("',true)\" ");
        } else if (form.isDescend()) {
            out.print("','false')\" ");
        } else {
            out.print("','yes')\" ");
        }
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

    public int doEndTag()
            throws JspException {
        try {
            renderEndElement();
        } catch (IOException ioe) {
            throw new JspTagException(
                    "Error:IOException while writing to the user");
        }
        return EVAL_PAGE;
    }

    private void renderEndElement()
            throws IOException {
        JspWriter out = pageContext.getOut();
        out.print("</a>");
    }

    /**
     * The match ignores case, and it calls equalsIgnoreCase on getOrder, so the order attribute
     * must be set.
     */
    public boolean isCurrentOrder() {
        return getOrder().equalsIgnoreCase(form.getOrder());
    }
}
