/*
 * Renders PDF with Apache FOP through one FopFactory shared by all instances, created and
 * configured once in a privileged static initializer. Each render locks the class and writes this
 * content's resolution and page size into that factory. It then serializes the document and, in a
 * privileged action, feeds it through the base identity transformer into the SAX handler of a new
 * Fop that writes PDF into memory.
 */
package com.dravivo;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.poi.util.IOUtils;
import org.apache.xmlgraphics.util.uri.DataURIResolver;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PdfDocumentRenderer extends DocumentRenderer {
	private static FopFactory fopFactory = null;

	static {
		AccessController.doPrivileged(createFopInitializer());
	}

	public PdfDocumentRenderer() {
		super(DocumentGenerator.DocType.PDF);
	}

	@Override
	protected InputStream renderDocument(Document document) {
		ByteArrayOutputStream pdfOut = null;
		// The lock is on the class, not the instance, because the factory settings below are
		// shared; without it two renders could interleave and one could use the other's page size.
		synchronized(PdfDocumentRenderer.class) {
			// The getPixelsPerInch value is used as the source resolution. Page sizes are given in
			// inches, so a width of 8.5 becomes "8.5in". These settings change the shared factory
			// before each render.
			fopFactory.setSourceResolution(getContent().getPixelsPerInch());
			fopFactory.setPageHeight(getContent().getPageHeight() + "in");
			fopFactory.setPageWidth(getContent().getPageWidth() + "in");
			InputStream foxml = serializeDocument(document);
			pdfOut = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(pdfOut);
			try {
				AccessController.doPrivileged(createPdfRenderAction(out, foxml));
			} catch (PrivilegedActionException e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					} else {
						throw new DravivoRuntimeException(cause);
					}
				} else {
					throw new DravivoRuntimeException(e);
				}
			} finally {
				// closeQuietly ignores close errors; closing a ByteArrayOutputStream has no effect
				// on its bytes, so toByteArray below still sees the PDF.
				IOUtils.closeQuietly(out);
				IOUtils.closeQuietly(pdfOut);
				IOUtils.closeQuietly(foxml);
			}
		}
		return new ByteArrayInputStream(pdfOut.toByteArray());
	}

	private PrivilegedExceptionAction<?> createPdfRenderAction(
			final BufferedOutputStream out, final InputStream foxml) {

		return new PrivilegedExceptionAction<Object>() {
			@Override
			public Object run() throws FOPException, TransformerException,
					IOException {
				Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, out);
				SAXResult fopRes = new SAXResult(fop.getDefaultHandler());
				transformer.transform(new StreamSource(foxml), fopRes);
				// Closing flushes the BufferedOutputStream into pdfOut; without it the last
				// buffered bytes of the PDF would be missing.
				out.close();
				return null;
			}
		};
	}

	/**
	 * Runs once from the static block. Data URIs are resolved through DataURIResolver, and strict
	 * FO validation is on. fop.xconf in the resources path is preferred, with fonts resolved
	 * relative to that path; otherwise config and fonts come from the lib folder under the runtime
	 * path. A config that fails to load only logs a warning, and the factory is used without the
	 * custom settings.
	 */
	private static PrivilegedAction<?> createFopInitializer() {
		return new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				fopFactory = FopFactory.newInstance();
				fopFactory.getFOURIResolver().setCustomURIResolver(
						new DataURIResolver());

				fopFactory.setStrictValidation(true);
				ILogNode logNode = DocumentGenerator.getInstance()
						.getLogManager().getLogNode("DocumentExporter");
				try {
					File resources = DocumentGenerator.getInstance()
							.getRuntime().getConfiguration().getResourcesPath();
					File bin = new File(DocumentGenerator.getInstance()
							.getRuntime().getConfiguration().getRuntimePath(),
							"lib");
					File fopConf = new File(resources, "fop.xconf");
					if (fopConf.exists()) {
						fopFactory.getFontManager().setFontBaseURL(
								resources.getAbsolutePath());
						fopFactory.setUserConfig(fopConf);
					} else {
						fopFactory.getFontManager().setFontBaseURL(
								bin.getAbsolutePath());
						fopFactory.setUserConfig(new File(bin, "fop.xconf"));
					}
				} catch (SAXException e) {
					logNode.warn("Could not load FOP library config file: "
							+ e.getMessage()
							+ ". Custom settings won't be loaded.");
				} catch (IOException e) {
					logNode.warn("Could not load FOP library config file: "
							+ e.getMessage()
							+ ". Custom settings won't be loaded.");
				}
				return null;
			}
		};
	}
}
