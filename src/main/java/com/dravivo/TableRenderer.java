/*
 * Turns a table template into an fo:table using the model's column widths, spacing, padding and
 * CSS. Each row that passes its visibility check becomes an fo:table-row. Each cell not marked
 * hidden becomes an fo:table-cell holding a block, and the cell's widget is rendered into that
 * block for the same context object id. render returns null instead of the table when no row
 * passes, which includes a template with no rows. createTable is static and is also used by the
 * grid renderer.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.model.enumerations.ModelCondition;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.util.paths.Paths;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TableRenderer extends WidgetRenderer
{
	private final DocumentTemplateTable model;
	private final Long contextId;

	public TableRenderer(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP, Long contextIdP)
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplateTable) elementModelP;
		this.contextId = contextIdP;
	}

	@Override
	public Element render() throws CoreException
	{
		// Starts at the total row count and drops by one for each hidden row; for example, 3 rows
		// that are all hidden leave 0, so render returns null.
		int rowsRendered = model.getRows().size();

		Element fotable = createTable(document, model.getColumnWidths());
		fotable.setAttribute("border-collapse", "separate");
		fotable.setAttribute("border-spacing", String.valueOf(model.getCellSpacing()+"pt"));

		applyCssString(fotable, normalizeCss(model.getStyle().getCss(), model.getName()), model.getName());
		
		Element body = document.createElement("fo:table-body");

		for (DocumentTemplateTableRow row : model.getRows())
		{
			if (!isRowVisible(row))
			{
				rowsRendered--;
				continue;
			}

			// render a row
			Element rowE = document.createElement("fo:table-row");
			for (int j = 0; j < row.getCells().size(); j++)
			{
				DocumentTemplateTableCell cellModel = row.getCells().get(j);
				if (cellModel.isHidden())
				{
					continue; 
				}
				
				Element cellE = document.createElement("fo:table-cell");
				cellE.setAttribute("padding", String.valueOf(model.getCellPadding()+"pt"));
				
				Element inlineBlock = document.createElement("fo:block");
				setWhiteSpaceOptions(inlineBlock);
				
				cellE.appendChild(inlineBlock);
				
				if (cellModel.getColumnSpan() > 1)
				{
					cellE.setAttribute("number-columns-spanned", String.valueOf(cellModel.getColumnSpan()));
				}
				
				if (cellModel.getRowSpan() > 1)
				{
					cellE.setAttribute("number-rows-spanned", String.valueOf(cellModel.getRowSpan()));
				}

				// DEFAULT STYLE options: if not set
				applyCssString(cellE, normalizeCss("vertical-align:top;" + cellModel.getStyle().getCss(), model.getName()), model.getName());
				
				rowE.appendChild(cellE);
				
				if (cellModel.getWidget() != null)
				{
					boolean useTableWrapper = false;
					// Called on the cell's block before the widget itself is rendered, with the
					// wrapper flag fixed to false.
					getRenderContext().appendTableWrapper(cellModel.getWidget(), inlineBlock, useTableWrapper);

					Element e = getRenderContext().renderElement(cellModel.getWidget(), contextId);
					if (e != null)
						inlineBlock.appendChild(e);
				}

				// The block was already appended above; appending an existing child moves it
				// rather than copying it, so the cell still holds one block.
				cellE.appendChild(inlineBlock);
			}
			
			body.appendChild(rowE);
		}
		
		fotable.appendChild(body);
		if (rowsRendered > 0)
		{
			return fotable;
		}
		return null;
	}
	
	private boolean isRowVisible(DocumentTemplateTableRow row)
	{
		// A row is visible by default when the attribute path is empty, when no object is found
		// for the context id, or when no condition matches.
		boolean isEditable = true;
		
		String attributePath = row.getVisibility().getAttributePath();
		if (!"".equals(attributePath))
		{
			IDravivoObject object = getRenderContext().getObjectProvider().retrieveObjectById(contextId);
			
			if (object != null)
			{
				Object value = object.getValue(context, Paths.getAttributeName(attributePath));
				String attributeValue;
				if (value == null)
				{
					// A null value is compared as "(empty)", so a condition with that value can
					// target unset attributes.
					attributeValue = "(empty)";
				}
				else
				{
					attributeValue = String.valueOf(value);
				}
				
				for (ModelCondition condition : row.getVisibility().getConditions())
				{
					// The first matching condition decides; for example, a Boolean true value
					// becomes "true" and matches a condition on "true".
					if (condition.getAttributeValue().equals(attributeValue))
					{
						isEditable = condition.getEditableVisible();
						break;
					}
				}
			}
		}
		return isEditable;
	}

	protected static Element createTable(Document document, List<Integer> columnWidths)
	{
		Element table = document.createElement("fo:table");
		table.setAttribute("table-layout", "fixed");
		table.setAttribute("width", "100%");
		
		for (Integer width : columnWidths)
		{
			Element column = document.createElement("fo:table-column");
			// Widths are percentages of a full-width fixed layout; for example, [30, 70] gives
			// columns of 30% and 70%.
			column.setAttribute("column-width", width + "%");
			table.appendChild(column);
		}
		return table;
	}
}
