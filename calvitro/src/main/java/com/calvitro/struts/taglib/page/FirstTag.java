/*
 * Wraps its body in a link to the first page, or hides the body when the current page is already
 * the first. doStartTag writes an opening anchor whose onclick calls gotoPage(0), with optional
 * style and class attributes, and doEndTag closes it. Both re-read the QueryForm from request
 * scope and apply the same pageNo == 0 test, so the anchor stays balanced.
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

public class FirstTag extends TagSupport {

	private String style=null;
	private String styleClass=null;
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

	public int doEndTag() throws JspException {

		try {
			QueryForm qf = (QueryForm)pageContext
			.getAttribute(
				Constants.BEAN_KEY,
				PageContext.REQUEST_SCOPE);
			JspWriter out = pageContext.getOut();
			renderEndElement(out,qf);
		} catch (IOException ioe) {
			throw new JspTagException("Error:IOException while writing to the user");
		}

		return EVAL_PAGE;

	}

	/**
	 * Writes the closing anchor only when doStartTag wrote an opening one. On page 0 nothing was
	 * opened, so nothing is closed.
	 */
	private void renderEndElement(
		JspWriter out,
		QueryForm qf)
		throws IOException {
		
		
		int pageNo =Integer.parseInt(qf.getPageNo());
		if (pageNo == 0) return;
		out.print("</a>");
		
	}

	private void renderStartElement(
		JspWriter out,
		QueryForm qf)
		throws IOException {


		
		
		int pageNo= Integer.parseInt(qf.getPageNo());
		if (pageNo==0 ) return;
		// Page indexes start at 0, so the first page is always gotoPage(0). The JavaScript
		// gotoPage function has to exist on the page.
		out.print("<a href=\"javascript:void(0)\" onclick=\"gotoPage(");
		out.print(0);
		out.print(")\" ");
		if (this.style!=null){
		   out.print("style=\"");
		   out.print(this.style);
		   out.print("\" ");
		}
		
		if (this.styleClass!=null){
			   out.print("class=\"");
			   out.print(this.styleClass);
			   out.print("\" ");
			}
		out.print(">");
	}

	public int doStartTag() throws JspException {

		try {
			QueryForm qf = (QueryForm)pageContext
					.getAttribute(
						Constants.BEAN_KEY,
						PageContext.REQUEST_SCOPE);
	
				int count = qf.getPageCount();
				int pageNo = Integer.parseInt(qf.getPageNo());
				PageUtils.checkPageNo(pageNo, count);

				if (pageNo == 0) return SKIP_BODY;
				JspWriter out = pageContext.getOut();
              renderStartElement(out,qf);

			} catch (IOException ioe) {
				throw new JspTagException("Error:IOException while writing to the user");
			}
			return EVAL_BODY_INCLUDE;



	}

	/**
	 * Resets style and styleClass when the container releases the handler.
	 */
	public void release() {
		style=null;
		styleClass=null;

	}

}
