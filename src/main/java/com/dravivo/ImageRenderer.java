package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.ILogNode;
import com.dravivo.model.images.ModelImage;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Class that renders a dynamic image into a block.
 * 
 */
public class ImageRenderer extends WidgetRenderer {

	private final DocumentTemplateDynamicImageViewer imageWidget;

	private String format = "jpeg";

	private final Long objectId;
	
	private final ILogNode logger = DocumentGenerator.getInstance().getLogManager().getLogNode("DocumentExporter");

	public ImageRenderer(final LocalComponent core, final DocumentRenderer documentExporter,
			final DocumentElement widget, final Long currentObjectId) {
		super(core, documentExporter);
		this.imageWidget = (DocumentTemplateDynamicImageViewer) widget;
		this.objectId = currentObjectId;

	}

	/**
	 * Renders a dynamic image as an external graphic with the image data
	 * embedded in its source.
	 * 
	 * @return The fo:external-graphic element.
	 * @throws CoreException
	 * @throws DOMException 
	 */
	@Override
	Element render() throws CoreException, DOMException {

		Element image = document.createElement("fo:external-graphic");
		setContentSize(image, imageWidget.getHeight(), imageWidget.getWidth());
		IDravivoObject o = getRenderContext().getObjectProvider().retrieveObjectByPath(objectId, imageWidget);
		
		InputStream i = loadImage(o);
        
		image.setAttribute("src", toDataUri(i, format));

		return image;
	}

	/**
	 * Returns the modelimage as a inputstream.
	 * 
	 * @return InputStream with the image.
	 */
	private InputStream loadModelImage() {

		InputStream ret = null;
		String imageId = imageWidget.getDefaultImageId();
		ModelImage mi = getRenderContext().getImages().get(imageId);
		
		if (mi != null) {
			this.format = mi.getFormat();

			if (format != null && format.toLowerCase().equals("jpg")) {
				format = "jpeg";
			}

			ret = new ByteArrayInputStream(mi.getImage());
			try {
				ret.reset();
			} catch (IOException e) {
				throw new DravivoRuntimeException(e);
			}
		}
		return ret;
	}


	/**
	 * Loads the image of the given object, falling back to the model image
	 * when there is no object or the image cannot be retrieved.
	 * 
	 * @param o
	 * @return InputStream with the image.
	 */
	private InputStream loadImage(IDravivoObject o) {
		InputStream ret;
		if (o == null) {
			ret = loadModelImage();
		} else {
			String name = (String) o.getValue(context, "Name");
			if (name != null && name.lastIndexOf(".") > 0) {
				this.format = name.substring(name.lastIndexOf(".") + 1);
			}
			if (format != null && format.toLowerCase().equals("jpg")) {
				format = "jpeg";
			}

			try {
				ret = core.getImage(context, o,  imageWidget.isThumbnail());
			} catch (Exception e) {
				logger.debug(e.getMessage() + ", using default image");
				ret = loadModelImage();
			}
		}
	
		return ret;
	}

}
