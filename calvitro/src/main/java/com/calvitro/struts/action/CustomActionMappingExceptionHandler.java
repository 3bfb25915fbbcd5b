/*
 * Concrete handler with no dialog path set, so only CustomActionMapping's flag can mark a dialog.
 */
package com.calvitro.struts.action;

import java.util.Set;

public class CustomActionMappingExceptionHandler extends ExceptionHandler {
    public Set getDialogActionPathSet() {return null;}
}
