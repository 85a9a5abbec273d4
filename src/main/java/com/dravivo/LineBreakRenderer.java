/*
 * Produces a block holding a single newline; linefeed-treatment preserve keeps that newline as a
 * forced line break, so an empty line appears instead of a collapsed space.
 */
package com.dravivo;

import com.dravivo.core.component.LocalComponent;

import org.w3c.dom.Element;

public class LineBreakRenderer extends WidgetRenderer
{
	private final DocumentTemplateLineBreak model;

	public LineBreakRenderer(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP)
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplateLineBreak) elementModelP;
	}

	@Override
	public Element render()
	{
		Element e = document.createElement("fo:block");
		e.appendChild(document.createTextNode("\n"));
		e.setAttribute("linefeed-treatment", "preserve");
		return e;
	}
}
