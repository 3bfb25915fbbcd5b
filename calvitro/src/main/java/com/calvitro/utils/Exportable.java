/*
 * Callback an export uses to fill each row: header cells first, then the cells for each data
 * object.
 */
package com.calvitro.utils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface Exportable
{    
	public void exportHead(List row, HttpServletRequest request) throws Exception;
	public void exportRow(List row, Object obj, HttpServletRequest request) throws Exception;
}
