/*
 * Static helpers for action code: lenient parsing of request strings that yields null instead of
 * throwing, blank tests, HTML-escaping of user text for single or multi-line display, and
 * width-based truncation and line counting. The two getSubContent methods and getContentLineCount
 * share one measure: a char above 0xff counts as two units, any other as one, and a line holds
 * lineCharCount * 2 units. Because of this, text cut by the line-aware getSubContent and the line
 * count reported for it agree.
 */
package com.calvitro.struts.action;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;

public class ActionUtils {
    public static final String ERROR_NOT_FOUND = "errors.not_found";
    public static final String ERROR_PARA_NOT_SET = "error.id";
    public static final String ERROR_ID_INT = "error.id.int";
    
    /**
     * Any text Integer.valueOf rejects gives null, including null itself, " 5" with spaces
     * (nothing is trimmed) and "3000000000", which overflows int.
     */
    public static Integer parseInt(String s) {
        Integer retVal = null;
        try {
            retVal = Integer.valueOf(s);
        }
        catch(NumberFormatException e) {
            ;
        }
        return retVal;
    }
    
    /**
     * Null stays null, and any failure during parsing also gives null, so "1,5" yields null while
     * "1.50" yields 1.50 with its scale of two kept.
     */
    public static BigDecimal parseBigDecimal(String amout) {
        if(amout == null) return null;
        try{
            return new BigDecimal(amout);
        }
        catch(Throwable t) {
            return null;
        }
    }
    
    /**
     * True for null, "" and whitespace-only text such as "  ".
     */
    public static boolean isEmptyString(String s) {
        if(s == null || s.trim().length() == 0) return true;
        else return false;
    }
    
    /**
     * Escapes each line and joins them with "<br>", so "a b\nc" becomes "a&nbsp;b<br>c"; a
     * trailing newline adds no extra break.
     */
    public static String encodeMultiLineString(String content) {
        // StringReader only reports IOException when closed, so the catch just satisfies the
        // checked signature; a null content fails earlier with NullPointerException.
        try{
            BufferedReader reader = new BufferedReader(new StringReader(content));
            StringBuffer result = new StringBuffer();
            String s;
            // The first line is written before the loop so "<br>" only ever goes between lines,
            // never before the first.
            s = reader.readLine();
            if(s != null)
                encodeString(s, result);
            while((s = reader.readLine()) != null) {
                result.append("<br>");
                encodeString(s, result);
            }
            return result.toString();
        }
        catch(IOException ex) {throw new RuntimeException("Error on encode string", ex);}
    }
    
    public static String encodeString(String source) {
        StringBuffer result = new StringBuffer();
        encodeString(source, result);
        return result.toString();
    }
    
    /**
     * Appends to result rather than returning; spaces become &nbsp; so runs of spaces survive in
     * HTML, and '-' becomes &mdash;.
     */
    public static void encodeString(String source, StringBuffer result) {
        char[] charA = source.toCharArray();
        for(int i=0; i<charA.length; i++) {
            switch(charA[i]) {
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                case ' ':
                    result.append("&nbsp;");
                    break;
                case '-':
                    result.append("&mdash;");
                    break;
                default:
                    result.append(charA[i]);
            }
        }
    }
    
    /**
     * charCount is counted in wide characters, so the budget is charCount * 2 units; for five
     * chars above 0xff and charCount 2, count reaches 4 at index 2 and the first two chars are
     * returned. The early return compares plain char length, and a wide char that starts at count
     * 3 still gets in, overshooting to 5.
     */
    public static String getSubContent(String content, int charCount) {
        if(content.length() < charCount) return content;
        int count = 0;
        int index = 0;
        while(index < content.length() && count < charCount * 2) {
            char c = content.charAt(index);
            if(c > 0xff) {
                count += 2;
            }
            else {
                ++ count;
            }
            ++ index;
        }
        if(index >= content.length()) return content;
        else return content.substring(0, index);
    }
    
    /**
     * A newline rounds count up to the next line boundary, so a short line uses up a whole line:
     * with lineCharCount 10, count 7 followed by '\n' becomes (7 / 20 + 1) * 20 = 20. A
     * lineCharCount of 0 divides by zero once a newline is seen.
     */
    public static String getSubContent(String content, int charCount, int lineCharCount, int maxLineNumber) {
        int count = 0;
        int index = 0;
        while(index < content.length() && count < charCount * 2) {
            char c = content.charAt(index);
            if(c == '\n') {
                count = (count / (lineCharCount * 2) + 1) * (lineCharCount * 2);
            }
            else if(c > 0xff) {
                count += 2;
            }
            else {
                ++ count;
            }
            ++ index;
        }
        if(index >= content.length()) return content;
        else if(count == maxLineNumber * lineCharCount * 2) return content.substring(0, index);
        else return content.substring(0, index);
    }
    
    /**
     * Uses the same newline rounding as getSubContent and then rounds a partial last line up: with
     * lineCharCount 10, "abc\ndef" reaches 20 at the newline and 23 at the end, giving 2. "abc\n"
     * ends at exactly 20 and gives 1, so a trailing newline adds no line, and "" gives 0.
     */
    public static int getContentLineCount(String content, int lineCharCount) {
        int count = 0;
        int index = 0;
        while(index < content.length()) {
            char c = content.charAt(index);
            if(c == '\n') {
                count = (count / (lineCharCount * 2) + 1) * (lineCharCount * 2);
            }
            else if(c > 0xff) {
                count += 2;
            }
            else {
                ++ count;
            }
            ++ index;
        }
        return count % (lineCharCount * 2) == 0?
                  count / (lineCharCount * 2) :
                  count / (lineCharCount * 2) + 1;
    }
}
