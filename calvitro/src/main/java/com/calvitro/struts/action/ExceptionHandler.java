/*
 * Struts exception handler that flags every handled request for rollback, turns ActionExceptions
 * into stored ActionErrors, and logs any other exception at fatal level while storing it under
 * "X_exception". A BackToInputActionException returns to the mapping's input page with the back
 * flag set; every other case goes to the "dialogFailure" or "failure" forward. Subclasses supply
 * the set of dialog action paths that is consulted when the mapping is not a CustomActionMapping.
 */
package com.calvitro.struts.action;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ExceptionConfig;

public abstract class ExceptionHandler extends org.apache.struts.action.ExceptionHandler {
    protected Logger log;

    public abstract Set getDialogActionPathSet();
    
    public ExceptionHandler() {
        log = Logger.getLogger(ExceptionHandler.class);
    }
    
    public ActionForward execute(Exception ex,
                                 ExceptionConfig ae,
                                 ActionMapping mapping,
                                 ActionForm formInstance,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws ServletException {
        ActionForward forward = null;
        // Set before any branch, so even back-to-input validation errors flag the rollback.
        request.setAttribute("X_TRANSACTION_SHOULD_ROLLBACK", Boolean.TRUE);
        if(ex instanceof ActionException) {
            ActionException e = (ActionException)ex;
            String property = null;
            if(ex instanceof BackToInputActionException) {
                property = ((BackToInputActionException)ex).getProperty();
                forward = mapping.getInputForward();
                request.setAttribute(BackToInputActionException.BACK_ATTRIBUTE_KEY, Boolean.TRUE);
            }
            // Plain ActionExceptions reach here with a null property and no forward, so they fall
            // through to the failure forward below.
            storeException(request, property, new ActionError(e.getKey(), e.getValues()), null, ae.getScope());
        }
        else {
            request.setAttribute("X_exception", ex);
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            // The stack trace goes into the log message, and the exception is also passed along to
            // the logger.
            log.fatal(sw.getBuffer().toString(), ex);
        }
        if(forward == null) {
            boolean isDialog = false;
            // A CustomActionMapping's own flag decides; the path set is checked only for other
            // mappings, and a null set means no dialog.
            if(mapping instanceof CustomActionMapping){
            	isDialog = ((CustomActionMapping)mapping).isDialog();
            }
            else {
	            Set actionPathSet = getDialogActionPathSet();
	            isDialog = (actionPathSet != null && actionPathSet.contains(mapping.getPath()));
            }
            forward = mapping.findForward(isDialog? "dialogFailure" : "failure");
        }
        return forward;
    }
}
