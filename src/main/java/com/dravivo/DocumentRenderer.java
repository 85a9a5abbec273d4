/*
 * Provides the shared pipeline for turning a layout into an output stream. generateStream appends
 * the node built by a DocumentLayoutBuilder to one DOM document held per instance, then hands that
 * document to the subclass's renderDocument. Subclasses start from serializeDocument, which writes
 * the DOM as UTF-8 bytes, and may use the protected transformer, which is created with no
 * stylesheet and so copies its input unchanged.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public abstract class DocumentRenderer {
	/**
	 * Identity transformer, built without a stylesheet, one per renderer; subclasses use it to
	 * pass serialized XML on to other tools.
	 */
	protected Transformer transformer;
	private final DocumentGenerator.DocType docType;
	private DocumentLayoutBuilder content;
	private Document document = null;
	private DocumentBuilder documentBuilder;
	private final TransformerFactory transformerFactory;

	/**
	 * Parser or transformer setup failures are rethrown as DravivoRuntimeException, so a renderer
	 * is only returned once both are ready.
	 */
	protected DocumentRenderer(DocumentGenerator.DocType docType) {
		try {
			this.documentBuilder = new DocumentBuilderFactoryImpl()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new DravivoRuntimeException(e);
		}
		transformerFactory = new TransformerFactoryImpl();
		this.docType = docType;
		this.document = this.documentBuilder.newDocument();
		try {
			this.transformer = this.transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new DravivoRuntimeException(e);
		}

	}

	public DocumentGenerator.DocType getDocType() {
		return docType;
	}

	public DocumentLayoutBuilder getContent() {
		return content;
	}

	public Document getDocument() {
		return document;
	}

	protected abstract InputStream renderDocument(Document document);

	/**
	 * The content is stored before rendering so subclasses can read page settings through
	 * getContent. Each call appends to the same document, so the tree keeps whatever earlier calls
	 * added.
	 */
	public final InputStream generateStream(DocumentLayoutBuilder content)
			throws CoreException {
		this.content = content;
		document.appendChild(content.buildDocument());
		return this.renderDocument(document);
	}

	protected InputStream serializeDocument(Document document) {
		// Serializes through DOM Load and Save into a string and then encodes that string as UTF-8
		// bytes; the trace copy goes to the DocumentExporter log node only when trace is enabled.
		DOMImplementationLS loadAndSave = (DOMImplementationLS) document
				.getImplementation().getFeature("LS", "3.0");
		LSSerializer domSerializer = loadAndSave.createLSSerializer();
		LSOutput domOutput = loadAndSave.createLSOutput();
		domOutput.setEncoding("UTF-8");
		StringWriter writer = new StringWriter();
		domOutput.setCharacterStream(writer);
		domSerializer.write(document, domOutput);
		String serializedContentXml = writer.toString();
		ILogNode trace = DocumentGenerator.getInstance().getLogManager()
				.getLogNode("DocumentExporter");
		if (trace.isTraceEnabled()) {
			trace.trace("Generated XSL-FO file:\n" + serializedContentXml);
		}
		try {
			return new ByteArrayInputStream(
					serializedContentXml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new DravivoRuntimeException(e);
		}
	}
}
