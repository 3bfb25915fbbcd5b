package com.calvitro.struts.form.config;

import org.apache.struts.config.FormPropertyConfig;

/**
 * <p>
 * Configuration information about a dynamic JavaBeans property that is part of
 * an {@link BeanFormConfig}. This information is initialized during
 * configuration of the controller component.
 * </p>
 * 
 */
public class BeanFormPropertyConfig extends FormPropertyConfig
{

	/**
	 * beanPropertyName attribute
	 */
	private String beanPropertyName = null;

	/**
	 * Return the optional name of the bean property to map this form property
	 * value to. If no value is specified, it will be determined using the name
	 * attribute of the form property.
	 * 
	 * @return the bean property name.
	 */
	public String getBeanPropertyName()
	{
		// Without an explicit name, underscores in the form name become dots, so "user_name" maps
		// to "user.name".
		if (beanPropertyName == null)
		{
			return name.replace('_', '.');
		}
		return beanPropertyName;
	}

	/**
	 * Set the bean property name.
	 * 
	 * @param propertyName
	 *                   the bean property name.
	 */
	public void setBeanPropertyName(String propertyName)
	{
		this.beanPropertyName = propertyName;
	}

	/**
	 * Title 主要用于页面显示
	 */
	private String title = null;

	/**
	 * Return the title, or the bean property name if no title is set.
	 */
	public String getTitle()
	{
		// Falls back to the bean property name, which itself may come from the form name.
		if (title == null)
		{
			return getBeanPropertyName();
		}
		return title;
	}

	/**
	 * Set the title.
	 * 
	 * @param title
	 *                   the title to set.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	//格式控制
	private String converter;

	public String getConverter()
	{
		return converter;
	}

	public void setConverter(String converter)
	{
		this.converter = converter;
	}

	/**
	 * required attribute
	 */
	private boolean required = false;

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * direction attribute
	 */
	private boolean toForm = false;

	public boolean isToForm()
	{
		return toForm;
	}

	public void setToForm(boolean toForm)
	{
		this.toForm = toForm;
	}

	/**
	 * Only exactly "form" sets toForm, and any other value clears it. A null direction throws
	 * NullPointerException.
	 */
	public void setDirection(String direction)
	{
		if (direction.equals("form"))
		{
			setToForm(true);
		}
		else
		{
			setToForm(false);
		}
	}

	/**
	 * identity attribute
	 */
	private boolean identity = false;

	public boolean isIdentity()
	{
		return identity;
	}

	public void setIdentity(boolean identity)
	{
		this.identity = identity;
	}

	/**
	 * beanPropertyType
	 */
	private Class beanPropertyType;

	public Class getBeanPropertyType()
	{
		return beanPropertyType;
	}

	public void setBeanPropertyType(Class beanPropertyType)
	{
		this.beanPropertyType = beanPropertyType;
	}

}
