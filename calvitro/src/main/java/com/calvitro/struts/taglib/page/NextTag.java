/*
 * Wraps its body in a link to the following page, or hides the body on the last page. doStartTag
 * writes an anchor whose onclick calls gotoPage(pageNo + 1), with optional style and class
 * attributes, and doEndTag closes it. Both read the QueryForm from request scope and test pageNo
 * == count - 1, which keeps the anchor balanced.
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

public class NextTag extends TagSupport {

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

	private void renderEndElement(
		JspWriter out,
		QueryForm qf)
		throws IOException {


		int count = qf.getPageCount();
	
		int pageNo =Integer.parseInt(qf.getPageNo());
		// This must match the doStartTag test: on the last page no anchor was opened, so none is
		// closed.
		if (pageNo == count- 1) return;
		out.print("</a>");
		
	}

	private void renderStartElement(
		JspWriter out,
		QueryForm qf)
		throws IOException {


		int count = qf.getPageCount();
		
		int pageNo= Integer.parseInt(qf.getPageNo());
		if (pageNo==count-1 ) return;
		out.print("<a href=\"javascript:void(0)\" onclick=\"gotoPage(");
		// Pages are zero-based. On pageNo 2 of 5 the link calls gotoPage(3); on pageNo 4 no link
		// is drawn, so the target never passes count - 1.
		out.print(pageNo+1);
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

				if (pageNo == count - 1) return SKIP_BODY;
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
