/*
 * Copies values in both directions between this Struts dynamic form and a plain JavaBean of the
 * class configured on the form's BeanFormClass. Going to the form, each mapped bean property is
 * read and either turned into a String by a Converter or, for boolean properties, copied as is.
 * Going to the bean, the form's property tree is walked recursively: leaf configs are converted
 * from the form's strings and set on the bean, and nested maps become child beans. Child beans are
 * reused, created with newInstance, or fetched by id through a BeanLoader. Every public entry
 * point calls initClass first, because formClass and beanClass are read from the dyna class on
 * each call.
 */
package com.calvitro.struts.form;

import com.calvitro.struts.form.beanloader.BeanLoader;
import com.calvitro.struts.form.beanloader.DefaultBeanLoader;
import com.calvitro.struts.form.beanloader.UnableToLoadException;
import com.calvitro.struts.form.config.BeanFormPropertyConfig;
import com.calvitro.struts.form.converter.Converter;
import com.calvitro.struts.form.converter.ConverterLocator;
import com.calvitro.struts.form.converterLocators.DefaultConvertLocator;
import com.calvitro.utils.BeanHelper;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * bean form
 */
public class BeanForm extends DynaValidatorForm {

	/**
	 * 日志，用于跟踪调试
	 */
	private Log log = LogFactory.getLog("beanForm populate");

	/**
	 * 分隔线，用于区分某几个属性的处理
	 */
	private static final String DELIMIT_LINE = "------------------------------------";

	/**
	 * to_bean 表示值从form移入到bean
	 */
	public static final String TO_BEAN = "to_bean";

	/**
	 * to_form 表示值从bean移入到form
	 */
	public static final String TO_FORM = "to_form";

	/**
	 * bean property tree 中记录id属性名的键
	 */
	private static final String IDENTITY = BeanFormClass.IDENTITY;
	
	/**
	 * 根据populate 的 mode来调用相应的方法
	 * 
	 * @param bean
	 *            数据bean
	 * @param mode
	 *            转换方向
	 */
	public void populate(Object bean, String mode) {
		// Any mode other than TO_FORM or TO_BEAN ends in a RuntimeException.
		if (mode.equals(TO_FORM)) {
			populateToForm(bean);
		} else if (mode.equals(TO_BEAN)) {
			populateToBean(bean);
		} else {
			throw new RuntimeException("mode error");
		}
	}

	/**
	 * 初始化bean配置
	 */
	protected void initClass() {
		// The dyna class is expected to be a BeanFormClass; the cast fails otherwise. Both fields
		// are refreshed here, and every other method reads them afterwards.
		formClass = (BeanFormClass) getDynaClass();
		beanClass = formClass.getFormBeanClass();
	}

	/**
	 * 配置的bean类属性
	 */
	protected BeanFormClass formClass;

	/**
	 * 配置的bean类
	 */
	protected Class beanClass;

	/**
	 * 检查是否是配置的bean类
	 * 
	 * @param bean
	 */
	private void checkBean(Object bean) {
		// A null bean passes this check; the public callers reject null before they get here.
		if (bean != null && !beanClass.isInstance(bean)) {
			throw new IllegalArgumentException(new StringBuffer(
					"bean must be instance of").append(beanClass.getName())
					.toString());
		}
	}

	/**
	 * 把bean的内容搬到form里
	 * 
	 * @param bean
	 */
	public void populateToForm(Object bean) {
		// An empty exclusion list means every configured bean property is copied.
		populateToForm(bean, new String[0]);
	}

	/**
	 * 搜索str是否在list内
	 * 
	 * @param str
	 * @param list
	 * @return
	 */
	private boolean in(String str,String[] list){
		// This is a linear exact-match scan. A null list, or a null str with a non-empty list,
		// would throw NullPointerException, so callers pass empty arrays rather than null.
		for(int i = 0; i<list.length; i++){
			if(str.equals(list[i])){
				return true;
			}
		}
		return false;
	}
	/**
	 * 把bean的内容搬到form里 （除了在execpts中的）
	 * 
	 * @param bean
	 */
	public void populateToForm(Object bean, String[] execpts) {
		if (bean == null) {
			throw new IllegalArgumentException("bean mustn't be null");
		}
		initClass();

		log.info("start to populate to form ");

		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("form name: ").append(formClass.getName())
					.toString());
			log.info(new StringBuffer("bean class name: ").append(beanClass)
					.toString());
		}

		checkBean(bean);

		// The loop is driven by the bean property names, and each name is looked up to find its
		// form property config.
		String[] propertyNames = formClass.getBeanPropertyNames();

		for (int i = 0; i < propertyNames.length; i++) {

			// 对每个属性执行
			String beanPropertyName = propertyNames[i];

			log.info(DELIMIT_LINE);

			if(log.isInfoEnabled()){
				log.info(new StringBuffer("bean property name: ").append(
						beanPropertyName).toString());
			}
			// Properties named in execpts leave their form value untouched.
			if(in(beanPropertyName,execpts)){
				if(log.isInfoEnabled()){
					log.info(new StringBuffer(
					"property excluded\n")
					.toString());
				}
				continue;
			}
			
			BeanFormPropertyConfig config = formClass
					.getBeanFormPropertyByBeanPropertyName(beanPropertyName);
			
			if (log.isInfoEnabled()) {
				log.info(new StringBuffer("form property name: ").append(
						config.getName()).toString());
			}

			// 得到bean属性值
			Object bv = BeanHelper.getBeanPropertyValue(bean, config
					.getBeanPropertyName());

			if (log.isInfoEnabled()) {
				log.info(new StringBuffer("bean property value: ").append(
						bv).toString());
			}
						
			// 根据boolean 类型，值不发生变化搬动
			if (!config.getTypeClass().equals(Boolean.class) && !config.getTypeClass().equals(
					boolean.class)) {
				// String才要convert

				if (config.getTypeClass().equals(String.class)) {
					
					// Only String-typed form properties are written on this path, so a form
					// property of any other non-boolean type is skipped. A null bean value gives a
					// null form value without calling the converter.
					String formValue = null;					
					
					if(bv!=null){						
						formValue = getConverter(config).getAsString(bv);
					}
								
					if (log.isInfoEnabled()) {
						log.info(new StringBuffer("form property value: ")
								.append(bv).toString());
					}

					
					set(config.getName(), formValue);
				}
			} else {
				
				// Boolean and boolean form properties take the bean value unconverted.
				if (log.isInfoEnabled()) {
					log.info(new StringBuffer("form property value: ").append(
							bv).toString());
				}

				set(config.getName(), bv);
			}

			log.info(DELIMIT_LINE);
			log.info("");

		}

		log.info("populating to form ends");
	}

	/**
	 * 创建一个bean，并把form中的数据搬动到bean
	 * 
	 * @param includeOnly
	 *            要搬动的property
	 * @return
	 */
	public Object newBean(String[] includeOnly,String[] execpts) {

		initClass();

		Object bean = null;
		
		try {
			// The bean class needs an accessible no-argument constructor; any failure is rethrown
			// as IllegalArgumentException naming the class.
			bean = beanClass.newInstance();
		} catch (Throwable ex) {
			throw new IllegalArgumentException(new StringBuffer(
					"Cannot create instance of class '").append(
					beanClass.getName()).append("': ").append(ex).toString());
		}

		// A null includeOnly means no include filter applies, so every tree property not in
		// execpts is copied.
		populateToBean(bean, includeOnly,execpts);

		return bean;
	}
	
	/**
	 * 创建一个bean，并把form中的数据搬动到bean
	 * 
	 * @param includeOnly
	 *            要搬动的property
	 * @return
	 */
	public Object newBean(String[] includeOnly) {
		return newBean(includeOnly,new String[0]);
	}

	/**
	 * 创建一个bean，并把form中的数据搬动到bean
	 * 
	 * @return
	 */
	public Object newBean(HttpServletRequest request,String[] execpts) {		
		// Only bean properties whose form property appears as a request parameter are copied.
		return newBean(getBeanPropertyNames(request),execpts);
	}
	
	private String[] getBeanPropertyNames(HttpServletRequest request){
		initClass();
		
		// Parameter names with no matching form property config are dropped. If none match, the
		// result is an empty array, and an empty includeOnly copies nothing at all, which is not
		// the same as null.
		String[] names = getRequestParameterNames(request);
				
		List proNames = new ArrayList();
		
		for(int i=0;i<names.length;i++){
			BeanFormPropertyConfig config = formClass.getBeanFormPropertyConfigByFormPropertyName(names[i]);
			
			if(config!=null){
				proNames.add(config.getBeanPropertyName());
			}
		}
				
		return (String[]) proNames.toArray(new String[proNames.size()]);		
	}
	
	/**
	 * 创建一个bean，并把form中的数据搬动到bean
	 * 
	 * @return
	 */
	public Object newBean(HttpServletRequest request) {		
		return newBean(getBeanPropertyNames(request),new String[0]);
	}

	/**
	 * 创建一个bean，并把form中的数据搬动到bean
	 * 
	 * @return
	 */
	public Object newBean() {
		// The cast picks the String[] overload and passes a null include list, which means copy
		// everything.
		return newBean((String[])null);
	}

	/**
	 * 把form中的所有数据搬动到bean
	 * 
	 * @param bean
	 */
	public void populateToBean(Object bean) {
		populateToBean( bean, (String[])null);
	}

	
	/**
	 * 把form中的指定数据搬动到bean
	 * 
	 * @param bean
	 *            目的bean实例
	 * @param request
	 *            其参数名决定要搬动的属性
	 */
	public void populateToBean(Object bean,HttpServletRequest request,String[] execpts) {
		populateToBean(bean,getBeanPropertyNames(request),execpts);		
	}		
	
	/**
	 * 把form中的指定数据搬动到bean
	 * 
	 * @param bean
	 *            目的bean实例
	 * @param request
	 *            其参数名决定要搬动的属性
	 */
	public void populateToBean(Object bean,HttpServletRequest request) {
		populateToBean(bean,getBeanPropertyNames(request),new String[0]);
		
	}
	
	/**
	 * 得到request中所有的参数名
	 * @param request
	 * @return
	 */
	private String[] getRequestParameterNames(HttpServletRequest request){
		
		// Only the parameter names are used; the values are not read.
		Set keys = request.getParameterMap().keySet();
		
		String[] pn = (String[]) keys.toArray(new String[keys.size()]);
		
		return pn;
	}
	
	/**
	 * 把form中的指定数据搬动到bean
	 * 
	 * @param bean
	 *            目的bean实例
	 * @param includeOnly
	 *            bean 属性名的数组
	 */
	public void populateToBean(Object bean, String[] includeOnly) {
		populateToBean( bean, includeOnly,new String[0]);
	}

	/**
	 * 根据 includeOnly 和 execpts 条件把form中的指定数据搬动到bean
	 * 
	 * @param bean
	 *            目的bean实例
	 * @param includeOnly
	 *            bean 属性名的数组
	 */
	public void populateToBean(Object bean, String[] includeOnly,
			String[] execpts) {
		
		if (bean == null) {
			throw new IllegalArgumentException("bean mustn't be null");
		}

		initClass();

		log.info("start to populate to bean");

		if (log.isInfoEnabled()) {
			log.info(new StringBuffer("form name: ").append(formClass.getName())
					.toString());
			log.info(new StringBuffer("bean class name: ").append(beanClass)
					.toString());
		}
		
		checkBean(bean);

		// The tree maps bean property names either to a BeanFormPropertyConfig (a leaf) or to a
		// nested Map for a child bean. The IDENTITY key holds the name of the entry that acts as
		// that level's id.
		Map tree = formClass.getBeanPropertyTree();

		// The empty prefix makes top-level full names plain property names, such as "address".
		populateToBean(bean, tree, includeOnly, execpts,"");

		log.info("populating to bean ends");
	}
	/**
	 * 判断bean属性是否在include和execpts之中
	 * 
	 * @return
	 */
	private boolean toPopulate(BeanFormPropertyConfig config,
			String[] include, String[] execpts) {

		// When include is non-null it acts as a whitelist. Exclusion is checked second, so a name
		// found in both lists is excluded.
		if (include != null && !in(config.getBeanPropertyName(),include)) {
			if(log.isInfoEnabled()){
				log.info("property not in includeOnly");
			}
				
			return false;
		}

		if (in(config.getBeanPropertyName(),execpts)) {
			
			if(log.isInfoEnabled()){
				log.info("property in excludes");
			}
			
			return false;
		}

		return true;
	}

	/**
	 * 把值根据parentnode中的内容从form搬动到parentBean，递归算法 parentNode是一个map，
	 * 建立时主要用到的键有，bean属性名，字符串属性 com.calvitro.struts.form.BeanActionForm_IDENTITY
	 * 用于记录id 元素如果是BeanFormPropertyConfig实例，类型为点对点，否则即map是?：*的对应关系
	 * 
	 * @param parentBean
	 * @param parentNode
	 * @param includeOnly
	 * @param execpts
	 */
	public void populateToBean(Object parentBean, Map parentNode,
			String[] includeOnly, String[] execpts,String parentFullPropertyName) {
		
		BeanFormPropertyConfig id = null;
		
		// IDENTITY maps to a property name, and that name maps to the id config, so two lookups
		// are needed.
		if(parentNode.get(IDENTITY)!=null){
			id = ((BeanFormPropertyConfig) parentNode
					.get(parentNode.get(IDENTITY)));
		}
		
		Iterator itor = parentNode.keySet().iterator();

		while (itor.hasNext()) {

			
			
			String propertyName = (String) itor.next();

			// The IDENTITY entry is a marker that holds a name, not a property, so it is never
			// copied.
			if (propertyName.equals(IDENTITY)) {
				continue;
			}
			
			// The id config of this level is skipped. At nested levels it was already used by the
			// caller to pick this bean through loadBean.
			Object node = parentNode.get(propertyName);

			// 调过id字段
			if (node.equals(id)) {
				continue;
			}

			// A leaf config means the form value is converted and set directly under the tree key,
			// which is used as the bean property name.
			if (node instanceof BeanFormPropertyConfig) {
				// 对每个属性执行

				log.info(DELIMIT_LINE);				
				
				BeanFormPropertyConfig config = (BeanFormPropertyConfig) node;

				if (log.isInfoEnabled()) {
					log.info(new StringBuffer("form property name: ").append(config.getName()).toString());
					log.info(new StringBuffer("bean property name: ").append(config.getBeanPropertyName()).toString());
				}

				if (toPopulate(config, includeOnly, execpts)) {
										
					if (log.isInfoEnabled()) {
						log.info(new StringBuffer("form property value: ").append(get(config.getName())).toString());
					}

					Object val = getBeanPropertyValueFromForm(config);
					
					if (log.isInfoEnabled()) {
						log.info(new StringBuffer("bean property value: ").append(val).toString());
					}

					// Null values are set as well, so an empty form field clears the bean
					// property.
					setSimpleProperty(parentBean, propertyName, val);
					
				}

				log.info(DELIMIT_LINE);
				log.info("");
			} else {
								
				// node是map对应的子bean的property				
				log.info(DELIMIT_LINE);

				// For example, prefix "address" and key "city" give "address.city". This full name
				// is only logged and passed down to deeper levels.
				String fullPropertyName = getFullPropertyName(parentFullPropertyName,propertyName);				
				
				if(log.isInfoEnabled()){
					log.info(new StringBuffer("property bean name: ")
							.append(fullPropertyName).toString());
				}
				
				Map map = (Map) node;

				
				// The existing child value is read first so it can be reused or compared by id.
				Object bean = null;
				
				// 先读出老的bean实例
				Object oldBean = getSimpleProperty(parentBean, propertyName);

				// 看该值是够包含identity，如果包含，说明不是1-1的对应关系					
				String idname = (String) map
						.get(IDENTITY);
				
				// A child map with an identity is resolved by id value, not by reusing or creating
				// an instance.
				if (idname != null) {

					BeanFormPropertyConfig idConfig = (BeanFormPropertyConfig) map
							.get(idname);
					
					if(log.isInfoEnabled()){
						log.info(new StringBuffer("identity form property name: ").append(idConfig.getName()).toString());
						log.info(new StringBuffer("identity bean property name: ").append(idConfig.getBeanPropertyName()).toString());
					}
					
					// When the id property is filtered out, the child is left exactly as it was
					// and its subtree is not visited.
					if (toPopulate(idConfig, includeOnly, execpts)) {
											
						if(log.isInfoEnabled()){
							log.info(new StringBuffer("identity form property value: ").append(get(idConfig.getName())).toString());
						}
						
						Object idvalue =  getBeanPropertyValueFromForm(idConfig) ;
						
						if(log.isInfoEnabled()){
							 log.info(new StringBuffer("identity bean property value: ").append(idvalue).toString());
						}
						
						// The declared property type of the parent, not the old bean's runtime
						// class, is the type the loader is asked for.
						bean = loadBean(oldBean,getPropertyType(parentBean,propertyName),
								idname, idvalue);
											
					} else {
						
						continue;
					}
				} else {					
					log.info("identity not found");
					
					// With no identity, an existing child is reused; otherwise the declared type
					// is instantiated.
					if(oldBean == null){
						Class type = getPropertyType(parentBean,propertyName);
						try{
							log.info("old property bean is null,try newInstance");
							// If instantiation fails, for example on an interface or abstract
							// type, the child becomes null and its subtree is skipped.
							bean = type.newInstance();
						}catch(Throwable e){
							
							if(log.isInfoEnabled()){
								log.info(new StringBuffer("newInstance failed, property bean nulled, class: ")
										.append(type).append(", reason: ")
										.append(e)
										.toString());
							}						
							// 说明不能实例化
							bean = null;
						}
					}else{
						log.info("old property bean is not null,do nothing");
						bean = oldBean;
					}					
				}

				// The resolved child is always written back, even when it is null or the same
				// instance.
				setSimpleProperty(parentBean, propertyName, bean);

				log.info(DELIMIT_LINE);
				log.info("");
				
				// Recursion goes depth-first into the child map with the same filters, so nested
				// properties must be named by their own bean property names in includeOnly and
				// execpts.
				if (bean != null) {
					// 递归setProperty
					populateToBean(bean, map, includeOnly, execpts,fullPropertyName);
				}

			}
		}		
	}

	/**
	 * A null or empty prefix adds no dot: ("", "name") gives "name" and ("a", "b") gives "a.b".
	 */
	private String getFullPropertyName(String prefix, String propertyName) {
		StringBuffer buf = new StringBuffer();
		
		buf.append(prefix);
		
		if(!StringUtils.isEmpty(prefix))
			buf.append('.');
		
		buf.append(propertyName);
		
		return buf.toString();
	}
		
	private Class getPropertyType(Object bean,String property){
		if (bean == null) {
            throw new RuntimeException("can't get simple property from null");
        }

        if (property == null) {
            throw new RuntimeException("propertyName can't be null");
        }

        try {
        	// Any failure, including an unknown property, is rethrown as a RuntimeException that
        	// names the class, object and property.
        	return PropertyUtils.getPropertyType(bean,property);

        } catch (Throwable e) {
            StringBuffer buff = new StringBuffer();
            buff.append("can't get property type , class:");
            buff.append(bean.getClass());
            buff.append(" object:");
            buff.append(bean);
            buff.append(" property name:");
            buff.append(property);
            throw new RuntimeException(buff.toString());
        }
	}
	
	/**
	 * 从对象中得到简单属性
	 * 
	 * @param bean
	 * @param property
	 * @return
	 */
	private Object getSimpleProperty(Object bean, String property) {
        if (bean == null) {
            throw new RuntimeException("can't get simple property from null");
        }

        if (property == null) {
            throw new RuntimeException("propertyName can't be null");
        }

        try {
        	// getSimpleProperty does not accept nested or indexed expressions, so only direct
        	// properties of this bean are read.
        	return PropertyUtils.getSimpleProperty(bean,property);

        } catch (Throwable e) {
            StringBuffer buff = new StringBuffer();
            buff.append("can't get simple property , object: ");
            buff.append(bean);
            buff.append(" ,class: ");
            buff.append(bean.getClass().getName());
            buff.append(",property:");
            buff.append(property);
            buff.append(",reason: ");
            buff.append(e);
            throw new RuntimeException(buff.toString());
        }
    }
	
	private void setSimpleProperty(Object bean, String property, Object value) {
        if (bean == null) {
            throw new RuntimeException("can't set simple property to null");
        }

        if (property == null) {
            throw new RuntimeException("propertyName can't be null");
        }

        try {
            // Failures such as a missing setter or a type mismatch become RuntimeException with
            // the value included in the message.
            PropertyUtils.setSimpleProperty(bean, property, value);
        } catch (Throwable e) {
            StringBuffer buff = new StringBuffer();
            buff.append("can't set simple property , object: ");
            buff.append(bean);
            buff.append(" ,class: ");
            buff.append(bean.getClass().getName());
            buff.append(",property:");
            buff.append(property);
            buff.append(",value:");
            buff.append(value);
            buff.append(",reason: ");
            buff.append(e);
            throw new RuntimeException(buff.toString());
        }
    }
	
	/**
	 * 通过bean loader读出instance，必须判断原先instance是否为空
	 * @param bean
	 * @param beanType
	 * @param idPropertyName
	 * @param idValue
	 * @return
	 */
	private Object loadBean(Object bean,Class beanType,
			String idPropertyName,Object idValue){
						
		boolean toLoad = true;
		
		// A null id value means the child is cleared: null is returned and no loader is consulted.
		if (idValue == null) {
			
			log.info("property bean is nulled");
			
			// idvalue 为空，说明bean值为空
			bean = null;
			toLoad = false;
		}

		// If the current child already has an equal id value, it is kept and nothing is loaded.
		// Equality uses idValue.equals, so the two ids must be of the same type to match.
		if(toLoad && bean!=null){
			
			Object oldidvalue = getSimpleProperty(bean,idPropertyName);
							
			// 如果两个id相等，则不引入bean
			if (idValue.equals(oldidvalue)) {
				
				log.info("id value equeals oldIdValue ,not to load");
				
				toLoad = false;
			} 						 
		}	
		
		// The per-form loader is tried first. On UnableToLoadException it falls back to the
		// default loader.
		if(toLoad && beanLoader!=null){
			
			log.info("bean loader found");
			try{
				bean = beanLoader.load(beanType,idPropertyName,
						(Serializable)(idValue));
				log.info("bean loaded");
				toLoad = false;
			}catch(UnableToLoadException ex){
				log.info("unable to load");
				toLoad = true;
			}								
		}
		
		// The fallback is reached when the loader is null or failed. If the default loader fails
		// too, the previous child instance is returned unchanged.
		if(toLoad){
			
			log.info("try default bean loader");
			
			try{
				bean = defaultDefaultBeanLoader.load(beanType,idPropertyName,
						(Serializable)(idValue));
				log.info("bean loaded");
			}catch(UnableToLoadException ex){
				log.info("unable to load");
			}
		}						
		
		// The id value is cast to Serializable for both loaders, so a non-serializable id throws
		// ClassCastException.
		return bean;
	}
	
	/**
	 * 根据form的值和类型转换得到bean property值
	 * @param config
	 * @return
	 */
	private Object getBeanPropertyValueFromForm(BeanFormPropertyConfig config){
		Object val = null;

		// 根据boolean 类型，值不变动
		if (config.getTypeClass().equals(boolean.class)
				|| config.getTypeClass().equals(Boolean.class) ) {
			// Boolean properties bypass conversion and keep whatever object the form holds.
			val = get(config.getName());
		} else {
			String propertyValue = getString(config.getName());

			// A null or "" form string yields null, and no converter is looked up.
			if (StringUtils.isEmpty(propertyValue)) {
				// 当值为空时，把val设置为null			
			} else {
				Converter convert = getConverter(config);
				
				val = convert.getAsObject(config.getBeanPropertyType(),
						propertyValue);
			}
		}		
		return  val;
	}
	
	private Converter getConverter(BeanFormPropertyConfig config){
		Converter convert = null;

		// Lookup order: a converter named on the config wins. Otherwise the locator is asked by
		// bean class and property name, then by the property's type.
		if (config.getConverter() == null) {
			
			convert = converterLocator.getConverter(beanClass, config
					.getBeanPropertyName());
			
			if(convert == null){
				convert = converterLocator.getConverter(config.getBeanPropertyType());	
			}
			
		} else {
			convert = converterLocator.getConverter(config.getConverter());			
		}

		// Having no converter is an error, not a silent pass-through.
		if (convert == null) {
			throw new RuntimeException(new StringBuffer(
					"convert not found for class:").append(
					beanClass.getName()).append(",property:").append(
					config.getBeanPropertyName()).toString());
		}
		return convert;
	}
	/**
	 * 本form使用的bean Loader
	 */
	protected BeanLoader beanLoader = defultBeanLoader;

	/**
	 * 设置本form使用的bean Loader
	 * @param beanLoader
	 */
	public void setBeanLoader(BeanLoader beanLoader) {
		// This overrides the loader taken at construction from the static defultBeanLoader.
		// Instance initializers copy the static values once, so later changes to the statics do
		// not reach existing forms.
		this.beanLoader = beanLoader;
	}

	/**
	 * 用于设置默认的bean Loader,通过静态模块，只能在系统启动时设置？
	 */
	protected static BeanLoader defultBeanLoader = null;
	
	/**
	 * 默认的 DefaultBeanLoader
	 */
	protected static final BeanLoader defaultDefaultBeanLoader = DefaultBeanLoader
			.getInstance();
	
	/**
	 * 本form使用的 converter locator
	 */
	protected ConverterLocator converterLocator = defaultConverterLocator;

	/**
	 * 默认的 converter locator，通过全局静态变量，只能在系统启动时设置
	 */
	protected static ConverterLocator defaultConverterLocator = DefaultConvertLocator
			.getInstance();

	public static void setDefaultConverterLocator(
			ConverterLocator defaultConverterLocator) {
		// Only forms constructed after this call pick up the new locator, because converterLocator
		// is copied at construction.
		BeanForm.defaultConverterLocator = defaultConverterLocator;
	}

	/**
	 * 设置本form使用的converter locator
	 * @param convertLocator
	 */
	public void setConverterLocator(ConverterLocator convertLocator) {
		// The locator set here serves every later getConverter call on this form.
		this.converterLocator = convertLocator;
	}
	
    private PropertyDescriptor getPropertyDescriptor(String name) {   
    	
    	// Descriptors are looked up on the runtime class, so a subclass's getters and setters are
    	// found. A null result means no such JavaBean property.
    	PropertyDescriptor[] descs =    PropertyUtils.getPropertyDescriptors(this.getClass());
    	
        for (int i = 0; i < descs.length; i++) {
			if(descs[i].getName().equals(name)){
				return descs[i];
			}
		}
        
        return null;
    }
    
	public Object get(String name){

		initClass();
		
		// Names listed as other properties are served by real getters on this form object instead
		// of the dynamic value map.
		FormPropertyConfig[] conf = formClass.otherProperties;
		if(conf==null){
			conf = new FormPropertyConfig[0];
		}
		
		for (int i = 0; i < conf.length; i++) {
			FormPropertyConfig config = conf[i];
			if(name.equals(config.getName())){
				return getOtherPropertyValue(name);
			}
		}	
		
		// Names that are not listed fall through to the normal dynamic property lookup.
		return super.get(name);		
	}
	
	private Object getOtherPropertyValue(String name){
		
        // Both a missing descriptor and a missing getter give the same "Unknown property" error.
        PropertyDescriptor descriptor = getPropertyDescriptor(name);
       
        if( descriptor == null ) {
            throw new RuntimeException(new StringBuffer("Unknown property '").
                 append(name).
                 append("'").
                toString());
        }
        
        // Exceptions from the getter, including the reflective wrapper, are rethrown as
        // RuntimeException carrying the cause's text.
        Method m = descriptor.getReadMethod();
        
        if( m == null) {
        	throw new RuntimeException(new StringBuffer("Unknown property '").
                   append(name).
                   append("'").
                  toString());
         
        }
        
        try{
        	return m.invoke(this);
        	
        }catch(Throwable e){
        	throw new RuntimeException(new StringBuffer("read property ").
        			append(name).append(" error:").
        			append(e).toString());
        	
        }				
	}
	
	public void set(String name, Object value){
		initClass();
		
		FormPropertyConfig[] conf = formClass.otherProperties;
		
		if(conf==null){
			conf = new FormPropertyConfig[0];
		}
			
		for (int i = 0; i < conf.length; i++) {
			FormPropertyConfig config = conf[i];
			// A matching name is passed to the JavaBean setter. The loop keeps scanning, and
			// super.set is still called afterwards for every name.
			if(name.equals(config.getName())){
				setOtherPropertyValue(name, value);
			}
		}
		
		super.set(name,value);		
	}	
		
	private void setOtherPropertyValue(String name,Object value){		
		   PropertyDescriptor descriptor = getPropertyDescriptor(name); 
	       // The descriptor is dereferenced without a null check, so an unlisted name would fail
	       // here with NullPointerException.
	       Method m = descriptor.getWriteMethod();
	       
	    
	        if( m == null) {
	        	throw new RuntimeException(new StringBuffer("Unknown property '").
	                   append(name).
	                   append("'").
	                  toString());
	         
	        }
	        
	        try{
	        	m.invoke(this,new Object[]{value});
	        	
	        }catch(Throwable e){
	        	throw new RuntimeException(new StringBuffer("read property ").
	        			append(name).append(" error:").
	        			append(e).toString());	        	
	        }				
	}
}
