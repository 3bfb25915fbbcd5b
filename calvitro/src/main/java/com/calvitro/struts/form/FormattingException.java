package com.calvitro.struts.form;

/**
 * Thrown when a value cannot be formatted or unformatted; the message is the error key, and the
 * formatter that failed can be attached for the caller.
 */
public class FormattingException extends RuntimeException {

	/**
	 * Stays null until setFormatter is called; neither constructor sets it.
	 */
	private Formatter formatter;

	public FormattingException(String message) {
		super(message);
	}

	public FormattingException(String message, Throwable cause) {
		super(message, cause);
	}

	public Formatter getFormatter() {
		return formatter;
	}

	/**
	 * Lets the catcher record which formatter failed, since the constructors take only the key.
	 */
	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}
}
