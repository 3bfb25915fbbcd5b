/*
 * Base Struts action that turns off caching and then calls, by reflection, a public method of the
 * subclass named by the mapping's parameter, with the same four arguments as execute. Helpers
 * replace the request's errors or messages with a single global entry, build a form for another
 * action path and store it in that mapping's scope, and tell whether the request is a return to
 * the input page after a BackToInputActionException.
 */
package com.calvitro.struts.action;

import com.calvitro.struts.form.BeanActionForm;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

public abstract class BaseAction extends Action {
    /**
     * Logged under BaseAction's name whatever the subclass.
     */
    Logger log;
    public BaseAction() {
        log = Logger.getLogger(BaseAction.class.getName());
    }
    
    protected ActionMessages getErrors(HttpServletRequest request) {
        // Any stored errors come back as they are; a new empty one is returned, not stored, when
        // absent.
        ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
        if(errors == null) {
            errors = new ActionErrors();
        }
        return errors;
    }
    
    /**
     * Like getErrors, the empty fallback is an ActionErrors and is not stored.
     */
    protected ActionMessages getMessages(HttpServletRequest request) {
        ActionMessages messages = (ActionMessages)request.getAttribute(Globals.MESSAGE_KEY);
        if(messages == null) {
            messages = new ActionErrors();
        }
        return messages;
    }
    
    /**
     * Struts' saveErrors removes the request attribute when given null, and clearMessages does the
     * same for messages.
     */
    protected void clearErrors(HttpServletRequest request) {
        saveErrors(request, null);
    }
    
    protected void clearMessages(HttpServletRequest request) {
        saveMessages(request, null);
    }
    
    protected void postGlobalError(String errorKey, HttpServletRequest request) {
        postGlobalError(errorKey, null, request);
    }
    
    /**
     * Replaces whatever errors the request already holds rather than adding to them.
     */
    protected void postGlobalError(String errorKey, Object arg, HttpServletRequest request) {
        ActionError error = (arg == null) ? new ActionError(errorKey) : new ActionError(errorKey, arg);
        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR, error);
        saveErrors(request, errors);
    }
    
    protected void postGlobalMessage(String messageKey, HttpServletRequest request) {
        postGlobalMessage(messageKey, null, request);
    }
    
    protected void postGlobalMessage(String messageKey, Object arg, HttpServletRequest request) {
        // The message is built as an ActionError, a subclass of ActionMessage, and replaces any
        // messages already stored.
        ActionMessage message = (arg == null) ? new ActionError(messageKey) : new ActionError(messageKey, arg);
        ActionMessages messages = new ActionMessages();
        messages.add(ActionMessages.GLOBAL_MESSAGE, message);
        saveMessages(request, messages);
    }
    
    /**
     * The module config comes from the request, falling back to the servlet context.
     * RequestUtils.createActionForm reuses a matching form already in scope or makes one,
     * BeanActionForm instances get initialized with the mapping, and the form is then stored under
     * the mapping's attribute: scope "request" goes to the request, any other scope to the
     * session.
     */
    protected ActionForm getForm(String path, HttpServletRequest request) {
        ActionForm form = null;
        ModuleConfig config = (ModuleConfig)request.getAttribute(Globals.MODULE_KEY);
        if(config == null) {
            ServletContext context = request.getSession().getServletContext();
            config = (ModuleConfig)context.getAttribute(Globals.MODULE_KEY);
        }
        ActionMapping mapping = (ActionMapping)config.findActionConfig(path);
        form = RequestUtils.createActionForm(
            request, mapping, config, getServlet());
        if (form == null) {
            return null;
        }
        if(form instanceof BeanActionForm) {
            ((BeanActionForm)form).initialize(mapping);
        }
        if("request".equals(mapping.getScope())) {
            request.setAttribute(mapping.getAttribute(), form);
        }
        else {
            HttpSession session = request.getSession();
            session.setAttribute(mapping.getAttribute(), form);
        }
        return form;
    }
    
    /**
     * True when the exception handler has set the attribute to Boolean.TRUE, or when the parameter
     * is present with any value, even an empty one.
     */
    protected boolean isBack(HttpServletRequest request) {
        if(Boolean.TRUE.equals(request.getAttribute(BackToInputActionException.BACK_ATTRIBUTE_KEY))
                || request.getParameter(BackToInputActionException.BACK_ATTRIBUTE_KEY) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * With parameter "save", the subclass must have a public save(ActionMapping, ActionForm,
     * HttpServletRequest, HttpServletResponse); getMethod also finds inherited public methods. The
     * return-type check lets ActionForward or a supertype such as Object through and rejects void.
     * Lookup and access failures become UnsupportedOperationException.
     */
    protected ActionForward dispatchByParameter(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String para = mapping.getParameter();
        if(para == null) {
            throw new UnsupportedOperationException("action not implemented.");
        }
        try {
            Class clazz = getClass();
            Class[] types = {
                    ActionMapping.class,
                    ActionForm.class,
                    HttpServletRequest.class,
                    HttpServletResponse.class
            };
            Method method = clazz.getMethod(para, types);
            if(!method.getReturnType().isAssignableFrom(ActionForward.class)) {
                //the method's return type cannot hold an ActionForward.
                throw new UnsupportedOperationException("action not implemented.");
            }
            Object[] paras = {
                    mapping, form, request, response
            };
            return (ActionForward)method.invoke(this, paras);
        } catch (NoSuchMethodException ex) {
            throw new UnsupportedOperationException("action not implemented.");
        } catch (SecurityException ex) {
            throw new UnsupportedOperationException("action not accessable.");
        } catch (IllegalAccessException ex) {
            throw new UnsupportedOperationException("action not accessable.");
        } catch (InvocationTargetException ex) {
            //rethrow what the invoked method threw.
            Throwable t = ex.getTargetException();
            if(t instanceof Exception) throw (Exception)t;
            else if(t instanceof Error) throw (Error)t;
            else {
                // A Throwable that is neither Exception nor Error is logged with its stack trace
                // under ExceptionHandler's logger, then wrapped so it can leave this method.
                Logger log = Logger.getLogger(ExceptionHandler.class);
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                log.fatal(sw.toString());
                throw new UnsupportedOperationException(
                        new StringBuffer("action throws a throwable:").append(t.getLocalizedMessage())
                        .toString());
            }
        } 
    }
    
    public ActionForward execute(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        // An Expires date of 0 is the epoch, already in the past, so together with the no-cache
        // headers every response counts as stale.
        response.setHeader("Pragma","No-cache");
        response.setHeader("Cache-Control","no-cache");
        response.setDateHeader("Expires", 0);
        return dispatchByParameter(mapping, form, request, response);
    }    
}
