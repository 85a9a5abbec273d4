/*
 * Renders a title as a block styled by its CSS, whose text content is the caption translated
 * through the render context; getText returns that same translated string.
 */
package com.dravivo;

import com.dravivo.core.component.LocalComponent;

import org.w3c.dom.Element;

public class TextRenderer extends WidgetRenderer
{
	private final DocumentTemplateTitle model;

	public TextRenderer(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP)
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplateTitle) elementModelP;
	}

	@Override
	public Element render()
	{
		String s = getText();
		Element e = document.createElement("fo:block");
		applyCssString(e, normalizeCss(model.getStyle().getCss(), model.getName()), model.getName());
		e.setTextContent(s);
		
		return e;
	}

	public String getText() {
		return getRenderContext().translate(model.getCaption());
	}
}
