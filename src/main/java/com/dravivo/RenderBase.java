/*
 * Base of the renderers: it holds the exporter and its content, which serves as the render
 * context, and it handles CSS. normalizeCss lowercases and checks a CSS string and, for PDF
 * output, rewrites five known font-family names into fixed spellings. applyCssString then splits
 * the result into declarations and writes each one as an attribute on an FO element. Null or empty
 * CSS yields null from normalizeCss and leaves the element untouched in applyCssString.
 */
package com.dravivo;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class RenderBase 
{
	protected DocumentRenderer exporter;
	
	private DocumentLayoutBuilder renderContext;
	
	public RenderBase(DocumentRenderer exporterP)
	{
		exporter = exporterP;
		renderContext = exporter.getContent();
	}
	
	protected String normalizeCss(String cssString, String widgetName) 
	{
		//normalize to lowercase
		String normalized = null;
		if (cssString != null && !"".equals(cssString)){
			normalized = cssString.toLowerCase(Locale.ENGLISH);
			//replace all unsupported font-family attributes when exporter to pdf
			// but don't replace when export to html 
			if (Pattern.compile("[.{3,}:.+;]+").matcher(normalized).find()) {
				if(exporter.getDocType().equals(DocumentGenerator.DocType.PDF)) {
					StringBuffer buffer = new StringBuffer();
					// The capture runs to the next semicolon, trailing spaces included, and must
					// equal one of the five names apart from case; names that match none are kept
					// as they are. Example: "font-family: arial;color:red" becomes
					// "font-family:Arial;color:red".
					Matcher m1 = Pattern.compile("font-family[ ]*:[ ]*([.[^;]]+)").matcher(normalized);
					while(m1.find()){
						String fontName = m1.group(1);
						if(fontName.equalsIgnoreCase("tahoma")) {
							m1.appendReplacement(buffer, "font-family:tahoma");
						} else if(fontName.equalsIgnoreCase("arial")) {
							m1.appendReplacement(buffer, "font-family:Arial");
						} else if(fontName.equalsIgnoreCase("times")) {
							m1.appendReplacement(buffer, "font-family:Times");
						} else if(fontName.equalsIgnoreCase("courier")) {
							m1.appendReplacement(buffer, "font-family:Courier");
						} else if(fontName.equalsIgnoreCase("helvetica")) {
							m1.appendReplacement(buffer, "font-family:Helvetica");
						}
					}
					m1.appendTail(buffer);
					normalized = buffer.toString();
				}
			} else {
				throw new DravivoRuntimeException("The given CSS string for widget "+widgetName+" is not valid. The string that fails validation: "+normalized);
			}
		}
		
		return normalized;
	}
	
	protected void applyCssString(Element e, String cssString, String widgetName)
	{
		if (cssString == null || "".equals(cssString)) 
		{
			return;
		}

		String[] elements = cssString.split(";");
		
		for (String element : elements) 
		{
			if (element.trim().equals(""))
				continue;
			
			int index = element.indexOf(":");
			// Each declaration needs a colon with at least one character after it: "color:"
			// throws, while "color:r" passes.
			if (index < 0 || index + 2 > element.length()) {
				throw new DravivoRuntimeException("Failed to parse css string '" + cssString + "' for widget " + widgetName);
			}
			setStyleAttribute(e, element.substring(0, index).trim(), element.substring(index + 1, element.length()).trim(), widgetName);
		}
	}
	
	private void setStyleAttribute(Element e, String key, String value, String widgetName)
	{
		String internalKey = key;
		String internalValue = value;
		
		// maps CSS vertical-align onto the FO display-align attribute
		if (internalKey.equals("vertical-align"))
		{
			internalKey = "display-align";
			if (internalValue.equals("top")) {
				internalValue = "before";
			} else if (internalValue.equals("bottom")) {
				internalValue = "after";
			} else if (internalValue.equals("middle")) {
				internalValue = "center";
			} else {
				// Any other value, such as "baseline", becomes display-align auto plus
				// relative-align baseline.
				internalValue = "auto";
				e.setAttribute("relative-align", "baseline");
			}
		}

		try {
			// Keys other than vertical-align are used unchanged as attribute names; a name the DOM
			// rejects raises DOMException, which is rethrown with the widget name.
			e.setAttribute(internalKey, internalValue);
		} catch (DOMException exc) {
			throw new DravivoRuntimeException("Error during parsing custom style '" + key + "' with value '" + value +  "'" + " for widget " + widgetName, exc);
		}
	}
	
	protected DocumentLayoutBuilder getRenderContext() {
		return renderContext;
	}
}
