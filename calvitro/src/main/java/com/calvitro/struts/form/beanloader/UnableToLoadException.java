package com.calvitro.struts.form.beanloader;

/**
 * Exception that indicates that a problem happened when invoking a {@link BeanLoader}.
 */
public class UnableToLoadException extends Exception
{
	
	/**
	 * Create a new exception.
	 */
	public UnableToLoadException()
	{
		// Every constructor just passes its arguments to Exception.
		super();
	}
	
	/**
	 * Create a new exception.
	 * @param	pMessage		Exception message.
	 * @param	pCause			The inner cause of the exception.
	 */
	public UnableToLoadException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
	
	/**
	 * Create a new exception.
	 * @param	pMessage		Exception message.
	 */
	public UnableToLoadException(String pMessage)
	{
		super(pMessage);
	}
	
	/**
	 * Create a new exception.
	 * @param	pCause			The inner cause of the exception.
	 */
	public UnableToLoadException(Throwable pCause)
	{
		super(pCause);
	}
}
