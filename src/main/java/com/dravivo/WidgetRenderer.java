/*
 * Abstract base for the FO widget renderers. The constructor copies the context, the decimal
 * format and the exporter's DOM document into fields, and resolves the true and false captions
 * once for the render language. Subclasses implement render and use the helpers here to format
 * member values by type, format dates, size images and embed image bytes as base64 data URIs. The
 * number format comes from the render context and is reconfigured on every call, so each number
 * helper resets grouping and fraction digits before formatting.
 */
package com.dravivo;

import com.lowagie.text.pdf.codec.Base64;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoBoolean;
import com.dravivo.core.objectmanagement.member.DravivoCurrency;
import com.dravivo.core.objectmanagement.member.DravivoDateTime;
import com.dravivo.core.objectmanagement.member.DravivoEnum;
import com.dravivo.core.objectmanagement.member.DravivoFloat;
import com.dravivo.core.objectmanagement.member.DravivoInteger;
import com.dravivo.core.objectmanagement.member.DravivoLong;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.logging.ILogNode;
import com.dravivo.model.forms.ModelDateFormat;
import com.dravivo.model.forms.ModelFormattingInfo;
import com.dravivo.model.images.ModelImage;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumeration;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.util.timezone.TimeZoneUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.util.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class WidgetRenderer extends RenderBase
{
	/**
	 * Elements appended to the exporter's tree must be created by this same document, so the
	 * renderers create every element through it.
	 */
	protected Document document = null;
	protected DecimalFormat numberFormat;
	protected IContext context;
	
	private final String trueCaption;
	private final String falseCaption;
	
	protected final ICore core;
	
	private final LocalComponent component;

	public WidgetRenderer(LocalComponent componentP, DocumentRenderer exporter)
	{
		super(exporter);
		
		this.component = componentP;
		context = getRenderContext().context;
		document = exporter.getDocument();

		numberFormat = getRenderContext().decimalFormat;
		
		core = componentP.core(); 
		// The captions are resolved once per renderer and reused for every boolean member that
		// formatMemberValue formats.
		trueCaption = core.getInternationalizedString(getRenderContext().getLanguageCode(), getRenderContext().getSystemTextKeys().get("dravivo.widget.MxDataGrid.true"));
		falseCaption = core.getInternationalizedString(getRenderContext().getLanguageCode(), getRenderContext().getSystemTextKeys().get("dravivo.widget.MxDataGrid.false"));
	}

	abstract Element render() throws CoreException;

	protected Double getSpannedWidth(List<Integer> columnWidths, List<DocumentTemplateTableCell> row, DocumentTemplateTableCell cell)
	{
		// The cell's position in the row picks the first column, and the widths are summed across
		// the span. Example: widths [20, 30, 50] and a cell at index 0 spanning 2 give 20 + 30 =
		// 50.0. A span reaching past the last column throws IndexOutOfBoundsException.
		Integer loc = row.indexOf(cell);
		Integer span = 1;
		
		Double width = Double.valueOf(columnWidths.get(loc));

		for (int i = span; i < cell.getColumnSpan(); i++)
		{
			width = width + columnWidths.get(i + loc);
		}

		return width;
	}
	
	protected String formatDouble(double toBeFormatted, boolean groupDigits, int decimalPrecision)
	{
		// All four settings are written on every call because the format object is reused; for
		// example, 1234.5 with grouping and precision 2 gives 1,234.50 when the format's symbols
		// use a comma and a dot.
		numberFormat.setGroupingSize(3);
		numberFormat.setMinimumFractionDigits(decimalPrecision);
		numberFormat.setMaximumFractionDigits(decimalPrecision);
		numberFormat.setGroupingUsed(groupDigits);
		return numberFormat.format(toBeFormatted);
	}

	protected String formatLong(long toBeFormatted, boolean groupDigits)
	{
		numberFormat.setGroupingSize(3);
		// Fraction digits are forced to zero so that settings left by an earlier formatDouble call
		// cannot add decimals to whole numbers.
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setGroupingUsed(groupDigits);
		return numberFormat.format(toBeFormatted);
	}

	protected String formatMemberValue(IDravivoObjectMember<?> object,
			ModelFormattingInfo format)
	{
		String memberValue = null;
		// A null member and a null value both give an empty string before any type branch runs, so
		// the casts below never receive null.
		if (object == null)
		{
			memberValue = "";
		}
		else if (object.getValue(context) == null)
		{
			memberValue = "";
		}
		else if(object instanceof DravivoCurrency || object instanceof DravivoFloat)
		{
			// Float and currency values are read as Double; the format supplies grouping and
			// precision, so it must not be null here.
			memberValue = String.valueOf(formatDouble(((Double)object.getValue(context)).doubleValue(), format.getGroupDigits(), format.getDecimalPrecision()));
		}
		else if (object instanceof DravivoBoolean)
		{
			Boolean b = (Boolean)object.getValue(context);
			if(b) memberValue = trueCaption; else memberValue = falseCaption;
		}
		else if(object instanceof DravivoInteger || object instanceof DravivoLong)
		{
			// The value passes through its string form into a long, so integer and long members
			// share one path.
			memberValue = formatLong(Long.valueOf(String.valueOf(object.getValue(context))), format.getGroupDigits());
		}
		else if(object instanceof DravivoDateTime)
		{
			DravivoDateTime dateTimeMember = (DravivoDateTime) object;
			Date theDate = (Date) object.getValue(context);
			memberValue = String.valueOf(formatDate(theDate, format, dateTimeMember.shouldLocalize()));
		}
		else if(object instanceof DravivoEnum)
		{
			DravivoEnum enumObjectMember = (DravivoEnum) object;
			String valueKey = (String) object.getValue(context);
			// An enum key missing from the enumeration gives an empty caption key, which is still
			// passed to the translation lookup.
			IMetaEnumValue enumValue = enumObjectMember.getEnumeration().getEnumValues().get(valueKey);
			String keyString = (enumValue == null ? "" : enumValue.getI18NCaptionKey());
			memberValue = core.getInternationalizedString(context, keyString);
		}
		else
		{
			// Any other member type falls back to the string form of its value.
			memberValue = String.valueOf(object.getValue(context));
		}
		return memberValue;
	}

	private String formatDate(Date theDate, ModelFormattingInfo format, boolean shouldLocalize)
	{
		DateFormat df = null;

		Locale locale = getRenderContext().locale;
		String pattern = component.runtime().getModelProjectStore().getCustomDateFormatPattern(getRenderContext().getLanguageCode(), format.getDateFormat(), format.getCustomDateFormat());
		// A custom pattern from the project store takes precedence, and an empty pattern falls
		// back to the built-in ones; SimpleDateFormat rejects a bad pattern with an exception,
		// which is rethrown with the pattern text.
		if (!pattern.isEmpty())
		{
			try{
				df = new SimpleDateFormat(pattern, locale);
			} catch (Exception exc) {
				throw new DravivoRuntimeException("Invalid custom dateformat: '"
						+ pattern + "'", exc);
			}
		}
		else
		{
			df = createDateFormat(format.getDateFormat());
		}

		// The time zone is set on the format, using the inverse of shouldLocalize, before
		// formatting.
		TimeZoneUtil.setTimeZone(df, !shouldLocalize, context);
		
		return df.format(theDate);
	}

	private DateFormat createDateFormat(ModelDateFormat modelFormat)
	{
		switch(modelFormat)
		{
			// The built-in formats use the default locale rather than the render locale, and any
			// other ModelDateFormat value throws.
			case DATE: return new SimpleDateFormat("dd-MM-yyyy");			
			case TIME: return new SimpleDateFormat("HH:mm:ss");
			case DATETIME: return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			default: throw new DravivoRuntimeException("Unknown date format '" + modelFormat + "'");
		}		
	}

	/**
	 * The member must be a DravivoEnum, otherwise the cast throws. A null value, or an enum value
	 * whose image isn't found, gives null.
	 */
	protected Element createImageElement(IDravivoObjectMember<?> object, String metaObjectName)
	{
		DravivoEnum enumMember = (DravivoEnum)object;
		String enumName = enumMember.getValue(context);
		if (enumName == null)
		{
			return null;
		}
		
		IMetaObject metaObject = getRenderContext().getMetaObject(metaObjectName);		
		IMetaPrimitive primitive = metaObject.getMetaPrimitive(object.getName());
		IMetaEnumeration enumeration = primitive.getEnumeration();
		// The enum value is looked up in the meta enumeration of the named meta object's
		// primitive, and its image name is then looked up among the render context's images.
		IMetaEnumValue enumValue = enumeration.getEnumValues().get(enumMember.getValue(context));
		
		
		ModelImage modelImage = getRenderContext().getImages().get(enumValue.getImage());
		Element e = null;
		if (modelImage != null)
		{
			e = document.createElement("fo:external-graphic");
			String s = toDataUri(new ByteArrayInputStream(modelImage.getImage()), modelImage.getFormat());
			e.setAttribute("src", s);
		}
		
		return e;
	}
	
	protected static String toDataUri(InputStream stream, String format)
	{
		ILogNode logNode = DocumentGenerator.getInstance().getLogManager().getLogNode("DocumentExporter");
		
		// A null stream logs a warning and returns an empty source instead of failing the export.
		if (stream == null) {
            logNode.warn("Image stream is null, the most likely "
                    + "cause is that a dynamic image is not available and "
                    + "there is no default image set. Output document "
                    + "won't contain image.");
            return "";
        }

        // A ByteArrayInputStream's mark stays at the start unless it is moved, so reset rewinds
        // the stream to its first byte before the copy.
        if (stream.markSupported()) {
            // rewind the stream to its marked position before reading
            try {
                stream.reset();
            } catch (IOException e) {
                logNode.warn(e.getMessage());
            }
		}
        
		try
		{
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			IOUtils.copy(stream, baout);
			String imageAsBase64 = Base64.encodeBytes(baout.toByteArray());
			// Example: format "png" gives a source beginning "data:image/png;base64,"; the format
			// is used exactly as given, so callers map names such as jpg themselves.
			return "data:image/" + format + ";base64," + imageAsBase64;
		}
		catch (IOException e)
		{
			throw new DravivoRuntimeException(e);
		}
	}
	
	protected void setContentSize(Element e, int height, int width) {
		// Only one dimension is written: a height of 0 sizes the image by width, and any other
		// height sizes it by height and leaves width unset.
		if(height == 0) {
			e.setAttribute("content-width", width + "px");
		} else {
			e.setAttribute("content-height", height + "px");
		}
	}
	
	protected void setWhiteSpaceOptions(Element inlineBlock) 
	{
		// Keeps runs of spaces in the text and lets long lines wrap inside the cell.
		inlineBlock.setAttribute("white-space-collapse", "false");
		inlineBlock.setAttribute("wrap-option", "wrap");
	}
	
	protected void setLinefeedPreserve(Element inlineBlock) 
	{
		// Newlines in the text become line breaks instead of spaces.
		inlineBlock.setAttribute("linefeed-treatment", "preserve");
	}
}
