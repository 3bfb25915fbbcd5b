/*
 * Shows its body only when the enclosing OrderTag is the current sort and the QueryForm in request
 * scope sorts descending; it is the counterpart of OrderAscTag.
 */
package com.calvitro.struts.taglib.page;

import com.calvitro.struts.form.QueryForm;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.Constants;

public class OrderDescTag extends TagSupport {

	public int doStartTag() throws JspException{
		QueryForm qf = (QueryForm)pageContext
						.getAttribute(
							Constants.BEAN_KEY,
							PageContext.REQUEST_SCOPE);
	 // Requires direct nesting inside an OrderTag, since the parent is cast to it.
	 OrderTag ot=(OrderTag) getParent();
	 if (ot.isCurrentOrder() && qf.isDescend()) {
		
		 return EVAL_BODY_INCLUDE;
	 }
	 else {
	   
	   return  SKIP_BODY;	
		 }
	}
}
