package org.apache.commons.validator;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * This Class validates a Request against the rules computed from the ValidatorResources.
 *
 */
public class RequestValidator extends Validator{
    
	/**
	 * Prepares to use the Validator Resources to validate a Bean.
	 * 
	 * @param resources The ValidatorResources.
	 */
	public RequestValidator(ValidatorResources resources) {
        super(resources);
    }

	/**
	 * Constructs the Validator.
	 * 
	 * @param resources The ValidatorResources.
	 * @param formName The form to validate against.
	 */
    public RequestValidator(ValidatorResources resources, String formName) {
        super(resources,formName);
    }

    /** 
     * Run the configured validations on this bean.
	 * 
	 * @throws ValidatorException If an Error occurs during validation.
     * @return ValidatorResults A collection of validation results that occur from validation.
     */
    public ValidatorResults validate() throws ValidatorException {
        
        // The caller may set a locale parameter to pick the locale-specific form definition.
        Locale locale = (Locale)this.getParameterValue(Validator.LOCALE_PARAM);

        if (locale == null) {
            locale = Locale.getDefault();
        }

        // Registering this validator lets validation routines reach it through their parameters.
        this.setParameter(Validator.VALIDATOR_PARAM, this);

        Form form = resources.getForm(locale, formName);

        // An unknown form name yields empty results rather than an error, so everything passes.
        if (form != null) {
            return validate(form, parameters, resources.getValidatorActions(), page);
        } else {
            return new ValidatorResults();
        }
    }

    /**
     * Runs the actual validations.
     * @param form The validator Form for the current locale.
     * @param params The parameters that will be used passed to each 
     * validator.
     * @param actions The Validations to use.
     * @param page The page to validation for.
     * @return ValidatorResults A collection of validation results that occur from validation.
     */
    protected ValidatorResults validate(Form form, Map params, 
            Map actions, int page) throws ValidatorException {
        // The request must be registered under this exact key before validate is called, or the
        // next line throws NullPointerException.
        HttpServletRequest request = (HttpServletRequest)params.get("javax.servlet.http.HttpServletRequest");
        Set paramNameSet = request.getParameterMap().keySet();
        ValidatorResults results = new ValidatorResults();
        
        List fields = form.getFields();
        for (Iterator i = fields.iterator(); i.hasNext();) {
            Field f = (Field) i.next();
            // Fields absent from the submitted parameters are skipped entirely, so required checks
            // never fire for parameters that were not sent.
            if (!paramNameSet.contains(f.getProperty())) {
                continue;
            }
            
            // The shared params map is overwritten per field, so after the loop it holds the last
            // field validated.
            params.put(org.apache.commons.validator.Validator.FIELD_PARAM, f);

            // Only fields on the current page or earlier are checked, e.g. page 2 validates fields
            // marked 0, 1 and 2.
            if (f.getPage() <= page) {
            	results.merge(f.validate(params, actions));
            }
        }

        return results;
    }

}
