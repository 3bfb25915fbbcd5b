package com.calvitro.hibernate;

/**
 * A persistent enum whose code is a String.
 */
public abstract class PersistentStringEnum extends PersistentEnum {

	/**
	 * Codes match by String.equals, so case and spaces count.
	 */
	protected PersistentStringEnum(String enumCode) {
		super(enumCode);
	}
}
