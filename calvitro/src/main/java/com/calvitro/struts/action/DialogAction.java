/*
 * Writes a wrapper HTML page that shows a waiting message and loads another page of the
 * application into a full-window iframe. The framed path is the query string after its first '&',
 * and the title is the "title" parameter looked up as a message key; both are escaped before being
 * written. The action returns null because it writes the response itself.
 */
package com.calvitro.struts.action;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class DialogAction extends Action {

    public ActionForward execute(
            ActionMapping       mapping,
            ActionForm          form,
            HttpServletRequest  request,
            HttpServletResponse response)
           throws IOException {
        // For "title=dlg.edit&editUser.do?id=3" the framed path becomes "editUser.do?id=3".
        // Without any '&', indexOf gives -1, the start becomes 0 and the whole query string is
        // used.
        String realpath = request.getQueryString();
        String titleKey = request.getParameter("title");
        realpath = realpath.substring(realpath.indexOf('&') + 1);
        if(!isRelativePath(realpath)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return null;
        }
        MessageResources message = this.getResources(request);
        String title = message.getMessage(this.getLocale(request), titleKey);
        // When the key has no message, the key itself is shown as the title.
        if(title == null) title = titleKey;
        String dialogWaitingMsg = message.getMessage(
                this.getLocale(request), "dialog.waiting.message");

        response.setContentType("text/html; charset=utf-8");
        response.setHeader("Pragma","No-cache");
        response.setHeader("Cache-Control","no-cache");
        response.setDateHeader("Expires", 0);
        PrintWriter w = response.getWriter();        
        w.println("<html>");
        w.println("<head>");
        w.print("<title>");
        w.print(escapeHtml(title));
        w.println("</title>");
        w.println(
          "<link href=\"css/default.css\" rel=stylesheet type=text/css>");
        w.println(
          "<link href=\"includes/default.css\" rel=stylesheet type=text/css>");
        w.println("<script type=\"text/javascript\">");
        // The script sizes the iframe to the window's client area on load, using document.body for
        // browsers that expose document.all and innerWidth/innerHeight otherwise.
        w.println("    function setSize() {");
        w.println("        var availableWidth = 0;");
        w.println("        var availableHeight = 0;");
        w.println("        if (document.all) {");
        w.println("            availableWidth = document.body.clientWidth;");
        w.println("            availableHeight = document.body.clientHeight;");
        w.println("        } else {");
        w.println("            availableWidth = innerWidth;");
        w.println("            availableHeight = innerHeight;");
        w.println("        }");
        w.println(
                "        var frameStyle = document.getElementById('dialogFrame').style;");
        w.println("        frameStyle.width = availableWidth;");
        w.println("        frameStyle.height = availableHeight;");
        w.println("    }");
        w.println("</script>");
        w.println("</head>");
        w.println("<body onload=\"setSize();\" class=\"dialog\">");
        // The splash sits beneath the absolutely positioned iframe, which then covers the whole
        // window.
        w.println("  <table id=\"splash\">");
        w.print("  <tr><td align=\"center\"><strong>");
        w.print(dialogWaitingMsg);
        w.println("</strong></td></tr>");
        w.println("  </table>");
        w.print("  <iframe id=\"dialogFrame\" src=\"");
        w.print(escapeHtml(realpath));
        w.println(
             "\" allowtransparency=\"true\" border=0 frameborder=0 hspace=0 vspace=0 marginheight=0 marginwidth=0 topmargin=0 leftmargin=0 style=\"position:absolute;top:0;left:0;\"></iframe>");
        w.println("</body>");
        w.println("</html>");
        return null;
    }

    // the framed page must be a path of this application, without scheme or host
    private static boolean isRelativePath(String path) {
        // Spaces and control characters are dropped before testing, so " //host/x" is judged as
        // "//host/x" and a tab inside a scheme name cannot split it.
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<path.length(); i++) {
            char c = path.charAt(i);
            if(c > ' ') sb.append(c);
        }
        String p = sb.toString();
        // A leading pair of '/' or '\' in any mix names a host rather than a path, so it is
        // refused.
        if(p.length() >= 2) {
            char c0 = p.charAt(0);
            char c1 = p.charAt(1);
            if((c0 == '/' || c0 == '\\') && (c1 == '/' || c1 == '\\')) return false;
        }
        // A ':' before the first '/', '\', '?' or '#' marks a scheme such as "http:" and is
        // refused, while a later colon, as in "page.do?t=12:30", is allowed. An empty path passes.
        for(int i=0; i<p.length(); i++) {
            char c = p.charAt(i);
            if(c == ':') return false;
            if(c == '/' || c == '\\' || c == '?' || c == '#') return true;
        }
        return true;
    }

    // escapes request-derived text before it is written into the page
    private static String escapeHtml(String s) {
        // Quotes are escaped as well as angle brackets, because the path is written inside a
        // double-quoted src attribute.
        if(s == null) return null;
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
