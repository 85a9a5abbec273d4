/*
 * Produces an empty block with break-after set to page, so whatever the layout emits after it
 * starts on a new page.
 */
package com.dravivo;

import com.dravivo.core.component.LocalComponent;

import org.w3c.dom.Element;

public class PageBreakRenderer extends WidgetRenderer
{
	private final DocumentTemplatePageBreak model;

	public PageBreakRenderer(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP)
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplatePageBreak) elementModelP;
	}

	@Override
	public Element render()
	{
		Element e = document.createElement("fo:block");
		e.setAttribute("break-after", "page");
		return e;
	}
}
