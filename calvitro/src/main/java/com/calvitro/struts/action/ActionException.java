package com.calvitro.struts.action;

/**
 * A checked exception carrying a message key and its values; ExceptionHandler turns it into an
 * ActionError with the same key and values.
 */
public class ActionException extends Exception {
    private String key;
    private Object[] values;

    /**
     * The cast selects the array constructor, and values stays null rather than an empty array.
     */
    public ActionException(String key) {this(key, (Object[])null);}

    public ActionException(String key, Object[] values) {
        // The key also becomes the exception message.
        super(key);
        this.key = key;
        this.values = values;
    }

    public ActionException(String key, Object v1) {this(key, new Object[] {v1});}

    public ActionException(String key, Object v1, Object v2) {this(key, new Object[] {v1, v2});}

    public String getKey() {return key;}

    public Object[] getValues() {return values;}
}
