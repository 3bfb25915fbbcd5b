package com.calvitro.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Plain paging and sort state: zero-based page numbers and sizes kept as strings, the row count,
 * the order column, its direction and the export type.
 */
public class BaseQueryForm extends ActionForm implements QueryForm {

	public static final int DEFAULT_PAGE_SIZE = 10;

	private String count;

	private String pageNo = "0";

	private String pageSize = String.valueOf(DEFAULT_PAGE_SIZE);

	private String order;

	private boolean descend;

	private String exportType;

	private boolean firstInit = true;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Rows over the page size, rounded up, and never below 1, since the page tags refuse fewer.
	 */
	public int getPageCount() {
		// A missing or blank count counts as zero rows. Any other text must be an integer, or
		// NumberFormatException is thrown.
		int rows = (count == null || count.trim().length() == 0) ? 0 : Integer.parseInt(count.trim());
		int size = getPageSizeAsInt();
		// Ceiling division, e.g. 25 rows at size 10 gives (25 + 9) / 10 = 3 pages. 0 rows gives 0,
		// which is then raised to 1. The page size must be positive; 0 throws ArithmeticException.
		int pages = (rows + size - 1) / size;
		return pages < 1 ? 1 : pages;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Zero-based index of the first row of the current page.
	 */
	public int getPageNextSeq() {
		// For example, page 2 at size 10 starts at row 20.
		return getPageNoAsInt() * getPageSizeAsInt();
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public boolean isDescend() {
		return descend;
	}

	public void setDescend(boolean descend) {
		this.descend = descend;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public void init() {
		// Puts both page and size back to their defaults, whereas init(int) keeps the current
		// size.
		init(0, DEFAULT_PAGE_SIZE);
	}

	public void init(int pageNo) {
		init(pageNo, getPageSizeAsInt());
	}

	public void init(int pageNo, int pageSize) {
		this.pageNo = String.valueOf(pageNo);
		this.pageSize = String.valueOf(pageSize);
		firstInit = false;
	}

	/**
	 * True until the form has been inited, so an action knows to init it on first display.
	 */
	public boolean isFirstInit() {
		return firstInit;
	}

	public int getPageNoAsInt() {
		// Throws NumberFormatException if pageNo was set to null or to text that is not a number.
		return Integer.parseInt(pageNo);
	}

	public int getPageSizeAsInt() {
		return Integer.parseInt(pageSize);
	}
}
