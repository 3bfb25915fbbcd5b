/*
 * Adds Commons Validator rules, taken from bean form property definitions, when a Struts module
 * starts. It visits the module's action mappings, and for each action whose form bean config is a
 * BeanFormConfig marked pojo, it fills the validator form named after the action's attribute. init
 * borrows the ValidatorResources that Struts' ValidatorPlugIn put in the servlet context, so that
 * plugin must start first. The resources, module config and servlet sit in fields only while init
 * runs. Each property gets a default message arg, "required" if configured, and at most one rule
 * picked from its Java type.
 */
package com.calvitro.struts.autoValidator;

import com.calvitro.struts.form.BeanFormClass;
import com.calvitro.struts.form.config.BeanFormConfig;
import com.calvitro.struts.form.config.BeanFormPropertyConfig;
import com.calvitro.utils.BeanHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.FormSet;
import org.apache.commons.validator.ValidatorResources;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.validator.ValidatorPlugIn;

/**
 * 
 * add validate rules according to form property definition.<br>
 * <br>
 * you can disable auto validate rule to a field by adding such a var<br>
 * &lt;var&gt;<br>
 *  &lt;var-name&gt;skip&lt;/var-name&gt;<br>
 *  &lt;var-value&gt;true&lt;/var-value&gt;<br>
 * &lt;/var&gt;<br>
 * 
 */
public class AutoValidatorPlugin implements PlugIn {
	/**
	 * Set only while init runs and nulled afterwards, so process and addValidateRules work only
	 * when called from within init.
	 */
	protected ValidatorResources resources;
	protected ModuleConfig config;
	protected ActionServlet servlet;
	
	/**
	 * Name of the rule that is put at the front of the depends list for required properties.
	 */
	protected static final String VALIDATE_REQUIRED = "required";
	/**
	 * constructor
	 */
	public AutoValidatorPlugin() {
	}
	
	/**
	 * Holds nothing to release, because init already clears every field it set.
	 */
	public void destroy() {
		
	}


	/**
	 * add the rules to the validator resources of the servlet context
	 * @param servlet
	 * @param config
	 * @throws ServletException
	 */
	public void init(ActionServlet servlet, ModuleConfig config)
			throws ServletException {
		// This is null unless the Struts ValidatorPlugIn has stored its resources under this key
		// before this plugin runs.
		this.resources = (ValidatorResources) servlet.getServletContext()
				.getAttribute(ValidatorPlugIn.VALIDATOR_KEY);
		this.config = config;
		this.servlet = servlet;
		try {
			process();
			
			//process chained resources
			resources.process();
		} finally {
			// Clearing happens in finally, so no references are kept after init, even when process
			// throws.
			this.resources = null;
			this.config = null;
			this.servlet = null;
		}
	}

	/**
	 * add validate rules for the pojo forms of all action configs
	 */
	public void process() {
		Map beanFormClassCache = new HashMap();
		//处理所有的BeanFormActionConfig
		Set attributeSet = new HashSet();
		ActionConfig[] actionConfigs = config.findActionConfigs();
		for (int i = 0; i < actionConfigs.length; i++) {
			ActionConfig actionConfig = actionConfigs[i];
			// Validator forms are keyed by attribute, so each attribute is handled once; e.g. two
			// actions both using attribute "userForm" only fill that form on the first visit.
			if (attributeSet.contains(actionConfig.getAttribute())) {
				continue;
			} else {
				attributeSet.add(actionConfig.getAttribute());
			}
			// An action with no form bean, or one of another config type, fails the instanceof
			// test below and is skipped.
			FormBeanConfig formBeanConfig = config.findFormBeanConfig(actionConfig.getName());
			if (formBeanConfig instanceof BeanFormConfig
			) {
				BeanFormConfig beanFormConfig = (BeanFormConfig) formBeanConfig;
				if (beanFormConfig.isPojo()) {
					BeanFormClass beanFormClass = beanFormConfig
							.getBeanFormClass();
					if (beanFormClass == null) {
						beanFormClass = beanFormConfig.getBeanFormClass();
						beanFormClassCache.put(actionConfig.getName(),
								beanFormClass);
					}
					// Rules go to the form named by the action's attribute, not by its form bean
					// name.
					this.addValidateRules(beanFormClass, actionConfig
							.getAttribute());
				}
			}
		}
		beanFormClassCache = null;
	}
	
	/**
	 * get class name without package
	 * @param clazz
	 * @return
	 */
	protected String getSimpleClassName(Class clazz) {
		// Drops the package and lowercases the first letter, e.g. "com.example.UserBean" gives
		// "userBean"; a nested class "com.example.Outer$Inner" gives "outer$Inner".
		String simpleName = clazz.getName();
		simpleName = simpleName.substring(simpleName.lastIndexOf(".") + 1);
		return StringUtils.uncapitalize(simpleName);
	}

	/**
	 * add validate rules to form
	 * @param beanFormClass
	 * @param formName
	 */
	public void addValidateRules(
	BeanFormClass beanFormClass, String formName) {
		// The null language, country and variant select the locale-independent form; a form
		// missing there is created in a new FormSet with no locale.
		Form form = resources.getForm(null, null, null, formName);
		if (form == null) {
			//create a default form
			form = new Form();
			form.setName(formName);
			FormSet formSet = new FormSet();
			formSet.addForm(form);
			resources.addFormSet(formSet);
		}
		String[] beanPropertyNames = beanFormClass.getBeanPropertyNames();
		for (int i = 0; i < beanPropertyNames.length; i++) {
			String beanPropertyName = beanPropertyNames[i];
			BeanFormPropertyConfig
			propertyConfig = beanFormClass.getBeanFormPropertyByBeanPropertyName(beanPropertyName);
			// Only properties whose isToForm() is false get rules.
			if (!propertyConfig.isToForm()) {
				addValidateRules(form, beanFormClass, propertyConfig);
			}
		}
	}
	
	/**
	 * if skip add validation rule
	 * @param field
	 * @return
	 */
	protected boolean isSkip(Field field) {
		// Compared case-insensitively, so "TRUE" also skips; a missing var or any other value does
		// not.
		if (field.getVar("skip") != null
				&& field.getVar("skip").getValue().equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	
	/**
	 * Wrapper classes are loaded lazily with Class.forName on first use and then cached for all
	 * instances.
	 */
	static Class integerClass;
	static Class longClass;
	static Class shortClass;
	static Class byteClass;
	static Class bigDecimalClass;
	static Class floatClass;
	static Class doubleClass;
	static Class dateClass;
	/**
	 * add validate rule to a field
	 * @param form
	 * @param beanFormClass
	 * @param propertyConfig
	 */
	protected void addValidateRules(Form form, BeanFormClass beanFormClass,
	BeanFormPropertyConfig propertyConfig) {
		Class persistentClass = beanFormClass.getFormBeanClass();
		String className = getSimpleClassName(persistentClass);
		String formPropertyName = propertyConfig.getName();
		// A field already declared in the validation XML is reused, so its rules and vars are kept
		// and only extended.
		Field field = form.getField(formPropertyName);
		if (field == null) {
			field = new Field();
			field.setProperty(formPropertyName);
			form.addField(field);
		}
		// The default message key is "<simple class name>.<title>", e.g. "userBean.name"; an
		// existing arg0 keeps its key unless that key is empty.
		Arg arg0 = field.getArg(0);
		String title = new StringBuffer(className).append(".").append(
				propertyConfig.getTitle()).toString();
		if (arg0 == null) {
			arg0 = new Arg();
			arg0.setPosition(0);
			arg0.setKey(title);
			field.addArg(arg0);
		}
		if (StringUtils.isEmpty(arg0.getKey())) {
			arg0.setKey(title);
		}
		// The skip check comes after arg0 handling, so skipped fields still get their message key
		// but no added rules.
		if (this.isSkip(field)) {
			return;
		}
		// Works on a copy of the current depends; "required" is inserted at index 0 so it comes
		// first in the rebuilt string.
		List dependList = new ArrayList(field.getDependencyList());
		if (propertyConfig.isRequired()) {
			if (!dependList.contains(VALIDATE_REQUIRED)) {
				dependList.add(0, VALIDATE_REQUIRED);
			}
		}
		//get bean property class from Form bean
		Class beanPropertyType =BeanHelper.getProperyType(beanFormClass.getFormBeanClass(), propertyConfig.getBeanPropertyName());
		if (integerClass == null) {
			try {
				integerClass = Class.forName("java.lang.Integer");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Both the wrapper and the primitive type match, e.g. int and Integer both give "integer".
		if (beanPropertyType.equals(integerClass) || beanPropertyType.equals(int.class)) {
			if (!dependList.contains("integer")) {
				dependList.add("integer");
			}
		} else {
			if (longClass == null) {
				try {
					longClass = Class.forName("java.lang.Long");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			if (beanPropertyType.equals(longClass) || beanPropertyType.equals(long.class)) {
				if (!dependList.contains("long")) {
					dependList.add("long");
				}
			} else {
				if (shortClass == null) {
					try {
						shortClass = Class.forName("java.lang.Short");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				}
				if (beanPropertyType.equals(shortClass) || beanPropertyType.equals(short.class)) {
					if (!dependList.contains("short")) {
						dependList.add("short");
					}
				} else {
					if (byteClass == null) {
						try {
					        byteClass = Class.forName("java.lang.Byte");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
					}
					if (beanPropertyType.equals(byteClass) || beanPropertyType.equals(byte.class)) {
						if (!dependList.contains("byte")) {
							dependList.add("byte");
						}
					} else {
						if (bigDecimalClass == null) {
							try {
								bigDecimalClass = Class.forName("java.math.BigDecimal");
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError(e.getMessage());
							}
						}
						// BigDecimal gets the "float" rule; no separate rule name is used here.
						if (beanPropertyType.equals(bigDecimalClass)) {
							if (!dependList.contains("float")) {
								dependList.add("float");
							}
						} else {
							if (floatClass == null) {
								try {
									floatClass = Class.forName("java.lang.Float");
								} catch (ClassNotFoundException e) {
									throw new NoClassDefFoundError(e.getMessage());
								}
							}
							if (beanPropertyType.equals(floatClass) || beanPropertyType.equals(float.class)) {
								if (!dependList.contains("float")) {
									dependList.add("float");
								}
							} else {
								if (doubleClass == null) {
									try {
										doubleClass = Class.forName("java.lang.Double");
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e.getMessage());
									}
								}
								if (beanPropertyType.equals(doubleClass) || beanPropertyType.equals(double.class)) {
									if (!dependList.contains("double")) {
										dependList.add("double");
									}
								} else {
									if (dateClass == null) {
										try {
											dateClass = Class.forName("java.util.Date");
										} catch (ClassNotFoundException e) {
											throw new NoClassDefFoundError(e.getMessage());
										}
									}
									// isAssignableFrom also matches Date subclasses such as
									// java.sql.Date and java.sql.Timestamp.
									if (dateClass.isAssignableFrom(beanPropertyType)) {
										if (!dependList.contains("date")) {
											dependList.add("date");
											// Default pattern and arg are added only when "date"
											// was not already in depends; a field that already
											// lists "date" is left as it is.
											if (field.getVar("datePattern") == null) {
												field.addVar("datePattern", "yyyy/MM/dd", null);
											}
											Arg arg1 = field.getArg("date", 1);
								            if (arg1 == null) {
								            	arg1 = new Arg();
								            	arg1.setName("date");
								            	arg1.setKey("yyyy/MM/dd");
								            	// resource is false, so the message shows the
								            	// pattern text itself instead of looking it up as a
								            	// key.
								            	arg1.setResource(false);
								            	arg1.setPosition(1);
								            	field.addArg(arg1);
								            }
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// The depends string is rewritten even when nothing was added, e.g. becoming
		// "required,integer" for a required Integer property.
		field.setDepends(this.getDependString(dependList));
	}

	/**
	 * return a comma separate string.
	 * @param dependList
	 * @return
	 */
	protected String getDependString(List dependList) {
		// Joins the entries with commas and no spaces, e.g. ["required","long"] gives
		// "required,long"; an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		Iterator iter = dependList.iterator();
		while (iter.hasNext()) {
			String depend = (String)iter.next();
			sb.append(depend);
			if (iter.hasNext()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}
}
