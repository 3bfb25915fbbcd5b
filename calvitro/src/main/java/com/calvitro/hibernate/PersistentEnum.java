package com.calvitro.hibernate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of enum constants that carry a code, kept per class so that a constant is found again by
 * its code; toString gives the code.
 */
public abstract class PersistentEnum implements Serializable {

	/**
	 * class -> (code -> constant)
	 */
	private static final Map enums = new HashMap();

	private final Serializable enumCode;

	/**
	 * Registers under getClass(), the concrete subclass, so lookups must pass that class and not a
	 * superclass.
	 */
	protected PersistentEnum(Serializable enumCode) {
		this.enumCode = enumCode;
		synchronized (enums) {
			Map codes = (Map) enums.get(getClass());
			if (codes == null) {
				codes = new HashMap();
				enums.put(getClass(), codes);
			}
			// A second constant of the same class with an equal code replaces the first for
			// lookups.
			codes.put(enumCode, this);
		}
	}

	public Serializable getEnumCode() {
		return enumCode;
	}

	public String toString() {
		return String.valueOf(enumCode);
	}

	/**
	 * The constant of clz with this code, or null; clz is initialised first so that its constants
	 * exist.
	 */
	public static PersistentEnum fromEnumCode(Class clz, Serializable enumCode) {
		try {
			// Forces static initialisation of clz, so its constants are registered before the
			// lookup.
			Class.forName(clz.getName(), true, clz.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		synchronized (enums) {
			Map codes = (Map) enums.get(clz);
			return codes == null ? null : (PersistentEnum) codes.get(enumCode);
		}
	}
}
