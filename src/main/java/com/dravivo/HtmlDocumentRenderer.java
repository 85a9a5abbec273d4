/*
 * Renders HTML by serializing the document and running it through the fo2html.xsl stylesheet. The
 * stylesheet is read from the lib folder under the runtime path inside a privileged action and
 * compiled once, when the class loads, into Templates shared by all instances. Each renderer then
 * makes its own Transformer from those Templates.
 */
package com.dravivo;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.w3c.dom.Document;

public class HtmlDocumentRenderer extends DocumentRenderer {
	private static Templates foToHtmlTemplates;

	static {
		// A missing or invalid stylesheet throws here, so class initialization fails and later
		// uses of the class fail too.
		foToHtmlTemplates = AccessController
				.doPrivileged(loadStylesheetAction(
						"fo2html.xsl",
						new File(DocumentGenerator.getInstance().getRuntime()
								.getConfiguration().getRuntimePath(), "lib")));
	}

	/**
	 * Per-instance transformer from the shared Templates; Templates may be shared between threads,
	 * a Transformer may not.
	 */
	protected Transformer transformer2;

	public HtmlDocumentRenderer() {
		super(DocumentGenerator.DocType.HTML);
		try {
			this.transformer2 = foToHtmlTemplates.newTransformer();

		} catch (TransformerConfigurationException e) {
			throw new DravivoRuntimeException(e);
		}
	}

	@Override
	protected InputStream renderDocument(Document document) {
		// Both streams live in memory, so the result is read from htmlOut's bytes after it is
		// closed; any transform error becomes DravivoRuntimeException.
		InputStream foxml = this.serializeDocument(document);
		ByteArrayOutputStream htmlOut = new ByteArrayOutputStream();
		try {
			this.transformer2.transform(new StreamSource(foxml), new StreamResult(
					htmlOut));
			foxml.close();
			htmlOut.close();
		} catch (Exception e) {
			throw new DravivoRuntimeException(e);
		}
		return new ByteArrayInputStream(htmlOut.toByteArray());
	}

	/**
	 * Returns the loading action without running it; the static block runs it through
	 * AccessController.doPrivileged.
	 */
	public static PrivilegedAction<Templates> loadStylesheetAction(
			final String filename, final File libDir) {
		return new PrivilegedAction<Templates>() {
			// The file is looked up only in the given directory. A missing file or a stylesheet
			// that fails to compile becomes DravivoRuntimeException.
			public Templates loadStylesheet() {
				try {
					File file = new File(libDir, filename);
					if (!file.exists()) {
						throw new DravivoRuntimeException("XSLT file '"
								+ filename + "' not found.");
					}

					TransformerFactory transformerFactory = new TransformerFactoryImpl();
					return transformerFactory.newTemplates(new StreamSource(file));
				} catch (TransformerConfigurationException e) {
					throw new DravivoRuntimeException(e);
				}

			}

			@Override
			public Templates run() {
				return loadStylesheet();
			}
		};
	}

}
