/*
 * Declares the SQL fragments, filter conditions and parameter map that each paged query form
 * subclass must supply.
 */
package com.calvitro.struts.form;

import java.util.Map;

public abstract class BasePagedQueryForm extends BaseQueryForm{

    public abstract String getQuerySQL();

    public abstract String getCountSQL();

    public abstract String getOrderSQL();

    public abstract String[][] getConditions();

    public abstract Map getQueryMap();

}
