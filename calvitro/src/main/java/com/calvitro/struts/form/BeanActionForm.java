/*
 * Copies values between a Struts dynamic validator form and a domain bean, driven by the form's
 * BeanFormPropertyConfig entries. initialize must run first; reset calls it. It collects those
 * configs and builds per-property null strings, blank-input policies, custom formatters and a tree
 * of bean property paths. populate with TO_FORM walks the flat config list and formats bean values
 * into form strings. TO_BEAN walks the tree recursively: it creates nested objects, nulls a branch
 * whose identity field is blank and resolves persistent enums by reflection. Reflection failures
 * are rethrown as FormattingException.
 */
package com.calvitro.struts.form;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.validator.DynaValidatorForm;

public class BeanActionForm extends DynaValidatorForm {
    protected Logger log = Logger.getLogger(getClass());

	public static final String TO_FORM = BeanFormPropertyConfig.TO_FORM;

	public static final String TO_BEAN = BeanFormPropertyConfig.TO_BEAN;

	/**
	 * Reserved key under which a branch map of beanPropertyMap stores its identity config. Tree
	 * keys are path segments split on '.', so they never contain a dot, while this key does, so it
	 * cannot clash with a segment.
	 */
	private static final String IDENTITY = BeanActionForm.class.getName() + "_IDENTITY";

	/**
	 * Keyed by form property name and filled from the config's formatter class or through
	 * setFormatter. Properties without an entry fall back to Formatter.getFormatter for the bean
	 * property type.
	 */
	private Map formatMap = new HashMap();

	/**
	 * Form property name mapped to the string written into the form when the bean value is null.
	 */
	private Map nullStrMap = new HashMap();

	/**
	 * Form property name mapped to the policy for blank input: skip, null, transform, or any other
	 * string, which is used as a substitute value.
	 */
	private Map emptyValMap = new HashMap();

    /**
     * Keeps repeated reset calls from rebuilding the config list and maps.
     */
    private boolean initialized = false;

	/**
	 * Only the BeanFormPropertyConfig entries of the form bean, in declaration order; TO_FORM
	 * population and the map builders iterate it.
	 */
	private List beanFormPropertyConfigList;

	/**
	 * Tree of bean property paths for configs copied toward the bean. Segment keys map to nested
	 * Maps and leaves are configs, e.g. customer.address.city becomes customer -> address -> city.
	 */
	private Map beanPropertyMap;

	/**
	 * Prefix for FormattingException messages; the bean's toString is appended.
	 */
	static final String ERROR_MSG = "Unable to format values from bean: ";

	// lazily resolved classes used by processEnum
	static Class persistentEnumClassCache;

	static Class classClassCache;

	static Class serializableClassCache;

	static Class persistentStringEnumClassCache;

	static Class persistentIntegerEnumClassCache;

	@Override
	public void initialize(ActionMapping mapping) {

		// If the mapping has no name or no form bean config, this returns before initialized is
		// set, so the list and maps stay unbuilt and the next call tries again.
		if (!initialized) {
			super.initialize(mapping);
			String name = mapping.getName();

			if (name == null)
				return;

			FormBeanConfig config = mapping.getModuleConfig().findFormBeanConfig(name);
			if (config == null)
				return;

			FormPropertyConfig[] props = config.findFormPropertyConfigs();
			beanFormPropertyConfigList = new ArrayList();
			for (int i = 0; i < props.length; i++) {
				FormPropertyConfig prop = props[i];
				// Plain FormPropertyConfig entries are left out, so populate never touches those
				// properties.
				if (prop instanceof BeanFormPropertyConfig)
					beanFormPropertyConfigList.add(prop);
			}

			// All four builders read beanFormPropertyConfigList, so it must be filled before them.
			initBeanPropertyMap();

			initNullStrMap();
			initFormatMap();
			initEmptyValMap();
			initialized = true;
		}
	}

    private void initBeanPropertyMap() {
        beanPropertyMap = new HashMap();
        for (Object prop : beanFormPropertyConfigList) {
            BeanFormPropertyConfig config = (BeanFormPropertyConfig) prop;
            // Only TO_BEAN and BOTH configs enter the tree; TO_FORM-only configs are never written
            // to the bean.
            if (needToBean(config.getDirection()))
                insertPropToMap(config);
        }
    }

	/**
	 * Walks the dotted bean path segment by segment, creating or reusing branch maps, then places
	 * the config as a leaf under the last segment of its branch.
	 */
	private void insertPropToMap(BeanFormPropertyConfig config) {
		String name = config.getBeanPropName();
		int beginPos = 0;
		int endPos = name.indexOf('.');
		Map currentMap = beanPropertyMap;
		String currentKey = null;

		// assume no duplicate name
		while (endPos != -1) {
			// For a.b.c the loop takes a and then b, leaving beginPos at 4 so the leaf key is c.
			currentKey = name.substring(beginPos, endPos);

			Object existing = currentMap.get(currentKey);
			if (existing == null) {
				Map map = new HashMap();
				currentMap.put(currentKey, map);
				currentMap = map;
			}
			else {
				// A leaf already sits where a branch is needed, so the branch takes its place and
				// the earlier leaf is dropped from the tree, and from the identity if it was that.
				if (existing instanceof BeanFormPropertyConfig) {
					Map map = new HashMap();
					currentMap.put(currentKey, map);
					if (currentMap.get(IDENTITY) == existing)
						currentMap.remove(IDENTITY);
					currentMap = map;
				}
				else {
					currentMap = (Map) existing;
				}
			}
			beginPos = endPos + 1;
			endPos = name.indexOf('.', beginPos);
		}

		currentKey = name.substring(beginPos);
		// If the last segment already holds a branch or a leaf, the config is not added. For
		// example, a path a declared after a.b finds a branch under a and is dropped.
		if (currentMap.get(currentKey) == null) {
			currentMap.put(currentKey, config);
			// An identity config is also stored under IDENTITY in its own branch; a second
			// identity in the same branch throws.
			if (config.isIdentity()) {
				if (currentMap.get(IDENTITY) != null)
					throw new FormattingException("duplicate id");
				currentMap.put(IDENTITY, config);
			}
		}
	}

	private void initEmptyValMap() {
		for (Object prop : beanFormPropertyConfigList) {
			BeanFormPropertyConfig config = (BeanFormPropertyConfig) prop;

			emptyValMap.put(config.getName(), config.getEmptyVal());
		}
	}

	private void initFormatMap() {

		for (Object prop : beanFormPropertyConfigList) {
			BeanFormPropertyConfig config = (BeanFormPropertyConfig) prop;

			String formatterName = config.getFormatter();
			// Only names other than the default are loaded. The class needs a public no-arg
			// constructor; load failures print a stack trace and leave that property on the
			// type-based default formatter.
			if (!formatterName.equals(BeanFormPropertyConfig.DEFAULT_FORMATTER))
				try {
					Class clazz = Class.forName(formatterName);
					Formatter formatter = (Formatter) clazz.getConstructor().newInstance();
					setFormatter(config.getName(), formatter);
				}
                catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
		}
	}

	private void initNullStrMap() {

		for (Object prop : beanFormPropertyConfigList) {
			BeanFormPropertyConfig config = (BeanFormPropertyConfig) prop;

			nullStrMap.put(config.getName(), config.getNullStr());

		}
	}

	/**
	 * Shorthand for copying from the bean into the form.
	 */
	public ActionErrors populate(Object bean) {
		return populate(bean, TO_FORM);
	}

	/**
	 * Set the null string of the property
	 * 
	 * @param key
	 *            the name of the property
	 * @param value
	 *            the null string
	 */
	public void setNullStr(String key, String value) {
		nullStrMap.put(key, value);
	}

	/**
	 * Overrides the blank-input policy of one form property. Entries for configured properties are
	 * overwritten when initialize first runs.
	 */
	public void setEmptyVal(String key, String value) {
		emptyValMap.put(key, value);
	}

	/**
	 * Takes precedence over the type-based default in getFormatter.
	 */
	public void setFormatter(String key, Formatter formatter) {
		formatMap.put(key, formatter);
	}

	/**
	 * Reads every prefix of the dotted path and returns true at the first null. For a.b.c it reads
	 * a, then a.b, then a.b.c, so a missing intermediate object counts as a null value.
	 */
	protected boolean propValueIsNull(Object bean, String propName) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {

		int pos = propName.indexOf('.');
		while (pos != -1) {
			String name = propName.substring(0, pos);
			if (PropertyUtils.getProperty(bean, name) == null)
				return true;
			pos = propName.indexOf('.', pos + 1);
		}
		if (PropertyUtils.getProperty(bean, propName) == null)
			return true;
		return false;
	}

	protected void populatePropertyToForm(Object bean, String formPropName, String beanPropName)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		Class formPropType = PropertyUtils.getPropertyType(this, formPropName);
		if (!propValueIsNull(bean, beanPropName)) {

			Object beanPropValue = PropertyUtils.getProperty(bean, beanPropName);

			// Boolean form properties take the bean value unformatted, so checkbox binding keeps a
			// real Boolean.
			if (formPropType.equals(Boolean.class)) {
				set(formPropName, beanPropValue);
				return;
			}

			Class type = PropertyUtils.getPropertyType(bean, beanPropName);
			// Strings are copied as they are. Other values are turned into strings by the form
			// property's own formatter, or by the default for the bean property's declared type.
			if (beanPropValue instanceof String) {
				set(formPropName, beanPropValue);
				log.debug(new StringBuffer(formPropName).append("<-").append(beanPropName).append(":'").append(
						beanPropValue).append("'").toString());
			}
			else {
				Formatter formatter = getFormatter(formPropName, type);

				String formPropValue = formatter.format(beanPropValue);
				set(formPropName, formPropValue);
				log.debug(new StringBuffer(formPropName).append("<-").append(beanPropName).append(":'").append(
						formPropValue).append("'(").append(formatter.getClass().getName()).append(")").toString());
			}
		}
		else {
			// bean value is null
			// if property is Boolean,set form property to false for the binding of checkbox
			if (formPropType.equals(Boolean.class)) {
				set(formPropName, Boolean.FALSE);
				return;
			}

			// A property with no nullStrMap entry receives null.
			Object formPropValue = nullStrMap.get(formPropName);
			log.debug(new StringBuffer(formPropName).append("<-").append(beanPropName).append(":'").append(
					formPropValue).append("'<-").append("null").toString());
			set(formPropName, formPropValue);

		}
	}

	protected void populatePropertyToBean(Object bean, String formPropName, String beanPropName)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		Class formPropType = PropertyUtils.getPropertyType(this, formPropName);

		// An unchecked checkbox arrives as null and is stored on the bean as FALSE.
		if (formPropType.equals(Boolean.class)) {
			Object formPropValue = get(formPropName);
			if (formPropValue != null)
				PropertyUtils.setProperty(bean, beanPropName, formPropValue);
			else
				PropertyUtils.setProperty(bean, beanPropName, Boolean.FALSE);
			return;
		}

		// Non-Boolean form properties must hold a non-null String here for the cast and trim
		// below.
		String formPropValue = (String) get(formPropName);
		Class type = PropertyUtils.getPropertyType(bean, beanPropName);
		Formatter formatter = getFormatter(formPropName, type);

		// A blank value is handled by its policy. With the policy 0 and the input of two spaces,
		// formPropValue becomes 0 and then goes through the Integer formatter like any typed
		// input.
		if (formPropValue.trim().equals("")) {
			log.debug(new StringBuffer(formPropName).append(" is empty").toString());
			String emptyVal = (String) emptyValMap.get(formPropName);
			if (emptyVal.equals(BeanFormPropertyConfig.EMPTY_VALUE_TO_NULL)) {
				PropertyUtils.setProperty(bean, beanPropName, null);
				log.debug(new StringBuffer("null property:").append(beanPropName).toString());
				return;
			}
			else if (emptyVal.equals(BeanFormPropertyConfig.EMPTY_VALUE_TO_SKIP)) {
				log.debug(new StringBuffer("skip property:").append(beanPropName).toString());
				return;
			}
			else if (emptyVal.equals(BeanFormPropertyConfig.EMPTY_VALUE_TO_TRANSFORM)) {
				log.debug(new StringBuffer("convert property anyway:").append(beanPropName).toString());
			} else {
				log.debug(new StringBuffer("convert default value:").append(emptyVal).toString());
				formPropValue = emptyVal;
			}
		}

		try {
			// String-typed bean properties receive the raw text with no formatter.
			if (String.class.isAssignableFrom(type)) {
				PropertyUtils.setProperty(bean, beanPropName, formPropValue);
				log.debug(new StringBuffer(formPropName).append("->").append(beanPropName).append(":'").append(
						formPropValue).append("'").toString());
			}
			else {
				Object value = formatter.unformat(formPropValue);
				log.debug(new StringBuffer(formPropName).append("->").append(beanPropName).append(":'").append(
						formPropValue).append("'(").append(formatter.getClass().getName()).append(")").toString());

				PropertyUtils.setProperty(bean, beanPropName, value);
			}
		}
		catch (FormattingException e) {
			// Attaches the formatter that failed to unformat before rethrowing.
			e.setFormatter(formatter);
			throw e;
		}
	}

	private boolean needToForm(String direction) {
		return direction.equals(TO_FORM) || direction.equals(BeanFormPropertyConfig.BOTH);
	}

	private boolean needToBean(String direction) {
		return direction.equals(TO_BEAN) || direction.equals(BeanFormPropertyConfig.BOTH);
	}

	/**
	 * Converts the three reflection exceptions into FormattingException. The returned ActionErrors
	 * is always empty.
	 */
	protected ActionErrors populatePropertyToForm(Object bean, BeanFormPropertyConfig config) {
		String errorMsg = ERROR_MSG + bean;
		ActionErrors errors = new ActionErrors();

		String formPropName = config.getName();
		String beanPropName = config.getBeanPropName();

		try {
			if (needToForm(config.getDirection()))
				populatePropertyToForm(bean, formPropName, beanPropName);
			return errors;
		}
		catch (IllegalAccessException e) {
			throw new FormattingException(errorMsg, e);
		}
		catch (InvocationTargetException e) {
			throw new FormattingException(errorMsg, e);
		}
		catch (NoSuchMethodException e) {
			throw new FormattingException(errorMsg, e);
		}
	}

	/**
	 * TO_FORM visits every config in declaration order and skips those whose direction excludes
	 * the form. TO_BEAN starts the recursive tree walk at the root with an empty prefix. Any other
	 * mode throws.
	 */
	public ActionErrors populate(Object bean, String mode) {

		ActionErrors errors = new ActionErrors();

		if (mode.equals(TO_FORM)) {
			Iterator propIter = beanFormPropertyConfigList.iterator();
			while (propIter.hasNext()) {
				BeanFormPropertyConfig config = (BeanFormPropertyConfig) propIter.next();
				ActionErrors currErrors = populatePropertyToForm(bean, config);
				errors.add(currErrors);
			}
			return errors;
		}
		if (mode.equals(TO_BEAN)) {
			populateToBean(bean, beanPropertyMap, "", errors);
		}
		else {
			throw new RuntimeException(new StringBuffer("Unknown mode: ").append(mode).toString());
		}

		return errors;
	}

	/**
	 * Visits the keys of one branch in HashMap order, not in declaration order. Leaves are
	 * converted into bean properties; branches become an enum or a nested object whose children
	 * are filled by recursion.
	 */
	private void populateToBean(Object bean, Map map, String prefix, ActionErrors errors) {

		String errorMsg = ERROR_MSG + bean;

		Iterator itor = map.keySet().iterator();
		while (itor.hasNext()) {
			String key = (String) itor.next();
			// The identity config is skipped here because it also sits under its own segment key
			// and is converted there.
			if (key.equals(IDENTITY))
				continue;
			Object value = map.get(key);
			if (value instanceof BeanFormPropertyConfig) {
				BeanFormPropertyConfig config = (BeanFormPropertyConfig) value;
				try {
					populatePropertyToBean(bean, config.getName(), config.getBeanPropName());
				}
				catch (IllegalAccessException e) {
					throw new FormattingException(errorMsg, e);
				}
				catch (InvocationTargetException e) {
					throw new FormattingException(errorMsg, e);
				}
				catch (NoSuchMethodException e) {
					throw new FormattingException(errorMsg, e);
				}
			}
			else {
				Map currentMap = (Map) value;

				try {
					// prefix + key is the full bean path of this branch, e.g. customer.address
					// when prefix is customer.
					if (processEnum(bean, currentMap, prefix + key))
						continue;
				}
				catch (IllegalAccessException e) {
					throw new FormattingException(errorMsg, e);
				}
				catch (InvocationTargetException e) {
					throw new FormattingException(errorMsg, e);
				}
				catch (NoSuchMethodException e) {
					throw new FormattingException(errorMsg, e);
				}

				// A blank identity value sets the whole nested property to null and skips its
				// children. Otherwise, or when the branch has no identity, a new object is built.
				BeanFormPropertyConfig identityConfig = (BeanFormPropertyConfig) currentMap.get(IDENTITY);
				boolean needNewObject = false;
				if (identityConfig != null) {
					String idValue = (String) get(identityConfig.getName());
					if (idValue.trim().equals("")) {
						try {
							PropertyUtils.setProperty(bean, prefix + key, null);
							log.info(new StringBuffer(identityConfig.getName()).append(" is empty").toString());
							log.info(new StringBuffer("null property:").append(prefix).append(key).toString());
						}
						catch (IllegalAccessException e) {
							throw new FormattingException(errorMsg, e);
						}
						catch (InvocationTargetException e) {
							throw new FormattingException(errorMsg, e);
						}
						catch (NoSuchMethodException e) {
							throw new FormattingException(errorMsg, e);
						}
					}
					else {
						needNewObject = true;
						log.info(new StringBuffer(identityConfig.getName()).append(" is not empty").toString());
					}
				}
				else
					// no id
					needNewObject = true;

				if (needNewObject) {
					try {
						// The value just read is replaced by a new instance of the declared type
						// made with its no-arg constructor. The nested object is therefore rebuilt
						// from the form fields, not updated in place.
						Object beanPropValue = PropertyUtils.getProperty(bean, prefix + key);
						Class type = PropertyUtils.getPropertyType(bean, prefix + key);
						beanPropValue = type.newInstance();
						PropertyUtils.setProperty(bean, prefix + key, beanPropValue);
						log.info(new StringBuffer("new property:").append(prefix).append(key).toString());
						// Recurses with a dotted prefix, so the children's full paths become, for
						// example, customer.address.city.
						populateToBean(bean, currentMap, prefix + key + ".", errors);
					}
					catch (IllegalAccessException e) {
						throw new FormattingException(errorMsg, e);
					}
					catch (InvocationTargetException e) {
						throw new FormattingException(errorMsg, e);
					}
					catch (NoSuchMethodException e) {
						throw new FormattingException(errorMsg, e);
					}
					catch (InstantiationException e) {
						throw new FormattingException(errorMsg, e);
					}
				}
			}
		}
	}

	/**
	 * If the property is a PersistentEnum, sets it from the branch's identity field through the
	 * static fromEnumCode(Class, Serializable) and returns true; otherwise returns false and the
	 * caller handles the branch as a normal object.
	 */
	protected boolean processEnum(Object bean, Map map, String propName) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {

		// The enum classes below are looked up by name once and cached in static fields shared by
		// every instance.
		Class type = PropertyUtils.getPropertyType(bean, propName);

		Class persistentEnumClass = persistentEnumClassCache;
		if (persistentEnumClass == null) {
			try {
				persistentEnumClass = Class.forName("com.calvitro.hibernate.PersistentEnum");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			persistentEnumClassCache = persistentEnumClass;
		}

		// Only PersistentEnum subtypes are treated as enums; any other branch returns false at the
		// end.
		if (persistentEnumClass.isAssignableFrom(type)) {

			BeanFormPropertyConfig enumConfig = (BeanFormPropertyConfig) map.get(IDENTITY);
			if (enumConfig == null)
				throw new RuntimeException("no enum");

			// The enum code is read from the branch's identity form field.
			String enumValue = (String) get(enumConfig.getName());
			if (enumValue == null || enumValue.equals("")) {
				PropertyUtils.setProperty(bean, propName, null);
				log.info("enumValue is null");
				log.info(new StringBuffer(enumConfig.getName()).append("->").append(propName).append(":enum:null")
						.toString());
			}
			else {
				Class classClass = classClassCache;
				if (classClass == null) {
					try {
						classClass = Class.forName("java.lang.Class");
					}
					catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					classClassCache = classClass;
				}
				Class serializableClass = serializableClassCache;
				if (serializableClass == null) {
					try {
						serializableClass = Class.forName("java.io.Serializable");
					}
					catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					serializableClassCache = serializableClass;
				}
				// fromEnumCode is looked up on the property's own type and invoked statically with
				// that type and the code.
				Method method =
					type.getMethod("fromEnumCode", new Class[] { classClass,
							serializableClass });
				Object enumObject = null;

				Class persistentStringEnumClass = persistentStringEnumClassCache;
				if (persistentStringEnumClass == null) {
					try {
						persistentStringEnumClass = Class.forName("com.calvitro.hibernate.PersistentStringEnum");
					}
					catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					persistentStringEnumClassCache = persistentStringEnumClass;
				}
				// String enums get the raw text. Integer enums parse it first, so 3 becomes
				// Integer 3. A type that is neither leaves enumObject null, and the property is
				// set to null.
				if (persistentStringEnumClass.isAssignableFrom(type)) {
					enumObject = method.invoke(null, new Object[] { type, enumValue });
				}
				else {
					Class persistentIntegerEnumClass = persistentIntegerEnumClassCache;
					if (persistentIntegerEnumClass == null) {
						try {
							persistentIntegerEnumClass = Class.forName("com.calvitro.hibernate.PersistentIntegerEnum");
						}
						catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						persistentIntegerEnumClassCache = persistentIntegerEnumClass;
					}
					if (persistentIntegerEnumClass.isAssignableFrom(type)) {
						enumObject = method.invoke(null, new Object[] { type, Integer.valueOf(enumValue) });
					}
				}
				PropertyUtils.setProperty(bean, propName, enumObject);
				log.info(new StringBuffer(enumConfig.getName()).append("->").append(propName).append(":enum:").append(
						enumValue).toString());
			}
			// Returns true after both the null case and the set case, so the caller never treats
			// an enum branch as a nested object.
			return true;
		}
		return false;
	}

	/**
	 * The per-property override wins; otherwise Formatter chooses one by the bean property type.
	 */
	protected Formatter getFormatter(String key, Class type) {
		Formatter formatter = (Formatter) formatMap.get(key);
		if (formatter == null) {
			formatter = Formatter.getFormatter(type);
		}
		return formatter;
	}

	/**
	 * Reset bean properties to their default state, as needed. This method is
	 * called before the properties have been populated by the controller.
	 * 
	 * @param mapping
	 *            The mapping used to select this instance
	 * @param request
	 *            The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Calling initialize first ensures the config list and maps exist before Struts fills the
		// form from the request.
		initialize(mapping);
		super.reset(mapping, request);
	}

}
