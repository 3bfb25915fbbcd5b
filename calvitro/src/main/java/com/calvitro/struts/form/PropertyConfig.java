package com.calvitro.struts.form;

/**
 * 属性设置类
 * 包括:表单中属性的名称property,bean中属性的名称beanPropertyName
 *      属性显示的标题,converter转化器名称,转化的参数
 */
public class PropertyConfig {

	//比如在BuildRecordSelectForm中为transLices中的tranId, 对应的
	// 是在Bean中的EsQuesitonTransaction中的transId属性
	private String formPropertyName;
	/**
	 * Bean-side counterpart of formPropertyName; the two may differ.
	 */
	private String beanPropertyName;
	//属性的大标题
	private String title;
	//属性转化的类
	private Class converterClass;
	//转化的参数
	private Object[] converterParameters;
	//是否必填
	private boolean required=false;
	
	/**
	 * Validation rule names, kept as given; this class does not check them.
	 */
	private String[] validateDepends;
	/**
	 * @return Returns the validateDepends.
	 */
	public String[] getValidateDepends() {
		return validateDepends;
	}
	/**
	 * @param validateDepends The validateDepends to set.
	 */
	public void setValidateDepends(String[] validateDepends) {
		this.validateDepends = validateDepends;
	}
	/**
	 * @return Returns the required.
	 */
	public boolean isRequired() {
		return required;
	}
	/**
	 * @param required The required to set.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	/**
	 * The title starts as the bean property name until setTitle changes it; no converter is set by
	 * default.
	 */
	public PropertyConfig(String formPropertyName, String beanPropertyName) {
		this.beanPropertyName=beanPropertyName;
		this.formPropertyName=formPropertyName;
		
		title=beanPropertyName;
		converterClass=null;
		 converterParameters=null;
		
	}
	/**
	 * @return Returns the beanPropertyName.
	 */
	public String getBeanPropertyName() {
		return beanPropertyName;
	}
	/**
	 * @param beanPropertyName The beanPropertyName to set.
	 */
	public void setBeanPropertyName(String beanPropertyName) {
		this.beanPropertyName = beanPropertyName;
	}
	/**
	 * @return Returns the converterClass.
	 */
	public Class getConverterClass() {
		return converterClass;
	}
	/**
	 * @param convertClass The converterClass to set.
	 */
	public void setConverterClass(Class convertClass) {
		this.converterClass = convertClass;
	}
	/**
	 * @return Returns the formPropertyName.
	 */
	public String getFormPropertyName() {
		return formPropertyName;
	}
	/**
	 * @param formPropertyName The formPropertyName to set.
	 */
	public void setFormPropertyName(String formPropertyName) {
		this.formPropertyName = formPropertyName;
	}
	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return Returns the converterParameters.
	 */
	public Object[] getConverterParameters() {
		return converterParameters;
	}
	/**
	 * @param converterParameters The converterParameters to set.
	 */
	public void setConverterParameters(Object[] converterParameters) {
		this.converterParameters = converterParameters;
	}
}
