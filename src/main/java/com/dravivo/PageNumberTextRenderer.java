/*
 * Renders a translated caption as a styled block, with line endings normalized to "\n" and
 * preserved. When the caption holds the page-number or total-pages token and the export is not
 * HTML, appendPageNumberedText splits it into text pieces and token markers. Each marker then
 * becomes an FO page-number element. For HTML, or when no token is present, the text goes in
 * literally.
 */
package com.dravivo;

import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.DocumentGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class PageNumberTextRenderer extends WidgetRenderer 
{
	private final DocumentTemplateStaticLabel model;

	public PageNumberTextRenderer(LocalComponent componentP, DocumentRenderer exporterP, DocumentElement elementModelP) 
	{
		super(componentP, exporterP);
		this.model = (DocumentTemplateStaticLabel) elementModelP;
	}
	
	private static final String PAGE_NUMBER_TOKEN = "[%pageNumber%]"; //$NON-NLS-1$
	private static final String TOTAL_PAGES_TOKEN = "[%totalPageCount%]";
	 
	@Override
	public Element render() 
	{
		Element e = document.createElement("fo:block");

		setWhiteSpaceOptions(e);
		setLinefeedPreserve(e);

		applyCssString(e, normalizeCss(model.getStyle().getCss(), model.getName()), model.getName());
		String text = getRenderContext().translate(model.getCaption()).replace("\r\n", "\n");
		if (text.indexOf(PAGE_NUMBER_TOKEN) > -1 || text.indexOf(TOTAL_PAGES_TOKEN) > -1) 
		{
			if( getRenderContext().exporter.getDocType() == DocumentGenerator.DocType.HTML )
			{
				// handling for exporting to html
				e.setTextContent(text);
			} else {
				appendPageNumberedText( e, text );
			}
		} else 
		{
			e.setTextContent( text );
		}

		return e;
	}

	private void appendPageNumberedText(Element e, String text) 
	{
		// find out page number token occurrences in text
		List<String> stringsToReplace = new ArrayList<String>();
		
		// Preserving all tokens keeps the empty pieces between or around adjacent tokens, so
		// markers stay in place. Trace for "Page [%pageNumber%] of [%totalPageCount%]": the list
		// becomes "Page ", page marker, " of ", total marker, "", and the trailing empty piece
		// becomes an empty text node.
		String[] partsRough = StringUtils.splitByWholeSeparatorPreserveAllTokens( text, PAGE_NUMBER_TOKEN );
		for( String fragment : partsRough )
		{
			String[] partsPerToken = StringUtils.splitByWholeSeparatorPreserveAllTokens( fragment, TOTAL_PAGES_TOKEN );
			for( String token : partsPerToken )
			{
				stringsToReplace.add( token );
				stringsToReplace.add( TOTAL_PAGES_TOKEN );
			}
			if( partsPerToken.length > 0 )
			{
				// Each inner piece was followed by a total marker, so the last one is dropped and
				// markers stay only between pieces; the page marker removed after the outer loop
				// follows the same rule.
				stringsToReplace.remove( stringsToReplace.size() - 1 );
			}
			stringsToReplace.add( PAGE_NUMBER_TOKEN );
		}
		if( partsRough.length > 0 )
		{
			stringsToReplace.remove( stringsToReplace.size() - 1 );
		}		
		//
		// now replace the partial strings with additional nodes
		//
		for( String token : stringsToReplace ) 
		{
			if( token.equals( PAGE_NUMBER_TOKEN ))
			{
				e.appendChild( exporter.getDocument().createElement("fo:page-number") );
			} else if( token.equals( TOTAL_PAGES_TOKEN ))
			{
				// The total page count is shown as the page number on which the formatting object
				// with id "terminator" falls.
				Element e2 = exporter.getDocument().createElement("fo:page-number-citation" );
				e2.setAttribute( "ref-id", "terminator");
				e.appendChild( e2 );
			} else {
				e.appendChild( document.createTextNode( token ) ); 
			}
		}
	}
}
