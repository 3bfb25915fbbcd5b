/*
 * Adds paging, sorting, counting and export state to BeanForm by passing every QueryForm method to
 * a private BaseQueryForm instance. That state lives in the delegate, not in the dynamic value
 * map. The static otherProperties lists the six names and types that have matching getters and
 * setters here, so BeanForm's get and set can reach them by reflection.
 */
package com.calvitro.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.FormPropertyConfig;

/**
 * bean query form
 */
public class BeanQueryForm extends BeanForm implements QueryForm {

	/**
	 * 默认的query form实例
	 */
	QueryForm queryForm = new BaseQueryForm();

	public String getCount() {
		return queryForm.getCount();
	}

	public String getExportType() {
		return queryForm.getExportType();
	}

	public String getOrder() {
		return queryForm.getOrder();
	}

	public int getPageCount() {
		return queryForm.getPageCount();
	}

	public int getPageNextSeq() {
		return queryForm.getPageNextSeq();
	}

	public String getPageNo() {
		return queryForm.getPageNo();
	}

	public int getPageNoAsInt() {
		return queryForm.getPageNoAsInt();
	}

	public String getPageSize() {
		return queryForm.getPageSize();
	}

	public int getPageSizeAsInt() {
		return queryForm.getPageSizeAsInt();
	}

	public void init() {
		queryForm.init();
	}

	public void init(int pageNo, int pageSize) {
		queryForm.init(pageNo, pageSize);
	}

	public void init(int pageSize) {
		queryForm.init(pageSize);
	}

	public boolean isDescend() {
		return queryForm.isDescend();
	}

	public boolean isFirstInit() {
		return queryForm.isFirstInit();
	}

	/**
	 * Only the delegate is reset here; the superclass reset is not called.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		queryForm.reset(mapping, request);
	}

	public void setCount(String count) {
		queryForm.setCount(count);
	}

	public void setDescend(boolean descend) {
		queryForm.setDescend(descend);
	}

	public void setExportType(String exportType) {
		queryForm.setExportType(exportType);
	}

	public void setOrder(String order) {
		queryForm.setOrder(order);
	}

	public void setPageNo(String pageNo) {
		queryForm.setPageNo(pageNo);
	}

	public void setPageSize(String pageSize) {
		queryForm.setPageSize(pageSize);
	}

	/**
	 *转换成feild配置
	 * @return
	 */
	public static FormPropertyConfig[] otherProperties() {
		// Each name must match a JavaBean property of this class, because BeanForm finds it by
		// descriptor name. "descend" is declared boolean, to match isDescend and setDescend.
		return new FormPropertyConfig[] {
				new FormPropertyConfig("count", "java.lang.String", null),
				new FormPropertyConfig("descend", "boolean", null),
				new FormPropertyConfig("exportType", "java.lang.String", null),
				new FormPropertyConfig("order", "java.lang.String", null),
				new FormPropertyConfig("pageNo", "java.lang.String", null),
				new FormPropertyConfig("pageSize", "java.lang.String", null) };
	}

}
