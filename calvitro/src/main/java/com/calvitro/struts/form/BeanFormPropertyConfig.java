/*
 * Extends the Struts form property config with the attributes BeanActionForm reads: bean property
 * path, copy direction, formatter class name, null string, blank-input policy and identity flag.
 * With the defaults, a plain declaration copies both ways, uses the type-based formatter, shows an
 * empty string for null and turns blank input into null.
 */
package com.calvitro.struts.form;

import org.apache.struts.config.FormPropertyConfig;

public class BeanFormPropertyConfig extends FormPropertyConfig {

    /**
     * A blank value means the path is derived from the form property name by processName.
     */
    private String beanPropName = "";

    private String direction = BeanFormPropertyConfig.BOTH;

    private String formatter = DEFAULT_FORMATTER;

    private String nullStr = "";

    /**
     * Accepts skip, null or transform; any other string is used as the substitute value for blank
     * input.
     */
    private String emptyVal = EMPTY_VALUE_TO_NULL;

    private boolean identity = false;

    public static final String TO_FORM = "form";

    public static final String TO_BEAN = "bean";

    public static final String BOTH = "both";

    public static final String DEFAULT_FORMATTER = "default";

    public static final String DEFAULT_NULL_STR = "";

    public static final String EMPTY_VALUE_TO_SKIP = "skip";
    
    public static final String EMPTY_VALUE_TO_NULL = "null";

    public static final String EMPTY_VALUE_TO_TRANSFORM = "transform";

    public String getDirection() {
        return direction;
    }

    /**
     * An unrecognized direction falls back to BOTH instead of being rejected.
     */
    public void setDirection(String direction) {
        if (direction.equals(TO_BEAN) || direction.equals(TO_FORM)
                || direction.equals(BOTH)) {
            this.direction = direction;
        }
        else {
            this.direction = BOTH;
        }
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }

    public String getBeanPropName() {
        // A null or blank override falls back to the derived path, e.g. customer_city gives
        // customer.city.
        if (beanPropName == null || beanPropName.trim().equals("")) {
            return processName(getName());
        }
        else
            return beanPropName;
    }

    // derives the bean property path from the form property name
    // by turning every '_' into '.', e.g. a_b_c becomes a.b.c
    private static String processName(String name) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<name.length();i++){
            char c = name.charAt(i);
            if(c=='_')
                c='.';
            sb.append(c);
        }
        return sb.toString();
    }

    public void setBeanPropName(String beanProperty) {
        this.beanPropName = beanProperty;
    }

    public String getNullStr() {
        return nullStr;
    }

    public void setNullStr(String nullStr) {
        // A null argument keeps the current null string.
        if (nullStr != null)
            this.nullStr = nullStr;
    }

    public String getEmptyVal() {
        return emptyVal;
    }

    public void setEmptyVal(String emptyValue) {
        this.emptyVal = emptyValue;
    }

    public boolean isIdentity() {
        return identity;
    }

    /**
     * Marks the field whose blank value nulls its enclosing nested object or persistent enum, and
     * whose value supplies the enum code.
     */
    public void setIdentity(boolean identity) {
        this.identity = identity;
    }

}
