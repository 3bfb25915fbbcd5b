/*
 * Serializes a DOM node tree into an XML string by recursive descent, starting at the configured
 * begin level. A document node writes the header and then its first child. Elements write their
 * tag, escaped attributes, children one level deeper and a closing tag, while text, CDATA, entity
 * references and processing instructions are written inline. Node types not handled, such as
 * comments, add nothing. The setters change separator, indent, header and start level for later
 * calls.
 */
package com.calvitro.utils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 根据DOM树生成标准的xml
 */
public class XmlBuilder {
	/**
	 * Goes before each element's opening and closing tag, so "<a>x</a>" at level 0 comes out as
	 * "\r<a>x\r</a>".
	 */
	private String lineSeparator = "\r"; // 默认000D
    private int indentLevel = 0;
    /**
     * Static, so setIndent changes the indent for every XmlBuilder, not only this one.
     */
    protected static String STANDARD_INDENT = " ";
    private String XmlHeader="<?xml version=\"1.0\" ?>";
     

	public XmlBuilder() {
	}

	public String printDOMTree(Node node) {
		StringBuffer xmlString = new StringBuffer();
        printDOMTree(node, indentLevel, xmlString);
        return xmlString.toString();
    }
	
	private void printDOMTree(Node node,int level, StringBuffer xmlString) {
        int type = node.getNodeType();
        switch (type) {
        case Node.DOCUMENT_NODE:
        	xmlString.append(XmlHeader).append(lineSeparator);
        	// Only the first child is printed; if it is, for example, a comment or doctype node,
        	// nothing after it is written.
        	printDOMTree(node.getFirstChild(), level, xmlString);
            break;

        case Node.ELEMENT_NODE:
            appendIndent(xmlString, level);
            xmlString.append('<');
            appendValue(xmlString,node.getNodeName());

            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                xmlString.append(' ');
                appendValue(xmlString,attr.getNodeName());
                xmlString.append("=\""); // Print quote around attr values
                // appendValue calls length(), so a null attribute or text value throws
                // NullPointerException.
                appendValue(xmlString, attr.getNodeValue());
                xmlString.append('"');
            }
            xmlString.append('>');

            NodeList children = node.getChildNodes();
            if (children != null) {
                int len = children.getLength();
                for (int i = 0; i < len; i++) {
                    printDOMTree(children.item(i), level + 1, xmlString);
                }
            }
            appendIndent(xmlString,level);
            xmlString.append("</");
            appendValue(xmlString, node.getNodeName());
            xmlString.append('>');
            break;

        case Node.ENTITY_REFERENCE_NODE:
    		xmlString.append('&').append(node.getNodeName()).append(';');
    		break;
        case Node.CDATA_SECTION_NODE:
            // CDATA content is written as is, without escaping.
            xmlString.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
            break;

        case Node.TEXT_NODE:
        	// Text is escaped but not indented, so it sits right after the opening tag.
        	appendValue(xmlString, node.getNodeValue());
            break;

        case Node.PROCESSING_INSTRUCTION_NODE:
            xmlString.append("<?");
            appendValue(xmlString,node.getNodeName());
            xmlString.append(' ');
            appendValue(xmlString, node.getNodeValue());            
            xmlString.append("?>");            
            break;
        }
    }

	private void appendIndent(StringBuffer xmlString, int num){
            xmlString.append(lineSeparator);
            for (int i = 0; i < num; i++) {
                xmlString.append(STANDARD_INDENT);
            }      
	}
	
	private void appendValue(StringBuffer xmlString,String value){
		// Escapes &, <, > and double quotes; apostrophes and all other characters are copied
		// unchanged.
		int l=value.length();
		char c;
   		for (int i = 0; i < l; i++) {
   			c=value.charAt(i);
   			switch (c) {
   				case '&' : xmlString.append("&amp;");break;
                case '<' : xmlString.append("&lt;");break;
                case '>' : xmlString.append("&gt;");break;
                case '"' : xmlString.append("&quot;");break;
                default:xmlString.append(c);
            }      		    		
  		}
	}
		
	/**
	 * 对外开放的一些方法，用于设置Xml的格式。当用户没有设置任何值时，使用默认值。
	 */
	public void setIndent(String indent) {
        STANDARD_INDENT=indent;
    }	
	
	public void setBeginLevel(int level) {
        indentLevel=level;
    }
    
    public void setXmlHeader(String header) {
        XmlHeader=header;
    }
       
	public void setlineSeparator(String lineseparator) {
        lineSeparator=lineseparator;
    }

	
}
