package com.calvitro.dao.convert;

/**
 * 转化SQL语句中的参数
 */
public interface QuerySQLConvert {
	/**
	 * 
	 * @param queryString 实际待转化的SQL/HQL语句
	 * @param parameter 实际需要替换的参数
	 */
	public String convert(String queryString, Object parameter);
}
