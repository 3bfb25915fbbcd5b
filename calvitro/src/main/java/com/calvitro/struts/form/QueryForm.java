/*
 * Describes the paging and sorting state the page tags read from request scope. Page number and
 * size are strings with int views, pages count from zero, count and pageCount give totals, and
 * order with descend sets the sort.
 */
package com.calvitro.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public interface QueryForm {
	public void reset(
		ActionMapping mapping,
		HttpServletRequest request);
	public String getCount();
	public void setCount(String count);
	
	public int getPageCount();
	
	public String getPageNo();
	public void setPageNo(String pageNo);
	
	public String getPageSize();
	public void setPageSize(String pageSize);
	
	public int getPageNextSeq();
	
	public String getOrder();
	public void setOrder(String order);
	
	public boolean isDescend();
	public void setDescend(boolean descend);
	
	
	public String getExportType();
	public void setExportType(String exportType);

	public void init();

	public void init(int pageNo);

	public void init(int pageNo, int pageSize);
	public boolean isFirstInit();
	public int getPageNoAsInt();
	public int getPageSizeAsInt();

}
