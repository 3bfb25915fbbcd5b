/*
 * Maps form value types to converters. A static table, filled once when the class loads, holds
 * converters for the primitive and wrapper number types, BigDecimal, BigInteger, String and four
 * date types. getConverter(Class) first checks two persistent enum base types that it resolves
 * lazily, and only then consults the table. One shared instance is reached through getInstance.
 */
package com.calvitro.struts.form.converterLocators;

import com.calvitro.struts.form.converter.Converter;
import com.calvitro.struts.form.converter.ConverterLocator;
import com.calvitro.struts.form.converters.BigDecimalConverter;
import com.calvitro.struts.form.converters.BigIntegerConverter;
import com.calvitro.struts.form.converters.ByteConverter;
import com.calvitro.struts.form.converters.DateConverter;
import com.calvitro.struts.form.converters.DoubleConverter;
import com.calvitro.struts.form.converters.FloatConverter;
import com.calvitro.struts.form.converters.IntegerConverter;
import com.calvitro.struts.form.converters.LongConverter;
import com.calvitro.struts.form.converters.PersistentIntegerEnumConverter;
import com.calvitro.struts.form.converters.PersistentStringEnumConverter;
import com.calvitro.struts.form.converters.ShortConverter;
import com.calvitro.struts.form.converters.StringConverter;

import java.util.HashMap;
import java.util.Map;

public class DefaultConvertLocator implements ConverterLocator
{

	//singleton
	protected DefaultConvertLocator()
	{
	}

	/**
	 * Keyed by Class and read with exact-match lookup, so a subclass of a listed type finds no
	 * entry unless it is listed itself. The shown code writes to it only in the static block.
	 */
	protected static Map map = new HashMap();

	/**
	 * Class caches, each filled by name the first time the type is needed. The two enum entries
	 * stay null until getConverter(Class) first runs.
	 */
	static Class bigDecimalClass;
	static Class bigIntegerClass;
	static Class byteObjectClass;
	static Class doubleObjectClass;
	static Class floatObjectClass;
	static Class integerObjectClass;
	static Class longObjectClass;
	static Class shortObjectClass;
	static Class stringClass;
	static Class sqlDateClass;
	static Class sqlTimeClass;
	static Class sqlTimestampClass;
	static Class utilDateClass;
	static Class persistentIntegerEnumClass;
	static Class persistentStringEnumClass;

	/**
	 * Runs once when the class is initialised. Each type is paired with its own converter
	 * instance, so int.class and Integer map to two separate IntegerConverter objects. A type that
	 * cannot be loaded aborts initialisation with NoClassDefFoundError.
	 */
	static
	{
		Class temp;
		//bigDecimal
		temp = bigDecimalClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.math.BigDecimal");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			bigDecimalClass = temp;
		}
		map.put(temp, new BigDecimalConverter());
		//bigInteger
		temp = bigIntegerClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.math.BigInteger");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			bigIntegerClass = temp;
		}
		map.put(temp, new BigIntegerConverter());
		//byte
		map.put(byte.class, new ByteConverter());
		// The primitive byte was entered just above, so both byte and Byte resolve to a
		// ByteConverter. The same pattern holds for double, float, int, long and short below.
		temp = byteObjectClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.Byte");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			byteObjectClass = temp;
		}
		map.put(temp, new ByteConverter());
		//double
		map.put(double.class, new DoubleConverter());
		temp = doubleObjectClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.Double");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			doubleObjectClass = temp;
		}
		map.put(temp, new DoubleConverter());
		//float
		map.put(float.class, new FloatConverter());
		temp = floatObjectClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.Float");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			floatObjectClass = temp;
		}
		map.put(temp, new FloatConverter());
		//int
		map.put(int.class, new IntegerConverter());
		temp = integerObjectClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.Integer");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			integerObjectClass = temp;
		}
		map.put(temp, new IntegerConverter());
		//long
		map.put(long.class, new LongConverter());
		temp = longObjectClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.Long");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			longObjectClass = temp;
		}
		map.put(temp, new LongConverter());
		//short
		map.put(short.class, new ShortConverter());
		temp = shortObjectClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.Short");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			shortObjectClass = temp;
		}
		map.put(temp, new ShortConverter());
		//string
		temp = stringClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.lang.String");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			stringClass = temp;
		}
		map.put(temp, new StringConverter());
		//sqlDate
		temp = sqlDateClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.sql.Date");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			sqlDateClass = temp;
		}
		// java.sql.Date, Time and Timestamp are each entered with DateConverter, because the
		// exact-match map would not find them through the java.util.Date entry.
		map.put(temp, new DateConverter());
		//sqlTime
		temp = sqlTimeClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.sql.Time");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			sqlTimeClass = temp;
		}
		map.put(temp, new DateConverter());
		//sqlTimestamp
		temp = sqlTimestampClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.sql.Timestamp");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			sqlTimestampClass = temp;
		}
		map.put(temp, new DateConverter());
		//utilDate
		temp = utilDateClass;
		if (temp == null)
		{
			try
			{
				temp = Class.forName("java.util.Date");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			utilDateClass = temp;
		}
		map.put(temp, new DateConverter());
	}

	/**
	 * Checks the enum base types before the table, so an enum type gets a newly made converter on
	 * each call, while table types share one stored instance. Example: a subclass of
	 * PersistentIntegerEnum returns a new PersistentIntegerEnumConverter. Integer.class misses
	 * both enum checks and returns the stored IntegerConverter. An unlisted class such as Object
	 * returns null. A null clazz throws NullPointerException from isAssignableFrom.
	 */
	public Converter getConverter(Class clazz)
	{
		//enum
		Class temp = persistentIntegerEnumClass;
		if (temp == null)
		{
			try
			{
				// Resolved on the first call rather than in the static block, so a missing enum
				// type surfaces as NoClassDefFoundError only when a converter is asked for, and
				// again on each later call.
				temp = Class
						.forName("com.calvitro.hibernate.PersistentIntegerEnum");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			persistentIntegerEnumClass = temp;
		}
		// isAssignableFrom accepts the base type itself as well as any subtype.
		if (temp.isAssignableFrom(clazz))
		{
			return new PersistentIntegerEnumConverter();
		}
		temp = persistentStringEnumClass;
		if (temp == null)
		{
			try
			{
				temp = Class
						.forName("com.calvitro.hibernate.PersistentStringEnum");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			persistentStringEnumClass = temp;
		}
		// The integer enum check runs first, so a type assignable to both base types gets the
		// integer converter.
		if (temp.isAssignableFrom(clazz))
		{
			return new PersistentStringEnumConverter();
		}
		// Exact lookup in the static table, giving null for any type that was not entered.
		return (Converter) map.get(clazz);
	}

	public Converter getConverter(String expression)
	{
		return null;
	}

	public Converter getConverter(Class clazz, String propertyName)
	{
		return null;
	}

	/***************************************************************************
	 * singleton
	 */
	protected static DefaultConvertLocator instance = new DefaultConvertLocator();

	/**
	 * Returns the single instance created when the class loads.
	 */
	public static DefaultConvertLocator getInstance()
	{
		return instance;
	}
}
