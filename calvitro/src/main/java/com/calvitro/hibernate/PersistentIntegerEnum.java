package com.calvitro.hibernate;

/**
 * A persistent enum whose code is an Integer.
 */
public abstract class PersistentIntegerEnum extends PersistentEnum {

	/**
	 * Codes match by equals, so Integer 1 never matches Long 1.
	 */
	protected PersistentIntegerEnum(Integer enumCode) {
		super(enumCode);
	}
}
