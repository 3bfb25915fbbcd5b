/*
 * Builds a Struts dynamic form class whose properties mirror a domain bean. Introspection loads
 * the form and bean classes, registers explicitly configured properties, then adds flattened
 * simple bean properties chosen by comma-separated require, identity, to-form and include
 * patterns, less the exclude patterns. Each generated property is kept under two keys, the
 * underscore form name (customer_name) and the dotted bean path (customer.name), and is typed as
 * boolean, Boolean or String. Names without a wildcard are expanded directly, while wildcard
 * patterns become matchers consulted as expandProperties walks the bean's getters level by level.
 * The matchers exist only during introspect; afterwards callers read the name arrays and a nested
 * tree of the non-to-form properties.
 */
package com.calvitro.struts.form;

import com.calvitro.struts.form.config.BeanFormConfig;
import com.calvitro.struts.form.config.BeanFormPropertyConfig;
import com.calvitro.utils.BeanHelper;
import com.calvitro.utils.PropertyNameMatchers;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.util.RequestUtils;

public class BeanFormClass extends DynaActionFormClass {

	/**
	 * Domain bean class named by the config's type, whose getters drive property expansion and
	 * whose property types are recorded on each bean property config.
	 */
	protected transient Class formBeanClass;

	/**
	 * Classes treated as leaf values by isSimple; a type matches when it is one of these or a
	 * subclass, so java.sql.Timestamp also matches java.util.Date.
	 */
	@SuppressWarnings("unchecked")
	protected static Class[] simpleClasses = {
			// primitive types, wrappers, and immutables
			BigDecimal.class, BigInteger.class,

			java.lang.Boolean.TYPE, 
			java.lang.Boolean.class,

			java.lang.Byte.TYPE,
			java.lang.Byte.class,

			java.lang.Character.TYPE, 
			java.lang.Character.class,

			java.lang.Double.TYPE, 
			java.lang.Double.class,

			java.lang.Float.TYPE,
			java.lang.Float.class,

			java.lang.Integer.TYPE, 
			java.lang.Integer.class,

			java.lang.Long.TYPE, 
			java.lang.Long.class,

			java.lang.Short.TYPE, 
			java.lang.Short.class,

			java.lang.String.class,

			// java.util.Date and subclasses
			java.sql.Date.class, 
			java.sql.Time.class,

			java.sql.Timestamp.class, 
			java.util.Date.class,

			// enumerations
			com.calvitro.hibernate.PersistentIntegerEnum.class,
			com.calvitro.hibernate.PersistentStringEnum.class };
	
	/**
	 * Form property name (underscore form) to its BeanFormPropertyConfig; a later registration
	 * under the same name replaces the earlier one.
	 */
	protected Map formPropertiesMap;
	
	/**
	 * Dotted bean property path to its BeanFormPropertyConfig, read by
	 * getBeanFormPropertyByBeanPropertyName and the tree builder.
	 */
	protected Map beanPropertiesMap;
	
	protected String[] formPropertyNames;
	
	protected String[] beanPropertyNames;

	/**
	 * Configs created by auto-expansion, in creation order; newInstance seeds each with its
	 * initial value.
	 */
	protected List autoExpandFormPropertyConfigList;

	/**
	 * The matchers below are built during introspect and set back to null at its end, so methods
	 * that read them only work while introspect runs.
	 */
	private PropertyNameMatchers requireMatchers;
	private PropertyNameMatchers requireExcludeMatchers;
	private PropertyNameMatchers toFormMatchers;
	private PropertyNameMatchers toFormMatcherExcludes;
	private PropertyNameMatchers excludeMatchers;
	private PropertyNameMatchers includeMatchers;
	private PropertyNameMatchers identityMatchers;
	private PropertyNameMatchers identityExcludeMatchers;
	
	/**
	 * Properties returned by a static otherProperties() method on the form class, or null when
	 * there is no such method or calling it fails.
	 */
	protected FormPropertyConfig[] otherProperties;
	
	/**
	 * Build-time list of bean property names in registration order, turned into beanPropertyNames
	 * and then released.
	 */
	protected List beanPropertyNameList;

	/**
	 * Nested maps keyed by path segment; leaves are BeanFormPropertyConfig objects and a node may
	 * carry an IDENTITY entry naming its identity leaf.
	 */
	protected Map beanPropertyTree;
	
	public BeanFormClass(BeanFormConfig config) {
		super(config);
		
	}

	public Class getFormBeanClass() {
		return this.formBeanClass;
	}

	/**
	 * The order of steps matters: excludeMatchers and identityExcludeMatchers must exist before
	 * the first auto-expansion, explicit descriptors are registered before expansion so their
	 * names take precedence, and the tree is built only after the name arrays are final.
	 */
	protected void introspect(BeanFormConfig config) {
		
		this.formPropertiesMap = new HashMap();
		this.beanPropertiesMap = new HashMap();
		this.autoExpandFormPropertyConfigList = new ArrayList();
		this.beanPropertyNameList = new ArrayList();
		
		this.identityMatchers = null;
		this.identityExcludeMatchers = null;
		
		this.config = config;

		try {
			// beanClass (the ActionForm class) and formBeanClass (the domain bean) are separate
			// classes; any load failure surfaces as IllegalArgumentException.
			this.beanClass = RequestUtils.applicationClass(config
					.getFormClassName());
		} catch (Throwable t) {
			throw new IllegalArgumentException(
					"Cannot instantiate ActionFormBean class '"
							+ config.getFormClassName() + "': " + t);
		}

		try {
			this.formBeanClass = RequestUtils
					.applicationClass(config.getType());

		} catch (Throwable t) {
			throw new IllegalArgumentException(
					"Cannot instantiate formBean class '" + config.getType()
							+ "': " + t);
		}
		
		// BeanForm is looked up once and cached in a static field; the form class must be BeanForm
		// or a subclass.
		Class beanFormClassLocal = beanFormClass;
		if (beanFormClassLocal == null) {
			try {
				beanFormClassLocal = Class.forName("com.calvitro.struts.form.BeanForm");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			beanFormClass = beanFormClassLocal;
		}
		if (!beanFormClassLocal.isAssignableFrom(this.beanClass)) {
			throw new IllegalArgumentException("Class '" + config.getType()
					+ "' is not a subclass of " + "'"
					+ "com.calvitro.struts.form.BeanForm" + "'");
		}

		name = config.getName();
		
		Method m = null;
		this.otherProperties = null;
		try {
			// getMethod finds only public methods; invoke(null) requires otherProperties to be
			// static, and any failure here just leaves otherProperties null.
			m = this.beanClass.getMethod("otherProperties");
		} catch (Throwable t) {
			m = null;
		}
		if (m != null) {
			try {
				this.otherProperties = (FormPropertyConfig[]) m.invoke(null); 
			} catch (Throwable t) {
				this.otherProperties = null;
			}
		}
		FormPropertyConfig[] descriptors = null;
		if (this.otherProperties != null) {
			for (int i = 0; i < this.otherProperties.length; i++) {
				
			   // Each extra property is frozen and exposed as a plain dynamic property with no
			   // bean mapping.
			   this.otherProperties[i].freeze();
			   addDynaProperty(this.otherProperties[i].getName(),this.otherProperties[i].getTypeClass());
					
			}
		}
		descriptors = config.findFormPropertyConfigs();

		if (descriptors == null) {
			descriptors = new FormPropertyConfig[0];
		}

		for (int i = 0; i < descriptors.length; i++) {
			// Descriptors that carry a bean mapping are registered in both name maps; any other
			// kind becomes a plain dynamic property only.
			if (descriptors[i] instanceof BeanFormPropertyConfig) {
				addBeanProperty((BeanFormPropertyConfig) descriptors[i]);
			} else {
				addDynaProperty(descriptors[i].getName(), descriptors[i]
						.getTypeClass());
			}
		}

		this.excludeMatchers = getPropertyNameMatchers(config.getExcludes());
		
		// The full identity list is installed before the requires are expanded, so required
		// properties built below already get their identity flag from it. The identities block
		// below then narrows it to the wildcard patterns only.
		if (config.getIdentities() != null) {
		   this.identityMatchers = getPropertyNameMatchers(config.getIdentities());
		}
		this.identityExcludeMatchers = getPropertyNameMatchers(config.getIdentityExcludes());
		
		// These two lists are reused by every processPatterns call, which clears them first, so
		// each block must take what it needs before the next call.
		List wildList = new ArrayList();
		List noWildList = new ArrayList();

		this.requireExcludeMatchers = getPropertyNameMatchers(config
				.getRequireExcludes());

		// Requires: wildcard patterns become matchers for the bean walk, and each exact name is
		// expanded now and flagged required unless a require-exclude pattern matches it.
		processPatterns(config.getRequires(), wildList, noWildList);
		this.requireMatchers = getPropertyNameMatchers(wildList);

		List requireList = autoExpandFormPropertyConfigList(noWildList,
				this.requireExcludeMatchers);

		for (Iterator iter = requireList.iterator(); iter.hasNext();) {
			BeanFormPropertyConfig propertyConfig = (BeanFormPropertyConfig) iter
					.next();
			propertyConfig.setRequired(true);
		}

		if (config.getIdentities() != null) {
			// Identities are split the same way; from here on identityMatchers holds only the
			// wildcard patterns, since exact names are flagged directly below.
			processPatterns(config.getIdentities(), wildList, noWildList);
			this.identityMatchers = getPropertyNameMatchers(wildList);

			List indentityList = autoExpandFormPropertyConfigList(noWildList,
					this.identityExcludeMatchers);

			for (Iterator iter = indentityList.iterator(); iter.hasNext();) {
				BeanFormPropertyConfig propertyConfig = (BeanFormPropertyConfig) iter
						.next();
				propertyConfig.setIdentity(true);
			}
		}

		this.toFormMatcherExcludes = getPropertyNameMatchers(config
				.getToFormExcludes());

		// To-form properties are marked toForm and lose any identity flag they got at creation.
		processPatterns(config.getToForms(), wildList, noWildList);
		this.toFormMatchers = getPropertyNameMatchers(wildList);

		List toFormList = autoExpandFormPropertyConfigList(noWildList,
				this.toFormMatcherExcludes);

		for (Iterator iter = toFormList.iterator(); iter.hasNext();) {
			BeanFormPropertyConfig propertyConfig = (BeanFormPropertyConfig) iter
					.next();
			propertyConfig.setToForm(true);
			propertyConfig.setIdentity(false);
		}

		processPatterns(config.getIncludes(), wildList, noWildList);
		this.includeMatchers = getPropertyNameMatchers(wildList);

		// Exact include names are expanded with only the global excludes applied and receive no
		// extra flag.
		autoExpandFormPropertyConfigList(noWildList, null);

		// The walk starts at level 1 with empty prefixes and the root treated as writable.
		expandProperties(this.formBeanClass, "", "", 1, true);

		properties = (DynaProperty[]) propertiesMap.values().toArray(
				new DynaProperty[propertiesMap.size()]);
		// Form names come from a HashSet, so their order is unspecified; bean names keep
		// registration order.
		this.formPropertyNames = getKeyStringArrayOfMap(this.formPropertiesMap);
		this.beanPropertyNames = (String[]) this.beanPropertyNameList
				.toArray(new String[this.beanPropertyNameList.size()]);
		this.requireMatchers = null;
		this.requireExcludeMatchers = null;
		this.toFormMatchers = null;
		this.toFormMatcherExcludes = null;
		this.excludeMatchers = null;
		this.includeMatchers = null;
		this.identityMatchers = null;
		this.identityExcludeMatchers = null;
		this.beanPropertyNameList = null;
		initBeanPropertyTree();

	}
	
	/**
	 * Every registered bean property except those marked toForm goes into the tree, so the tree
	 * holds the properties that flow back from the form to the bean.
	 */
	private void initBeanPropertyTree() {
		this.beanPropertyTree = new HashMap();
		for (int i = 0; i < this.beanPropertyNames.length; i++) {
			String beanPropertyName = this.beanPropertyNames[i];
			BeanFormPropertyConfig propertyConfig = getBeanFormPropertyByBeanPropertyName(beanPropertyName);
			if (propertyConfig.isToForm()) {
				continue;
			}
			insertPropToTree(propertyConfig);
		}
	}

	/** Key under which a tree node records the name of its identity property. */
	static final String IDENTITY = "com.calvitro.struts.form.BeanActionForm_IDENTITY";

	private void insertPropToTree(BeanFormPropertyConfig config) {

		String beanPropertyName = config.getBeanPropertyName();
		// Example: customer.address.id creates nodes customer and address, stores the config under
		// id in the address node, and if it is an identity records IDENTITY → "id" there.
		String[] names = StringUtils.split(beanPropertyName, '.');

		Map node = this.beanPropertyTree;
		for (int i = 0; i < names.length - 1; i++) {
			String name = names[i];
			if (node.get(name) == null) {
			   node.put(name,new HashMap()); 
			}
			node = (Map)node.get(name);
		}
		String name = names[names.length - 1];
		
		node.put(name, config);

		if (config.isIdentity()) {
			// A node may hold only one identity; a second one at the same level aborts with a
			// RuntimeException.
			if (node.get(IDENTITY) != null) {
				throw new RuntimeException("duplicate identity "
						+ beanPropertyName + " for action form "
						+ this.config.getName());
			}
			node.put(IDENTITY, name);
		}
		
	}


	/**
	 * Expands exact names from a pattern list and returns the configs actually created; names
	 * excluded globally or by aExcludeMatchers (which may be null) are skipped, and names that
	 * resolve to nothing or are already present are dropped.
	 */
	private List autoExpandFormPropertyConfigList(List nameList,
			PropertyNameMatchers aExcludeMatchers) {
		List retVal = new ArrayList();

		for (Iterator iter = nameList.iterator(); iter.hasNext();) {

			String beanPropertyName = (String) iter.next();
			if (this.excludeMatchers.match(beanPropertyName)) {
				continue;
			}
			if (aExcludeMatchers != null
					&& aExcludeMatchers.match(beanPropertyName)) {
				continue;
			}

			BeanFormPropertyConfig propertyConfig = addAutoExpandBeanProperty(beanPropertyName);

			if (propertyConfig != null) {
				retVal.add(propertyConfig);
			}

		}

		return retVal;
	}

	/**
	 * Example: "a.b, c.*, ,d" puts c.* into wildList and a.b and d into noWildList; blank entries
	 * left after trimming are ignored.
	 */
	private void processPatterns(String commaList, List wildList,
			List noWildList) {
		wildList.clear();
		noWildList.clear();

		if (commaList == null) {
			return;
		}
		String[] patterns = StringUtils.split(commaList, ',');

		for (int i = 0; i < patterns.length; i++) {
			patterns[i] = patterns[i].trim();
			if (StringUtils.isEmpty(patterns[i])) {
				continue;
			}
			if (StringUtils.contains(patterns[i], '*')) {
				wildList.add(patterns[i]);
			} else {
				noWildList.add(patterns[i]);
			}

		}

	}
	
	private BeanFormPropertyConfig addAutoExpandBeanProperty(
			String beanPropertyName) {
		
		// A null type means the path does not resolve on the bean class, so nothing is added.
		Class type = BeanHelper.getProperyType(this.formBeanClass,
				beanPropertyName);
		
		if (type == null) {
			return null;
		}
		
		// Example: customer.name becomes form property customer_name; an existing form property of
		// that name or a non-simple type makes this return null.
		String formPropertyName = beanPropertyName.replace('.', '_');
		if (propertiesMap.get(formPropertyName) == null && isSimple(type)) {
			return addAutoExpandBeanProperty(formPropertyName, beanPropertyName,type);
		} else {
			return null;
		}

	}
	
	private PropertyNameMatchers getPropertyNameMatchers(List names) {
		return new PropertyNameMatchers(names);
	}
	
	private PropertyNameMatchers getPropertyNameMatchers(String names) {
		return new PropertyNameMatchers(names);
	}
	
	/**
	 * Copies the keys through a HashSet; the array's order follows the set, not insertion.
	 */
	private static String[] getKeyStringArrayOfMap(Map map) {
		Set set = new HashSet();

		Iterator itor = map.keySet().iterator();
		while (itor.hasNext()) {
			String key = (String) itor.next();
			set.add(key);
		}

		return (String[]) set.toArray(new String[set.size()]);
	}

	/**
	 * Recursively walks readable getters, building form names joined with underscores and bean
	 * paths joined with dots, and adds simple properties matched by a pattern; it reads the
	 * build-time matchers, so it is only usable during introspect.
	 */
	protected void expandProperties(Class clazz, String prefixFormProperty,
			String prefixBeanProperty, int level, boolean parentWritable) {

		// Recursion stops once the level exceeds the deepest level of every active matcher, so
		// nothing deeper could match.
		if (level > this.requireMatchers.getMaxLevel()
				&& level > this.includeMatchers.getMaxLevel()
				&& level > this.toFormMatchers.getMaxLevel()
				&& (this.identityMatchers == null || level > this.identityMatchers
						.getMaxLevel())) {

			return;
		}

		PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(clazz);

		for (int i = 0; i < pds.length; i++) {

			if (pds[i] instanceof IndexedPropertyDescriptor) {
				continue;
			}

			// A property counts as writable only if it has a setter and every ancestor on the path
			// did too.
			boolean isWriteable = parentWritable
					&& (pds[i].getWriteMethod() != null);

			boolean isReadable = pds[i].getReadMethod() != null;
			if (isReadable) {
				String formPropertyName = prefixFormProperty
						+ pds[i].getName();
				// A form name already present, e.g. from an explicit descriptor, wins and is not
				// regenerated.
				if (propertiesMap.get(formPropertyName) != null) {
					continue;
				}

				String beanPropertyName = prefixBeanProperty
						+ pds[i].getName();

				if (this.excludeMatchers.match(level, beanPropertyName)) {
					continue;
				}

				Class propertyClass = pds[i].getPropertyType();
				if (propertyClass == null) {
					continue;
				}

				// Class-typed, Collection and array properties are neither added nor descended
				// into.
				if (this.isSkip(propertyClass)) {
					continue;

				}
				if (isSimple(propertyClass)) {
					BeanFormPropertyConfig propertyConfig = null;
					// Categories are tried in priority order require, identity, to-form, include;
					// only the first match applies, and a property matching none is not added.
					if (this.requireMatchers.match(level, beanPropertyName)
							&& !this.requireExcludeMatchers.match(level,
									beanPropertyName)) {
						propertyConfig = addAutoExpandBeanProperty(
								formPropertyName, beanPropertyName,
								propertyClass);
						propertyConfig.setRequired(true);
					} else if (!this.identityExcludeMatchers.match(level,
							beanPropertyName)
							&& identityMatchers != null
							&& this.identityMatchers.match(level,
									beanPropertyName)) {
						propertyConfig = addAutoExpandBeanProperty(
								formPropertyName, beanPropertyName,
								propertyClass);
						propertyConfig.setIdentity(true);
					} else if (this.toFormMatchers.match(level,
							beanPropertyName)
							&& !this.toFormMatcherExcludes.match(level,
									beanPropertyName)) {
						propertyConfig = addAutoExpandBeanProperty(
								formPropertyName, beanPropertyName,
								propertyClass);
						propertyConfig.setToForm(true);
						propertyConfig.setIdentity(false);
					} else if (this.includeMatchers.match(level,
							beanPropertyName)) {
						propertyConfig = addAutoExpandBeanProperty(
								formPropertyName, beanPropertyName,
								propertyClass);
					}
					// A property that cannot be written back to the bean is forced to to-form and
					// never an identity.
					if (propertyConfig != null && !isWriteable) {
						propertyConfig.setToForm(true);
						propertyConfig.setIdentity(false);
					}
				} else {

					// Non-simple types are descended into one level deeper, e.g. customer becomes
					// prefixes customer_ and customer. at level 2, carrying the writability down.
					expandProperties(propertyClass, formPropertyName + "_",
							beanPropertyName + ".", level + 1, isWriteable);
				}

			}
		}

	}
	
	/**
	 * Returns true for java.lang.Class, any Collection subtype and any array; the Class objects
	 * are looked up once and cached in static fields.
	 */
	private boolean isSkip(Class propertyClass) {
		
		Class classType = classClass;
		if (classType == null) {
			try {
				classType = Class.forName("java.lang.Class");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			classClass = classType;
		}
		if (propertyClass.equals(classType)) {
			return true;
		}
		classType = collectionClass;
		if (classType == null) {
			try {
				classType = Class.forName("java.util.Collection");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			collectionClass = classType;
		}
		if (classType.isAssignableFrom(propertyClass)) {
			return true;
		}
		if (propertyClass.isArray()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps the bean type to a form type: primitive boolean stays boolean, Boolean stays
	 * java.lang.Boolean, and every other simple type, e.g. Long or Date, is carried as
	 * java.lang.String.
	 */
	private BeanFormPropertyConfig addAutoExpandBeanProperty(
			String formPropertyName, String beanPropertyName,
			Class beanPropertyClass) {
		if (!isSimple(beanPropertyClass)) {
			throw new RuntimeException("class is not simple");
		}

		if (beanPropertyClass.equals(boolean.class)) {
			return addAutoExpandBeanProperty(formPropertyName,
					beanPropertyName, "boolean");
		}
		Class booleanType = booleanWrapperClass;
		if (booleanType == null) {
			try {
				booleanType = Class.forName("java.lang.Boolean");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			booleanWrapperClass = booleanType;
		}

		if (beanPropertyClass.equals(booleanType)) {
			return addAutoExpandBeanProperty(formPropertyName,
					beanPropertyName, "java.lang.Boolean");
		}
		return addAutoExpandBeanProperty(formPropertyName, beanPropertyName,
				"java.lang.String");

	}
	
	private BeanFormPropertyConfig addAutoExpandBeanProperty(
			String formPropertyName, String beanPropertyName, String type) {
		BeanFormPropertyConfig beanFormPropertyConfig = new BeanFormPropertyConfig();
		beanFormPropertyConfig.setName(formPropertyName);
		beanFormPropertyConfig.setBeanPropertyName(beanPropertyName);

		// Unless identity-excluded, identity is taken from identityMatchers when identities are
		// configured; otherwise any nested path, such as customer.id, defaults to identity.
		if (!this.identityExcludeMatchers.match(beanPropertyName)) {
			if (this.identityMatchers != null) {
				if (this.identityMatchers.match(beanPropertyName)) {
					beanFormPropertyConfig.setIdentity(true);
				}
			} else if (StringUtils.contains(beanPropertyName, '.')) {
				beanFormPropertyConfig.setIdentity(true);
			}

		}

		beanFormPropertyConfig.setType(type);
		// Primitive booleans start as "false" so a new form instance holds a value.
		if (type.equals("boolean")) {
			beanFormPropertyConfig.setInitial("false");
		}

		beanFormPropertyConfig.freeze();

		// Registration plus the auto-expand list entry lets newInstance apply the initial value.
		addBeanProperty(beanFormPropertyConfig);

		autoExpandFormPropertyConfigList.add(beanFormPropertyConfig);

		return beanFormPropertyConfig;

	}

	/**
	 * Registers a bean-mapped property under both names, records the bean side's real type (e.g.
	 * Long while the form type is String), appends the bean name and exposes a DynaProperty with
	 * the form type.
	 */
	protected void addBeanProperty(
			BeanFormPropertyConfig beanFormPropertyConfig) {
		this.formPropertiesMap.put(beanFormPropertyConfig.getName(),
				beanFormPropertyConfig);
		this.beanPropertiesMap.put(beanFormPropertyConfig
				.getBeanPropertyName(), beanFormPropertyConfig);

		beanFormPropertyConfig.setBeanPropertyType(BeanHelper
				.getProperyType(this.formBeanClass, beanFormPropertyConfig
						.getBeanPropertyName()));

		this.beanPropertyNameList.add(beanFormPropertyConfig
				.getBeanPropertyName());
		addDynaProperty(beanFormPropertyConfig.getName(),
				beanFormPropertyConfig.getTypeClass());
	}
	
	protected void addDynaProperty(String formPropertyName, Class type) {
		// Replaces any dynamic property already registered under the same name.
		propertiesMap.put(formPropertyName, new DynaProperty(formPropertyName,
				type));
	}

	/**
	 * True only when the class is exactly java.lang.Class; the name argument is not consulted.
	 */
	protected boolean isSkipProperty(String name, Class clazz) {
		
		Class classType = classClass;
		if (classType == null) {
			try {
				classType = Class.forName("java.lang.Class");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			classClass = classType;
		}
		
		if (classType == clazz) {
			return true;
		}

		return false;
	}
	
	/**
	 * True for Map and Collection subtypes and for arrays, using lazily cached Class lookups.
	 */
	protected boolean canMapToMap(Class clazz) {
		Class mapType = mapClass;
		if (mapType == null) {
			try {
				mapType = Class.forName("java.util.Map");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mapClass = mapType;
		}
		
		if (mapType.isAssignableFrom(clazz)) {
			return true;
		}
		Class collectionType = collectionClass;
		if (collectionType == null) {
			try {
				collectionType = Class.forName("java.util.Collection");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			collectionClass = collectionType;
		}
		
		
		if (collectionType.isAssignableFrom(clazz)) {
			return true;
		}

		if (clazz.isArray()) {
			return true;
		}

		return false;
	}

	protected boolean isSimple(Class clazz) {
		for (int i = 0; i < simpleClasses.length; i++) {
			if (simpleClasses[i].isAssignableFrom(clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Routes introspection requested with a FormBeanConfig to the BeanFormConfig version; any
	 * other config type fails the cast with ClassCastException.
	 */
	protected void introspect(FormBeanConfig config) {
		introspect((BeanFormConfig) config);

	}

	public BeanFormPropertyConfig getBeanFormPropertyConfigByFormPropertyName(
			String formPropertyName) {
		return (BeanFormPropertyConfig) this.formPropertiesMap
				.get(formPropertyName);
	}

	public BeanFormPropertyConfig getBeanFormPropertyByBeanPropertyName(
			String beanPropertyName) {
		return (BeanFormPropertyConfig) this.beanPropertiesMap
				.get(beanPropertyName);
	}

	public DynaBean newInstance() throws IllegalAccessException,
			InstantiationException {
		// After the superclass creates the bean, each auto-expanded property is set to its initial
		// value converted to its form type, e.g. Boolean.FALSE for a boolean property.
		DynaBean dynaBean = super.newInstance();

		for (Iterator iter = this.autoExpandFormPropertyConfigList.iterator(); iter
				.hasNext();) {
			FormPropertyConfig prop = (FormPropertyConfig) iter.next();
			dynaBean.set(prop.getName(), prop.initial());

		}

		return dynaBean;
	}

	public String[] getBeanPropertyNames() {
		return this.beanPropertyNames;
	}
	
	public String[] getFormPropertyNames() {
		return this.formPropertyNames;
	}

	/**
	 * Replaces the simple-type list for all instances; only introspection that runs afterwards
	 * sees the change.
	 */
	public static void setSimpleClasses(Class[] simpleClasses) {
		BeanFormClass.simpleClasses = simpleClasses;
	}

	public FormPropertyConfig[] getOtherProperties() {
		return otherProperties;
	}
	
	public Map getBeanPropertyTree() {
		return this.beanPropertyTree;
	}

	
	/**
	 * Lazily filled Class caches shared by all instances, set on first use by the methods above.
	 */
	static Class booleanWrapperClass;
	static Class beanFormClass;
	static Class classClass;
	static Class collectionClass;
	static Class mapClass;
	

}
