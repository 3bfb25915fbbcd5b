/*
 * Converts dates to and from form text with a single SimpleDateFormat pattern, "yyyy/MM/dd" unless
 * another is given to the constructor or setFormat. Parsing refuses any string that does not
 * reformat to itself, and it returns a java.sql subtype when one is requested.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unchecked")
public class DateConverter implements Converter {

	private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
	
	public DateConverter(String format){
		this.format= format;
	}
	
	public DateConverter(){
		
	}
	
	/* (non-Javadoc)
	 * @see com.calvitro.struts.form.converter.Converter#getAsString(java.lang.Object)
	 */
	public String getAsString(Object obj) {
		// A fresh formatter on each call picks up the current format and shares no
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat foramtter = new SimpleDateFormat(this.format);
		return foramtter.format(obj);
	}

	/* (non-Javadoc)
	 * @see com.calvitro.struts.form.converter.Converter#getAsObject(java.lang.Class, java.lang.String)
	 */
	public Object getAsObject(Class clz, String value) {
		SimpleDateFormat foramtter = new SimpleDateFormat(this.format);
		java.util.Date date = foramtter.parse(value, new ParsePosition(0));
		// Round-trip check: the lenient parse turns "2021/02/30" into March 2, which reformats as
		// "2021/03/02", so it is refused. Unpadded "2021/2/3" and trailing text are refused too.
		if (!foramtter.format(date).equals(value)) {
			//日付が正しくない場合システムエラー出す
			throw new RuntimeException("date format error");
		}
		// The java.sql types registered for this converter get an instance of their own class.
		if (java.sql.Date.class.equals(clz))
			return new java.sql.Date(date.getTime());
		if (java.sql.Time.class.equals(clz))
			return new java.sql.Time(date.getTime());
		if (java.sql.Timestamp.class.equals(clz))
			return new java.sql.Timestamp(date.getTime());
		return date;
	}
	
	private String format= DEFAULT_DATE_FORMAT;
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
