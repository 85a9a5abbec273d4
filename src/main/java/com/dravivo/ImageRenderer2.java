/*
 * Renders a static image as an fo:external-graphic whose source is a base64 data URI of the named
 * image from the render context, sized by the model's height or width.
 */
package com.dravivo;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.model.images.ModelImage;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Element;

public class ImageRenderer2 extends WidgetRenderer
{
	private final DocumentTemplateStaticImageViewer model;

	public ImageRenderer2(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP)
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplateStaticImageViewer) elementModelP;
	}

	@Override
	Element render()
	{
		Element e = document.createElement("fo:external-graphic");

		setContentSize(e, model.getHeight(), model.getWidth());
		
		ModelImage image = getRenderContext().getImages().get(model.getImageName());
		String format = image.getFormat();
		// The format becomes the MIME subtype image/<format>, so "jpg" in any case is rewritten to
		// "jpeg" to give image/jpeg.
		if (format != null && format.toLowerCase().equals("jpg"))
		{
			format = "jpeg";
		}
		
		String s = toDataUri(new ByteArrayInputStream(image.getImage()), format);
		e.setAttribute("src", s);

		return e;
	}
}
