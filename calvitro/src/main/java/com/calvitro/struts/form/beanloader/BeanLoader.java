package com.calvitro.struts.form.beanloader;

import java.io.Serializable;

/**
 * statemement: used for define the loadBean method<br>
 */

public interface BeanLoader
{

	/**
	 * Builds a bean of beanClass identified by id, where beanKeyName names the property that holds
	 * the id.
	 */
	public Object load(Class beanClass, String beanKeyName, Serializable id)
			throws UnableToLoadException;
}
