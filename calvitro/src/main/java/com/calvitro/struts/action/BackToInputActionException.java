/*
 * An ActionException that also tells the exception handler to send the user back to the mapping's
 * input page, optionally naming the form property the error belongs to. The handler marks the
 * request with BACK_ATTRIBUTE_KEY so the action can tell that its input page is being redisplayed.
 */
package com.calvitro.struts.action;

public class BackToInputActionException extends ActionException {
    private String property;
    /**
     * BaseAction.isBack accepts this key both as a request attribute and as a request parameter.
     */
    public static final String BACK_ATTRIBUTE_KEY = "X_I_M_BACK";
    
    /**
     * The cast picks the (String, String property) constructor over (String, Object v1), so the
     * error has no arguments and no property.
     */
    public BackToInputActionException(String key) {this(key, (String)null);}
    
    public BackToInputActionException(String key, Object[] values) {this(key, values, null);}
    
    public BackToInputActionException(String key, Object v1) {this(key, v1, null);}
    
    public BackToInputActionException(String key, Object v1, Object v2) {
        this(key, v1, v2, null);
    }
    
    public BackToInputActionException(String key, String property) {
        super(key);
        this.property = property;
    }   
    
    public BackToInputActionException(String key, Object[] values, String property) {
        super(key, values);
        this.property = property;
    }

    public BackToInputActionException(String key, Object v1, String property) {
        super(key, v1);
        this.property = property;
    }

    public BackToInputActionException(String key, Object v1, Object v2, String property) {
        super(key, v1, v2);
        this.property = property;
    }
    
    public String getProperty() {return property;}
}
