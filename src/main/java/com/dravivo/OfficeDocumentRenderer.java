/*
 * Converts the rendered document to DOC, DOCX, RTF or ODT. It serializes the DOM, copies it
 * through the base identity transformer into a byte buffer, then runs the com.xmlmind.fo.converter
 * Converter over that buffer. The converter gets the chosen output format, an image resolution
 * from the content, and UTF-8 output encoding for every type except RTF.
 */
package com.dravivo;

import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.xmlmind.fo.converter.Converter;
import com.xmlmind.fo.converter.OutputDestination;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class OfficeDocumentRenderer extends DocumentRenderer {
	public OfficeDocumentRenderer(DocumentGenerator.DocType docType) {
		super(docType);
	}

	@Override
	protected InputStream renderDocument(Document document) {
		InputStream foxml = this.serializeDocument(document);
		ByteArrayOutputStream converterOut = new ByteArrayOutputStream();
		ByteArrayOutputStream foxmlOut = new ByteArrayOutputStream();

		String outputFormat;
		// The format name is chosen before any work, so another type such as PDF or HTML fails at
		// once.
		switch (this.getDocType()) {
		case DOC:
			outputFormat = "wml";
			break;
		case DOCX:
			outputFormat = "docx";
			break;
		case RTF:
			outputFormat = "rtf";
			break;
		case ODT:
			outputFormat = "odt";
			break;
		default:
			throw new DravivoRuntimeException(
					this.getDocType().toString()
							+ " is an unrecognized document format for an XFC document");
		}

		try {
			this.transformer.transform(new StreamSource(foxml), new StreamResult(
					foxmlOut));

			Converter converter = new Converter();

			converter.setProperty("outputFormat", outputFormat);

			// The getPixelsPerInch value becomes the image resolution, as it is for the PDF source
			// resolution.
			converter.setProperty("imageResolution",
					String.valueOf(this.getContent().getPixelsPerInch()));
			if (this.getDocType() != DocumentGenerator.DocType.RTF) {
				converter.setProperty("outputEncoding", "UTF-8");
			}

			converter.convert(new InputSource(new ByteArrayInputStream(
					foxmlOut.toByteArray())), new OutputDestination(converterOut));
			foxml.close();
			foxmlOut.close();
		} catch (Exception e) {
			throw new DravivoRuntimeException(e);
		}

		return new ByteArrayInputStream(converterOut.toByteArray());
	}
}
