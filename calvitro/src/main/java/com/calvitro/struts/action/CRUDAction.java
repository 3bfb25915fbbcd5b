/*
 * Action base that picks the operation from the first word of the request path instead of the
 * mapping parameter: "/editUser" goes to edit and "/viewListOrders" to viewList. Each operation
 * method throws UnsupportedOperationException unless overridden, so a subclass implements only the
 * operations it serves. execute is overridden, so BaseAction's reflective dispatch is never used
 * here, and isBack reads a "back" parameter instead of the handler's flag.
 */
package com.calvitro.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class CRUDAction extends BaseAction {
    public static final String INSERT = "insert";
    public static final String UPDATE = "update";
    public static final String NEW = "new";
    public static final String EDIT = "edit";
    public static final String DELETE = "delete";
    public static final String VIEW = "view";
    public static final String LIST = "list";
     public static final String VIEW_LIST = "viewList";
     public static final String MANAGE_LIST = "manageList";
    public static final String QUERY = "query";
    public static final String FIND = "find";
    public static final String CREATE = "create";
    public static final String EDIT_PAGE = "editPage";
    public static final String QUERY_PAGE = "queryPage";
    public static final String PAGE = "page";
    public static final String BACK = "back";
    
    protected static final String ID = "id";
    
    /**
     * Only a match at index 1, right after the leading "/", counts, and indexOf looks only at the
     * first occurrence: "/viewList" matches "view", but "/x/edit" gives 3 and fails. This is a
     * prefix test, so "/newsletter" matches "new".
     */
    protected boolean isActionType(ActionMapping mapping, String type) {
        String path = mapping.getPath();
        int begin = path.indexOf(type);
        if(begin == 1) return true;
        return false;
    }
    
    public ActionForward execute(
                       ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        // The order matters: VIEW_LIST and MANAGE_LIST come before VIEW because "/viewList" also
        // begins with "view" and would otherwise go to view.
        if(isActionType(mapping, EDIT)) {
            return edit(mapping, form, request, response);
        }
        else if(isActionType(mapping, NEW)) {
            return makeNew(mapping, form, request, response);
        }
        else if(isActionType(mapping, QUERY)) {
            return query(mapping, form, request, response);
        }
        else if(isActionType(mapping, FIND)) {
            return find(mapping, form, request, response);
        }
        else if(isActionType(mapping, INSERT)) {
            return insert(mapping, form, request, response);
        }
        else if(isActionType(mapping, UPDATE)) {
            return update(mapping, form, request, response);
        }
        else if(isActionType(mapping, DELETE)) {
            return delete(mapping, form, request, response);
        }
         else if(isActionType(mapping, VIEW_LIST)) {
             return viewList(mapping, form, request, response);
         }
         else if(isActionType(mapping, MANAGE_LIST)) {
             return manageList(mapping, form, request, response);
         }
        else if(isActionType(mapping, VIEW)) {
            return view(mapping, form, request, response);
        }
         // Reached when no tested prefix matches, for example paths beginning "/list" or
         // "/create".
         throw new UnsupportedOperationException();
    }
    
    /**
     * Default for every operation hook: a path routed to an operation that is not overridden fails
     * with UnsupportedOperationException.
     */
    protected ActionForward view(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
     
      protected ActionForward manageList(
                  ActionMapping       mapping,
                  ActionForm          form,
                  HttpServletRequest  request,
                  HttpServletResponse response)
                   throws Exception {
         throw new UnsupportedOperationException();
      }
      
     protected ActionForward viewList(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
    
    protected ActionForward query(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
    
    /**
     * Handles paths beginning "/new".
     */
    protected ActionForward makeNew(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
      
     protected ActionForward edit(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
      
     protected ActionForward insert(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
    
     protected ActionForward update(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
    
     protected ActionForward find(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
      
     protected ActionForward delete(
                 ActionMapping       mapping,
                 ActionForm          form,
                 HttpServletRequest  request,
                 HttpServletResponse response)
                  throws Exception {
        throw new UnsupportedOperationException();
     }
     
    /**
     * Only a "back" parameter equal to exactly "true" counts, so "True" or "1" give false, and the
     * attribute set by ExceptionHandler is not consulted here.
     */
    protected boolean isBack(HttpServletRequest request) {
        String para = request.getParameter(BACK);
        if(para == null) return false;
        else return para.equals("true");
    }
     
}
