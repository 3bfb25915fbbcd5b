/*
 * Checks a zero-based page number against a page count and throws RuntimeException on any
 * violation.
 */
package com.calvitro.struts.taglib.page;

public class PageUtils
{

    public PageUtils()
    {
    }

    /**
     * Accepts only 0 <= pageNo < pageCount with pageCount >= 1, so pageNo 3 with pageCount 3
     * fails.
     */
    public static void checkPageNo(int pageNo, int pageCount) {
        if (pageNo < 0)
            throw new RuntimeException("pageNo must >=0");
        if (pageCount < 1)
            throw new RuntimeException("pageCount must >=1");
        if (pageNo >= pageCount)
            throw new RuntimeException("pageNo must < pageCount");
        else
            return;
    }
}
