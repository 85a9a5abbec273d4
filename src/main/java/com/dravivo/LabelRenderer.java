/*
 * Renders one attribute of an object as an XSL-FO block. render finds the object through the
 * object provider from the widget's attribute path and reads the named member. It then emits an
 * enumeration image, plain text with whitespace and line feeds preserved, or XHTML converted to
 * XSL-FO. For the XHTML case, parseXhtml wraps the markup and runs it through a stylesheet cached
 * once in a static field shared by all instances. It then reparses the output and imports it into
 * the render document.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.ILogNode;
import com.dravivo.model.forms.ModelEnumFormat;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class that renders a label into a block.
 * 
 */
public class LabelRenderer extends WidgetRenderer {
	private final AttributePathReference labelWidget;
	private final ModelEnumFormat enumFormat;
	private final String caption;
	private final Long objectId;
	// Cache the xhtml2fo stylesheet
	private static volatile Templates xhtmlStylesheet = null;
	
	public LabelRenderer(final LocalComponent core, final DocumentRenderer documentExporter,
		final DocumentElement widget, final Long currentObjectId) {
		super(core, documentExporter);
		this.labelWidget = (AttributePathReference) widget;
		this.enumFormat = labelWidget.getFormat().getEnumFormat();
		// Holds the widget style's CSS, applied to the block in render.
		this.caption = labelWidget.getStyle().getCss();
		this.objectId = currentObjectId;
	}
	
	@Override
	public Element render() throws CoreException {
		Element block = document.createElement("fo:block");
		applyCssString(block, normalizeCss(caption, labelWidget.getWidgetName()), labelWidget.getWidgetName());
		
		IDravivoObject o =  getRenderContext().getObjectProvider().retrieveObjectByAttributePath(objectId, labelWidget);
		AttributePath path = new AttributePath(labelWidget.getAttributePath());
		// When no object is found, the styled block is returned empty.
		if (o != null) {
			IDravivoObjectMember<?> member = o.getMember(context, path.getAttributeName());

			// Image output needs both an enumeration member and the IMAGE format; an image element
			// that comes back null leaves the block empty.
			if (member instanceof DravivoEnum && enumFormat == ModelEnumFormat.IMAGE ) {
				Element i = createImageElement(member, o.getType());
				if (i != null) {
					block.appendChild(i);
				}
			} else {
				String ret = formatMemberValue(member, labelWidget.getFormat());
				if (labelWidget.isRenderXhtml()) {
					Node t = parseXhtml(ret);
					if (t != null) {
						block.appendChild(t);
					}
				} else {
					setWhiteSpaceOptions(block);
					setLinefeedPreserve(block);
					block.setTextContent(ret);
				}
			}
		} 
		
		return block;
	}

	private Node parseXhtml(String xhtml) {
		Node xmlNode;
		// Null markup yields no node, and render then adds nothing to the block.
		if (xhtml == null) return null;
		ILogNode logNode = DocumentGenerator.getInstance().getLogManager().getLogNode("DocumentExporter");
		if (logNode.isTraceEnabled()) {
			logNode.trace("Adding custom content:\n" + xhtml);
		}
		
		File libDir = new File(DocumentGenerator.getInstance().getRuntime().getConfiguration().getRuntimePath(), "lib");
			
		// The DOCTYPE points the parser at the XHTML transitional DTD file in the runtime's lib
		// directory.
		String doctype = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"" + libDir.getAbsolutePath() + "/xhtml1-transitional.dtd\">";
			
		// Wrapping everything in one namespaced div gives the markup a single root, so bare text
		// or several sibling elements still parse as one document.
		String strMarkup = doctype+"<div xmlns=\"http://www.w3.org/1999/xhtml\">"+xhtml+"</div>";

		try {
		    // Double-checked locking on the volatile field loads the stylesheet only once across
		    // threads. It must be set before xhtmlTransformAction runs, because that action reads
		    // the static field.
		    if (xhtmlStylesheet == null) {
		    	synchronized (LabelRenderer.class) {
		    		if (xhtmlStylesheet == null) {
		    			xhtmlStylesheet = 
		    					AccessController.doPrivileged(HtmlDocumentRenderer.loadStylesheetAction("inlinexhtml2fo.xsl", libDir));		
		    		}
		    	}
		    }
			ByteArrayOutputStream  buffer = new ByteArrayOutputStream();
			AccessController.doPrivileged(xhtmlTransformAction(strMarkup, buffer ));		    
		    
		    DocumentBuilder xmlDb = new DocumentBuilderFactoryImpl().newDocumentBuilder();
		    
		    // The transformed output is parsed from the buffer into a separate document.
		    final Document d = xmlDb.parse(new ByteArrayInputStream(buffer.toByteArray()));
		    
		    buffer.close();

    		xmlNode = d.getChildNodes().item(0);

        	// A node owned by another Document cannot be appended directly, so a deep copy is
        	// imported into the render document.
        	xmlNode = document.importNode(xmlNode, true);
		  
		} catch (ParserConfigurationException e) {
			throw new DravivoRuntimeException("Error processing XHTML",e);
		} catch (SAXException e) {
			// Malformed markup surfaces here as a parse error, reported with the widget name.
			throw new DravivoRuntimeException("Error processing XHTML in dynamic label '" + labelWidget.getWidgetName() + "' that has 'Render XHTML' set to true. Is the XHTML valid?",e);
		} catch (IOException e) {
			throw new DravivoRuntimeException("Error processing XHTML",e);
		} 
		
		return xmlNode;
	}

	
	/**
	 * Returns an action, run with privileges, that transforms the UTF-8 bytes of the markup with
	 * the cached stylesheet into the output buffer; a TransformerException is rethrown as a
	 * runtime exception.
	 */
	private static PrivilegedAction<?> xhtmlTransformAction(final String xhtml, final ByteArrayOutputStream output ) {
		
		return new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				try {
					Transformer transformer = xhtmlStylesheet.newTransformer();
		  			InputSource src = new InputSource();
		  			src.setEncoding("UTF-8");
		  			src.setByteStream(new ByteArrayInputStream(xhtml.getBytes(StandardCharsets.UTF_8)));
		  			transformer.transform(new StreamSource(src.getByteStream()), new StreamResult(output));
		  			return null;
				} catch (TransformerException e) {
			    	throw new DravivoRuntimeException("Error processing XHTML",e);
				}
				
			}
		};
	}
}
