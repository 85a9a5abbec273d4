package com.dravivo;

import com.dravivo.core.component.LocalComponent;

import org.w3c.dom.Element;

public class LineBreakRenderer extends WidgetRenderer
{
	private final LineBreakModel model;

	public LineBreakRenderer(LocalComponent componentP, ExportContext exporterP, ElementModel elementModelP)
	{
		super(componentP, exporterP);
		this.model = (LineBreakModel) elementModelP;
	}

	@Override
	public Element render()
	{
		// A block holding only a line feed. linefeed-treatment preserve stops it from collapsing
		// to a space, so the block keeps the height of one line.
		Element e = document.createElement("fo:block");
		e.appendChild(document.createTextNode("\n"));
		e.setAttribute("linefeed-treatment", "preserve");
		return e;
	}
}
