/*
 * Filters dotted property names against comma-separated or listed wildcard patterns. Every
 * constructor ends in init(String[]), which trims each pattern, records its level (number of
 * dot-separated segments), turns it into a regex and keeps one reusable Matcher per pattern. match
 * then tests a name only against patterns of its own level.
 */
package com.calvitro.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 对属性名称过滤的工具类
 */

public class PropertyNameMatchers {
	protected Matcher[] matchers;
	protected int[] levels;
	/**
	 * Largest pattern level, or 0 when no pattern survived; then every match returns false,
	 * because a name has at least level 1.
	 */
	protected int maxLevel;
	
	public PropertyNameMatchers(String filterStr){
		init(filterStr);
	}
	
	public PropertyNameMatchers(String[] filters){
		init(filters);
	}
	
	public PropertyNameMatchers(List filters){
		init(filters);
	}
	
	/**
	 * 返回过滤串中最大的属性级别
	 */
	public int getMaxLevel(){
		return maxLevel;
	}
	
	/**
	 * 根据属性名称，判断属性级别
	 * 属性名称应该是类似xxx.xxx.xxx.xxx
	 */
	private int getLevel(String property){
		// One more than the number of dots: "a.b.c" gives 3, "" gives 1.
		int retVal = 1;
		for(int i = 0; i < property.length(); i++){
			if(property.charAt(i) == '.'){
				retVal ++;
			}
		}
		
		return retVal;
	}
	
	/**
	 * 判断一个属性名称是否和过滤器匹配
	 */
	public boolean match(String propertyName){
		return match(getLevel(propertyName), propertyName);
	}
	
	/**
	 * 判断一个属性名称是否和过滤器匹配
	 */
	public boolean match(int level, String propertyName){
		// Example: with only "user.*" (level 2), "user.name" is tested and matches, while
		// "user.addr.city" (level 3) exceeds maxLevel and fails at once, although the regex alone
		// would accept it.
		if(level > maxLevel){
			return false;
		}else{
			for(int i = 0; i < matchers.length; i ++){
				//属性的级别要和过滤条件匹配
				if(levels[i] == level ){
					matchers[i].reset(propertyName);
	
					if(matchers[i].matches()){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private void init(List filters){
		if(filters==null)
		{
			init(new String[0]);
			return;
		}
		init((String[])filters.toArray(new String[filters.size()]));
	}
	
	private void init(String[] filters){
		List l = new ArrayList();
		List levelList = new ArrayList();
		
		if(filters != null){
			for(int i = 0; i < filters.length; i++){
				String patternStr = filters[i];
				patternStr = patternStr.trim();
				
				// Blank entries, including ones that were only spaces before trim, are skipped, so
				// levels and matchers stay aligned.
				if(StringUtils.isNotEmpty(patternStr)){
					levelList.add(new Integer(getLevel(patternStr)));
					patternStr = transformToRegexString(patternStr);
					Pattern pattern = Pattern.compile(patternStr);
					Matcher matcher = pattern.matcher("");
					l.add(matcher);
				}
			}
		}
		
		matchers = (Matcher[])l.toArray(new Matcher[l.size()]);
		levels = new int[matchers.length];
		
		int index = 0;
		Integer level;
		for(Iterator iter = levelList.iterator(); iter.hasNext();){
			level = (Integer)iter.next();
			levels[index ++] = level.intValue();
		}
		
		maxLevel = 0;
		for(int i = 0; i < levels.length; i++){
			if(levels[i] > maxLevel){
				maxLevel = levels[i];
			}
		}
	}
	
	/**
	 * 初始化
	 * @param filterStr 过滤属性字符串以,分隔
	 */
	protected void init(String filterStr){
		//使用java.util.regex.Pattern来匹配过滤字符串。
		if(filterStr == null){
			init(new String[0]);
			return;
		}
		
		// Commons-lang split drops empty tokens, so "a,,b" yields two patterns.
		String[] prop = StringUtils.split(filterStr, ',');
		init(prop);
	}	
	
	/**
	 * 将“.”转义为普通字符，将“*”作为匹配任意字符串
	 * 其余字符原样放入正则表达式
	 */
	protected String transformToRegexString(String patternString){
		StringBuffer sb = new StringBuffer();
		char[] chars = patternString.toCharArray();
		
		for(int i = 0; i < chars.length; i ++){
			char c = chars[i];
			
			if(c == '.'){
				sb.append("\\.");
			}else if(c == '*'){
				sb.append(".*");				
			}else{
				sb.append(c);
			}
		}
		
		return sb.toString();
	}
}
