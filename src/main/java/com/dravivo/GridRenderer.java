/*
 * Lays out a list of objects as a fixed grid inside a styled FO block. The constructor fetches the
 * objects once from the render context's object provider. render fills a table left to right,
 * opening a new row every column-count objects and rendering each object's id through a cell
 * template. With alternating on, odd-numbered rows (counting from zero) use the even template.
 * With no objects, or without the templates it needs, the block is returned without a table.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class GridRenderer extends WidgetRenderer
{
	private final DocumentTemplateTemplateGrid model;
	private final List<IDravivoObject> objects;

	public GridRenderer(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP, Long contextId)
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplateTemplateGrid) elementModelP;
		this.objects = getRenderContext().getObjectProvider().retrieveGridObjects(contextId, elementModelP);
	}

	@Override
	public Element render() throws CoreException
	{
		Element e = document.createElement("fo:block");
		applyCssString(e, normalizeCss(model.getStyle().getCss(), model.getName()), model.getName());

		// evenCellTemplate may be null!!
		if (objects.size() > 0)
		{
			int rowCount = 0;
			DocumentElement oddCellTemplate = model.getOddTemplate().getWidget();
			DocumentElement evenCellTemplate = (model.getEvenTemplate() == null) ? null
					: model.getEvenTemplate().getWidget();

			// The odd template is always required, and the even one only when alternating is on;
			// otherwise the block gets no table.
			if (oddCellTemplate != null
					&& (evenCellTemplate != null || !model.isAlternating()))
			{
				int columsAmount = getColumnCount();

				// Integer division spreads the width evenly and drops the remainder: 3 columns
				// give 33% each, 99% in total, and a column count of zero throws
				// ArithmeticException.
				Integer columnWidth = (100 / (columsAmount));
				List<Integer> columnWidths = new ArrayList<Integer>();
				for (int i = 0; i < columsAmount; i++)
				{
					columnWidths.add(columnWidth);
				}

				Element table = TableRenderer.createTable(document, columnWidths);
				table.setAttribute("border-collapse", "separate");
				table.setAttribute("border-spacing", String.valueOf(model.getCellSpacing()+"pt"));
				
				Element tBody = document.createElement("fo:table-body");
				Element tr = document.createElement("fo:table-row");
				tBody.appendChild(tr);
				
				for (int i = 0; i < objects.size(); i++)
				{
					// Example with 2 columns and 5 objects: indexes 2 and 4 open rows 1 and 2,
					// giving rows [0,1], [2,3] and [4].
					if (i % getColumnCount() == 0 && i != 0)
					{
						rowCount++;
						tr = document.createElement("fo:table-row");
						tBody.appendChild(tr);
					}
					
					Element cell = document.createElement("fo:table-cell");
					cell.setAttribute("padding", String.valueOf(model.getCellPadding()+"pt"));
					
					Element inlineBlock = document.createElement("fo:block");
					setWhiteSpaceOptions(inlineBlock);
					
					cell.appendChild(inlineBlock);
					tr.appendChild(cell);

					Element cellChild;
					// rowCount counts from zero, so with alternating on, rows 1, 3 and so on take
					// the even template and rows 0, 2 and so on take the odd one.
					if (model.isAlternating() && rowCount % 2 != 0)
					{
						cellChild = getRenderContext()
								.renderElement(
										evenCellTemplate,
										objects.get(i).getId().toLong());
						if (cellChild != null)
							inlineBlock.appendChild(cellChild);
					}
					else
					{
						cellChild = getRenderContext()
								.renderElement(
										oddCellTemplate,
										objects.get(i).getId().toLong());
						if (cellChild != null)
							inlineBlock.appendChild(cellChild);
					}
				}
				
				table.appendChild(tBody);
				e.appendChild(table);
			}
		}
		return e;
	}

	public int getColumnCount()
	{
		return model.getColumnCount();
	}
}
