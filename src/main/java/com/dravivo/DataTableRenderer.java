/*
 * Turns a data grid widget into an XSL-FO block that holds a table. The constructor fetches the
 * grid's row objects once through the object provider. render then writes a header row of
 * translated column captions and one row per object. Each content cell resolves the column's
 * attribute path against its row object in renderCellValue. setCellText then writes the resulting
 * members either as enumeration images or as semicolon-separated text.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.model.forms.ModelEnumFormat;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPath;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Class that renders a data grid into a table.
 * 
 */
public class DataTableRenderer extends WidgetRenderer {
	private final DataGridElement grid;
	private final List<IDravivoObject> objects;
	
	public DataTableRenderer(final LocalComponent core, final DocumentRenderer documentExporter,
		final DocumentElement widget, final Long currentObjectId) {
		super(core, documentExporter);
		grid = (DataGridElement) widget;
		// Rows are fixed here at construction, and render only iterates this list; an empty list
		// gives a table with only the header row.
		objects = getRenderContext().getObjectProvider().retrieveGridObjects(currentObjectId, widget);
	}
	
	/**
	 * Renders the grid as a table with a header row and one row per object.
	 * 
	 * @return Block containing the table.
	 * @throws CoreException
	 */
	@Override
	public Element render() throws CoreException {

		List<DocumentTemplateDataGridColumn> columns = grid.getColumns();

		Element block = document.createElement("fo:block");
		applyCssString(block, normalizeCss(grid.getStyle().getCss(), grid.getWidgetName()), grid.getWidgetName());
		
		Element table = TableRenderer.createTable(document, grid.getColumnWidths());
		
		Element tableBody = document.createElement("fo:table-body");
		table.setAttribute("border-collapse", "separate");
		// Border spacing takes effect only with separate borders; a cell spacing of 2 becomes
		// "2pt" between cells.
		table.setAttribute("border-spacing", grid.getCellSpacing() + "pt");
		
		Element row;
		
		// render the header
		row = document.createElement("fo:table-row");
		for (DocumentTemplateDataGridColumn column : columns) {
			Element cell = document.createElement("fo:table-cell");
			cell.setAttribute("vertical-align", "top");
			cell.setAttribute("padding", grid.getCellPadding() + "pt");
			applyCssString(cell, normalizeCss(column.getHeaderStyle().getCss(), grid.getWidgetName()), grid.getWidgetName());

			Element cellBlock = document.createElement("fo:block");
			setWhiteSpaceOptions(cellBlock);
			cellBlock.setTextContent(getRenderContext().translate(column.getCaption()));
			cell.appendChild(cellBlock);
			row.appendChild(cell);
		}
		tableBody.appendChild(row);
		
		// render the content rows
		int rowIndex = 0;
		boolean isOdd;
		CellTemplate currentStyle;
		for (IDravivoObject o : objects) {
			row = document.createElement("fo:table-row");

			// The index is zero-based, so with striping on the first row (0) uses the normal cell
			// template, the second (1) the alternate one, the third (2) the normal one again, and
			// so on.
			isOdd = rowIndex % 2 != 0 && rowIndex != 0;

			for (DocumentTemplateDataGridColumn column : columns) {
				
				if (grid.isStriped() && isOdd) {
					currentStyle = column.getAlternateCellTemplate();
				} else {
					currentStyle = column.getCellTemplate();
				}
				
				Element cell = document.createElement("fo:table-cell");
				
				cell.setAttribute("padding", grid.getCellPadding() + "pt");
				applyCssString(cell, normalizeCss(currentStyle.getStyle().getCss(), grid.getWidgetName()), grid.getWidgetName());
				
				Element cellBlock = document.createElement("fo:block");
				setWhiteSpaceOptions(cellBlock);
				cellBlock.setAttribute("vertical-align", "top");
				renderCellValue(cellBlock, o, column);
				cell.appendChild(cellBlock);
				row.appendChild(cell);
			}

			tableBody.appendChild(row);

			rowIndex++;
		}
		table.appendChild(tableBody);
		block.appendChild(table);
		return block;
	}

	private void renderCellValue(Element cellBlock, IDravivoObject context, DocumentTemplateDataGridColumn column) throws CoreException {
		String objectName = context.getType();

		AttributePath ap = new AttributePath(column.getAttributePath());
		MetaObjectPath op = ap.getMetaObjectPath();
		List<?> path = op.getSteps();
		List<IDravivoObjectMember<?>> members = new ArrayList<IDravivoObjectMember<?>>();

		// A path with no object steps names an attribute of the row object itself, so the member
		// is read directly and the row's own type is the object name. Otherwise the provider
		// follows the steps and may return several members, and the end object's name is passed
		// on. `this.context` is used because the parameter named context shadows the field.
		if (path.size() == 0) {
			members.add(context.getMember(this.context, ap.getAttributeName()));
		} else {
			objectName = op.getEndMetaObjectName();
			members.addAll(getRenderContext().getObjectProvider().retrieveAttributeMembers(context, ap));
		}
		
	
		setCellText(members, cellBlock, objectName, column);
	}

	/**
	 * Sets the content of the given cell block, either as enumeration images
	 * or as text with multiple values separated by semicolons.
	 * 
	 * @param member
	 * @param cellBlock
	 * @param objectName
	 * @param column
	 */
	private void setCellText(List<IDravivoObjectMember<?>> member, Element cellBlock, String objectName,
			final DocumentTemplateDataGridColumn column) {

		// Only the first member is tested for being an enumeration; an image element that comes
		// back null adds nothing.
		if (member.size() > 0 && member.get(0) instanceof DravivoEnum
				&& column.getFormat().getEnumFormat() == ModelEnumFormat.IMAGE) {
			for (IDravivoObjectMember<?> m : member) {
				Element img = createImageElement(m, objectName);
				if (img != null) {
					cellBlock.appendChild(img);
				}
			}
		} else {
			StringBuilder content = new StringBuilder();

			// A single value gets no separator; for an empty list the loop adds nothing and the
			// cell text stays empty.
			if (member.size() == 1) {
				content.append(formatMemberValue(member.get(0),column.getFormat()));
			} else {
				for (IDravivoObjectMember<?> m : member) {
					content.append(formatMemberValue(m, column.getFormat())).append("; ");
				}

				// Each value ends in "; ", so the last semicolon is always the trailing separator:
				// values A and B build "A; B; ", the last ";" sits at index 4, and deleting 4 to 6
				// leaves "A; B".
				if (content.length() > 0) {
					// Remove last semicolon
					int i = content.lastIndexOf(";");
					content.delete(i, i + 2);
				}
			}
			cellBlock.setTextContent(content.toString());
		}

	}

}
