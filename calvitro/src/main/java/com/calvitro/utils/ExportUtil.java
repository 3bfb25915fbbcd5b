/*
 * Writes tabular data as CSV, tab-separated text for Excel, or simple XML. A caller-supplied
 * Exportable fills a reused List, first with the header cells and then with each record's cells.
 * exportRow writes each cell through exportFieldStart, exportField and exportFieldEnd, whose
 * output depends on the format. The servlet overload buffers the whole result in memory and sends
 * it as a file download.
 */
package com.calvitro.utils;

import com.calvitro.struts.action.ActionException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportUtil
{
	private static final int EXPORT_CSV = 1;
	private static final int EXPORT_EXCEL = 2;
	private static final int EXPORT_XML = 3;

    public ExportUtil()
    {
    }

    /**
     * Returns the file extension for the type: csv, xls or xml. An unknown type throws
     * ActionException before anything is written. XML is encoded in UTF-8, and the other two
     * formats in GBK.
     */
    public static String export(String strExportType, List data, HttpServletRequest request, OutputStream buf, Exportable exportable)
            throws Exception {
    	int exportType;
        if ("CSV".equalsIgnoreCase(strExportType)){
        	exportType = EXPORT_CSV;
        	strExportType = "csv";
        }
        else if ("EXCEL".equalsIgnoreCase(strExportType)){
        	exportType = EXPORT_EXCEL;
        	strExportType = "xls";
        }
        else if ("XML".equalsIgnoreCase(strExportType)){
        	exportType = EXPORT_XML;
        	strExportType = "xml";
        }
        else // not supported
            throw new ActionException("page.export.notSupported",
                    strExportType);
        
        PrintStream out;
        if(exportType == EXPORT_XML){ // xml
        	out = new PrintStream(buf, false, "UTF-8"); 
        	out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        			"<table>");
        }
        else
        	out = new PrintStream(buf, false, "GBK"); 
       
        List row = new ArrayList();
        exportable.exportHead(row, request);
        // A row where the Exportable added no cells is skipped entirely, and this includes the
        // header.
        if (row.size() > 0)
            exportRow(row, out, exportType);
        Iterator itor = data.iterator();
        while (itor.hasNext()) {
            // The same list is cleared and refilled for each record.
            row.clear();
            exportable.exportRow(row, itor.next(), request);
            if (row.size() > 0)
                exportRow(row, out, exportType);
        }
        if(exportType == EXPORT_XML){ // xml
        	out.println("</table>");
        }
        // Closing the PrintStream also closes buf.
        out.close();
    	return strExportType;
    }
    
    public static void export(String strExportType, List data, String filename,
            HttpServletRequest request, HttpServletResponse response, Exportable exportable)
            throws Exception {
        // The export is buffered completely before this method touches the response, so an
        // exception from it leaves the response unchanged by this method.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        strExportType = export(strExportType, data, request, buf, exportable);
        response.setContentType("application/octet-stream");
        // The filename is URL-encoded as UTF-8 and given the returned extension, so "report"
        // exported as EXCEL becomes report.xls.
        response.addHeader("Content-disposition", (new StringBuffer()).append(
                "attachment;  filename=").append(
                URLEncoder.encode(filename, "UTF-8")).append('.').append(strExportType).toString());
        buf.writeTo(response.getOutputStream());
    }

	private static void exportRow(List row, PrintStream out, int exportType) {
        int s = row.size();
        for (int i = 0; i < s; i++) {
        	exportFieldStart(i == 0, out, exportType);
            Object v = row.get(i);
            // A null cell writes nothing between its separators.
            if (v != null)
            	exportField(v.toString(), out, exportType);
        	// XML wraps each cell in a column element and each row in a row element. Excel
        	// separates cells with tabs and CSV with commas, with no separator after the last
        	// cell.
        	exportFieldEnd(i == (s - 1), out, exportType);
        }
        out.println();
    }
	
	private static void exportFieldStart(boolean isFirst, PrintStream out, int exportType){
		switch(exportType){
		case EXPORT_XML:
			if (isFirst)
				out.print("<row>");
			out.print("<column>");
			break;
		case EXPORT_CSV:
			break;
		case EXPORT_EXCEL:
			break;		
		}		
	}
		
	private static void exportFieldEnd(boolean isLast, PrintStream out, int exportType){
		switch(exportType){
		case EXPORT_XML:
			out.print("</column>");
			if (isLast)
				out.print("</row>");
			break;
		case EXPORT_EXCEL:
        	if (!isLast)
        		out.print('\t');
				break;
		case EXPORT_CSV:
            if (!isLast)
            	out.print(',');
		}		
	}
	/**
	 * A CSV cell that contains a comma, quote, CR or LF is quoted, with its inner quotes doubled,
	 * so a"b becomes "a""b".
	 */
	private static Pattern containsCSVSpecialChar = Pattern.compile(",|\"|\r|\n");
	private static Pattern quotationMark= Pattern.compile("\"");
	private static Pattern containsXMLSpecialChar= Pattern.compile("<");
	private static Pattern ampersand= Pattern.compile("&");
	private static void exportField(String value, PrintStream out, int exportType){
        switch(exportType){
		case EXPORT_EXCEL:
			out.print(value);
			break;
		case EXPORT_XML:			
			// Ampersands are escaped first so that the &lt; produced next is not escaped a second
			// time.
			out.print(containsXMLSpecialChar.matcher(ampersand.matcher(value).replaceAll("&amp;")).replaceAll("&lt;"));
			break;
		case EXPORT_CSV:
    		if (containsCSVSpecialChar.matcher(value).find()) {
    			out.print('"');
    			out.print(quotationMark.matcher(value).replaceAll("\"\""));
    			out.print('"');
    		}
    		else
    			out.print(value);
    		break;
		}
	}
}
