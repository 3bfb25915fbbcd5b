/*
 * A ComboBox whose value is mirrored into one property of a BeanActionForm. Every setValue,
 * including the initial one from the form's current value, writes the combo box's stored value
 * back to the form.
 */
package com.calvitro.struts.form;

public class BeanActionFormComboBox extends ComboBox {

    private BeanActionForm form;
    private String propertyName;
    
    public BeanActionFormComboBox(String property, String labelProperty,
            BeanActionForm form, String propertyName) {
        super(property, labelProperty);
        this.form = form;
        this.propertyName = propertyName;
        setValue((String)form.get(propertyName));
    }

    public BeanActionFormComboBox(BeanActionForm form, String propertyName) {
        this.form = form;
        this.propertyName = propertyName;
        setValue((String)form.get(propertyName));
    }

    public void setValue(String value) {
        super.setValue(value);
        // Writes getValue() back rather than the argument.
        form.set(propertyName,getValue());
    }
    
}
