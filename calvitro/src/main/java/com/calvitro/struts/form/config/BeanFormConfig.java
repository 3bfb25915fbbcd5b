/*
 * Form-bean configuration that sorts the configured type into three kinds: an ActionForm, a
 * DynaBean, or a plain JavaBean, which is flagged both dynamic and pojo. setType settles the kind.
 * The kind later decides which class getDynaActionFormClass builds lazily under the inherited
 * lock: a BeanFormClass for a plain bean, and a DynaActionFormClass otherwise. The other string
 * settings hold property-name patterns for the form. All of them except toForms refuse changes
 * once the inherited configured flag is set.
 */
package com.calvitro.struts.form.config;

import com.calvitro.struts.form.BeanFormClass;

import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;

public class BeanFormConfig extends FormBeanConfig
{

	public BeanFormConfig()
	{
	}

	/**
	 * Sets the ActionForm type. The type may be fully qualified classname of an
	 * ActionForm, of a DynaBean or of a plain JavaBean.
	 * 
	 * @param type
	 *                   the ActionForm type or DynaBean name
	 */
	public void setType(String type)
	{
		// The superclass stores the type and leaves the inherited dynamic flag that the branch
		// below reads, so this call has to come first.
		super.setType(type);
		Class clazz = formBeanClass();
		if (dynamic)
		{
			pojo = false;
		}
		else
		{
			Class actionFormClass = actionFormClassCache;
			if (actionFormClass == null)
			{
				try
				{
					// Looked up by name once and kept in a static cache shared by all instances. A
					// missing class becomes NoClassDefFoundError.
					actionFormClassCache = actionFormClass = Class.forName("org.apache.struts.action.ActionForm");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			//是ActionForm
			if (actionFormClass.isAssignableFrom(clazz))
			{
				pojo = false;
			}
			else
			{
				Class dynaBeanClass = dynaBeanClassCache;
				if (dynaBeanClass == null)
				{
					try
					{
						dynaBeanClassCache = dynaBeanClass = Class.forName("org.apache.commons.beanutils.DynaBean");
					}
					catch (ClassNotFoundException e)
					{
						throw new NoClassDefFoundError(e.getMessage());
					}

				}
				// Example: a plain class such as User is neither an ActionForm nor a DynaBean, so
				// it ends with dynamic and pojo both true, and getDynaActionFormClass will build a
				// BeanFormClass for it.
				if (dynaBeanClass.isAssignableFrom(clazz))
				{
					pojo = false;
					//dyanbean
				}
				else
				{
					//is pojo
					dynamic = true;
					pojo = true;
				}
			}

		}
	}

	static Class actionFormClassCache;
	static Class dynaBeanClassCache;

	public DynaActionFormClass getDynaActionFormClass()
	{
		if (!dynamic)
		{
			throw new IllegalArgumentException("ActionForm is not dynamic");
		}
		// Only the first caller creates the form class, and later callers get the same object. The
		// choice depends on pojo, so setType must have run before the first call.
		synchronized (lock)
		{
			if (dynaActionFormClass == null)
			{
				if (pojo)
				{
					dynaActionFormClass = new BeanFormClass(this);
				}
				else
				{
					dynaActionFormClass = new DynaActionFormClass(this);
				}
			}
		}
		return dynaActionFormClass;

	}

	public BeanFormClass getBeanFormClass()
	{
		// Only a type sorted as a plain JavaBean passes here, which is also the only case in which
		// the cast below holds.
		if (!(dynamic && pojo))
		{
			throw new IllegalArgumentException("not pojo");
		}
		return (BeanFormClass) getDynaActionFormClass();
	}

	/***************************************************************************
	 * formClassName
	 */
	protected String formClassName = "com.calvitro.struts.form.BeanForm";

	public String getFormClassName()
	{
		return formClassName;
	}

	public void setFormClassName(String formClassName)
	{
		// configured is the inherited freeze flag. Once it is set, this setter and the other
		// pattern setters throw IllegalStateException instead of changing the value.
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.formClassName = formClassName;
	}

	// 表单中可以有的属性,这里指所有的属性（含bean属性）。
	// 支持*匹配
	protected String includes = "*";

	public String getIncludes()
	{
		return includes;
	}

	public void setIncludes(String includes)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.includes = includes;
	}

	protected String excludes = null;

	public String getExcludes()
	{
		return excludes;
	}

	public void setExcludes(String excludes)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.excludes = excludes;
	}
	// form必须提供的属性
	protected String requires = null;

	public String getRequires()
	{
		return requires;
	}

	public void setRequires(String requires)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.requires = requires;
	}

	protected String requireExcludes = null;

	public String getRequireExcludes()
	{
		return requireExcludes;
	}

	public void setRequireExcludes(String requireExcludes)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.requireExcludes = requireExcludes;
	}

	//form-property需要被输出的属性
	protected String toForms = null;

	public String getToForms()
	{
		return toForms;
	}

	public void setToForms(String toForms)
	{
		this.toForms = toForms;
	}

	//form-property不需要被输出的属性
	protected String toFormExcludes = null;

	public String getToFormExcludes()
	{
		return toFormExcludes;
	}

	public void setToFormExcludes(String toFormExcludes)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.toFormExcludes = toFormExcludes;
	}

	/**
	 * Whether the form bean type is a plain JavaBean
	 */
	protected boolean pojo;

	public boolean isPojo()
	{
		return pojo;
	}

	/**
	 * identity properties
	 */
	protected String identities = null;

	public String getIdentities()
	{
		return identities;
	}

	public void setIdentities(String identities)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.identities = identities;
	}

	protected String identityExcludes = null;

	public String getIdentityExcludes()
	{
		return identityExcludes;
	}

	public void setIdentityExcludes(String identityExcludes)
	{
		if (configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		this.identityExcludes = identityExcludes;
	}

}
