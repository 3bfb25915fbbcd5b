/*
 * Builds a bean of a given class for an id value, first through a public one-argument constructor
 * whose parameter accepts the id, and otherwise through the no-argument constructor followed by
 * setting the named property to the id. One shared instance is reached through getInstance. Every
 * failure surfaces as a RuntimeException whose message names the class and the cause.
 */
package com.calvitro.struts.form.beanloader;

import java.io.Serializable;
import java.lang.reflect.Constructor;

import org.apache.commons.beanutils.PropertyUtils;

public class DefaultBeanLoader implements BeanLoader
{

	//singleton
	protected DefaultBeanLoader()
	{
	}

	public Object load(Class beanClass, String beanKeyName, Serializable id)
	{
		//create a new one by constructor has one parameter and it's type matches
		Constructor constructor = getConstructor(beanClass, id);
		// A matching constructor wins outright, so the property named by beanKeyName is never set
		// on that path.
		if (constructor != null)
		{
			try
			{
				return constructor.newInstance(new Object[]
				{ id });
			}
			catch (Throwable t)
			{
				throw new RuntimeException(new StringBuffer(
						"error when new instance class ").append(
						beanClass.getName()).append(" via constructor :")
						.append(t).toString());
			}
		}
		//create Bean by set the idName property
		Object bean;
		try
		{
			bean = beanClass.newInstance();
		}
		catch (Throwable t)
		{
			throw new RuntimeException(new StringBuffer(
					"error when new instance class ")
					.append(beanClass.getName()).append(":").append(t)
					.toString());
		}
		try
		{
			// Uses the plain setter of beanKeyName on the freshly built bean, passing the id
			// object as it came in.
			PropertyUtils.setSimpleProperty(bean, beanKeyName, id);
		}
		catch (Throwable t)
		{
			throw new RuntimeException(new StringBuffer("error when set property ").append(beanKeyName).append(" class ")
			.append(beanClass.getName()).append(":").append(t)
			.toString());
		}
		return bean;
	}

	/**
	 * Returns the first public one-parameter constructor that can take id, in the order
	 * getConstructors reports them. Primitive parameters match only int with Integer, long with
	 * Long and byte with Byte, so a Short id never matches a short constructor. A null id matches
	 * nothing and sends load to the property path.
	 */
	private Constructor getConstructor(Class beanClass, Object id)
	{
		Constructor[] cons = beanClass.getConstructors();
		for (int i = 0; i < cons.length; i++)
		{
			Class[] types = cons[i].getParameterTypes();
			if (types.length == 1)
			{
				//处理基本类型
				if (types[0].isPrimitive())
				{
					if (types[0] == int.class && id instanceof Integer)
					{
						return cons[i];
					}
					if (types[0] == long.class && id instanceof Long)
					{
						return cons[i];
					}
					if (types[0] == byte.class && id instanceof Byte)
					{
						return cons[i];
					}
				}
				else
				{
					if (types[0].isInstance(id))
					{
						return cons[i];
					}

				}
			}
		}
		return null;
	}
	/***************************************************************************
	 * singleton
	 */
	protected static DefaultBeanLoader instance = new DefaultBeanLoader();

	public static DefaultBeanLoader getInstance()
	{
		return instance;
	}
}
