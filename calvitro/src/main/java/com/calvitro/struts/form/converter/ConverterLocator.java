package com.calvitro.struts.form.converter;

/**
 * Looks up converters by type, by name or by class plus property. Each lookup may return null.
 */
public interface ConverterLocator 
{
	/**
	 * Gets a converter for a given type.
	 * @param pType The type to return a converter for.
	 * @return A converter instance, or <code>null</code> if not available.
	 */
	public Converter getConverter(Class pType);
	
	/**
	 * 根据名字获的转换器
	 * @param expression
	 * @return A converter instance, or <code>null</code> if not available.
	 */
	public Converter getConverter(String expression);
	
	/**
	 * 根据类型和属性名获的转换器
	 * @param clazz
	 * @param propertyName
	 * @return A converter instance, or <code>null</code> if not available.
	 */
	public Converter getConverter(Class clazz,String propertyName);
}
