/*
 * Action mapping with a dialog flag; ExceptionHandler sends failures of such mappings to
 * "dialogFailure" instead of "failure".
 */
package com.calvitro.struts.action;

import org.apache.struts.action.ActionMapping;

public class CustomActionMapping extends ActionMapping {
    private boolean dialog; 
    public boolean isDialog() {return dialog;}
    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }
}
