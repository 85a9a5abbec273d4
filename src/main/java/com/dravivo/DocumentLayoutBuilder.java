package com.dravivo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.documentexporter.DocumentGenerator;
import com.dravivo.model.images.ModelImage;
import com.dravivo.model.texts.ModelText;
import com.dravivo.modelstorage.ComponentModelStore;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class that builds the XSL-FO root with the master pages, the sequences and
 * their corresponding page content.
 * 
 */
public class DocumentLayoutBuilder extends RenderBase {

	private static final String firstPageKey = "FirstPage";
	private static final String mainPageKey = "MainPage";
	private final DocumentTemplate template; // The template used for the currently generated layout file.
	protected Locale locale;
	protected IContext context;
	protected DecimalFormat decimalFormat;
	// Width of the page taken from the template.
	private final double pageWidth;
	// Height of the page taken from the template.
	private final double pageHeight;

	// Margins for the page left top right and bottom.
	private final double marginTop;
	private final double marginBottom;
	private final double marginLeft;
	private final double marginRight;
	private final ProjectModelStore projectStore;
	private final ComponentModelStore componentStore;
	private final ObjectRetriever objectProvider;

    private final ILanguage language;

	private final LocalComponent component;

	public DocumentLayoutBuilder(final LocalComponent component,
			final DocumentRenderer exporter,
			final DocumentTemplate template, final IContext context,
			Map<String, List<IDravivoObject>> objMap, ILanguage language,
			final double marginTop, final double marginBottom,
			final double marginLeft, final double marginRight) {
		super(exporter);

		this.component = component;
		this.projectStore = component.runtime().getModelProjectStore();
		this.componentStore = component.store();
		this.language = language;

		this.locale = new Locale(
				this.language.getCode().split("_")[0]);
		this.decimalFormat = (DecimalFormat) DecimalFormat
				.getInstance(locale);

		this.template = template;
		this.context = context;
		this.pageHeight = Double.valueOf(this.template.getPageHeight());
		this.pageWidth = Double.valueOf(this.template.getPageWidth());
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;		
		this.objectProvider = new ObjectRetriever(component, context, objMap);
		
	}

	/**
	 * Builds the XSL-FO root element that will be transformed into the final
	 * document.
	 * 
	 * @return The fo:root element.
	 * @throws CoreException
	 */
	public Element buildDocument() throws CoreException {
		Document d = exporter.getDocument();
		Element root = d.createElementNS("http://www.w3.org/1999/XSL/Format", "fo:root");

		// The layout builder is responsible for adding all generated content
		// as the content depends on the generation settings.

		// Add the layout-master-set.
		Element layoutMasterSet = d.createElement("fo:layout-master-set");	
		LinkedHashMap<String, Element> masters = createMasters(d);
		for (Element master : masters.values()) {
			layoutMasterSet.appendChild(master);
		}
		root.appendChild(layoutMasterSet);


		// Add the page sequences and their own header and footers.
		Map<String, List<DocumentElement>> templatePagesMap = splitPages(this.template.getWidgets());

		LinkedHashMap<String, Element> pageSequences = createPageSequences(d, masters, templatePagesMap);

		String lastKey = lastKey(pageSequences);
		boolean tableActive = false;
		for (Map.Entry<String, Element> pageSequence : pageSequences.entrySet()) {
			final String pageName = pageSequence.getKey();
			final Element sequence = pageSequence.getValue();

			// If the template has headers and footers add them to the page
			// sequence if needed.
			if (!pageName.equals(firstPageKey)
					|| this.template.isHeaderFooterOnFirstPage()) {
				if (template.hasHeader()) {
					sequence.appendChild(createHeader(d));
				}
				if (template.hasFooter()) {
					sequence.appendChild(createFooter(d));
				}
			}

			// Add the body.
			Element flow = d.createElement("fo:flow");
			flow.setAttribute("flow-name", "xsl-region-body");
			// Create a body because styling needs to be applied to body only
			Element body = exporter.getDocument().createElement("fo:block");
			applyCssString(body,
					normalizeCss(template.getStyle().getCss(), template.getName()),
					template.getName());
			for (DocumentElement widget : templatePagesMap.get(pageName)) {
				// For word-processor formats, page breaks after the first one
				// are preceded by an empty table
				tableActive = appendTableWrapper(widget, body, tableActive);
				Element child = renderElement(widget, null);
				if (child != null) {
					body.appendChild(child);
				}
			}
			if (lastKey.equals(pageName)) {
				// Add terminator
				Element terminatorBlock = exporter.getDocument().createElement(
						"fo:block");
				terminatorBlock.setAttribute("id", "terminator");
				body.appendChild(terminatorBlock);
			}
			flow.appendChild(body);
			sequence.appendChild(flow);
		}

		// Add the page-sequences to the root.
		for (Element sequence : pageSequences.values()) {
			root.appendChild(sequence);
		}

		return root;
	}

	/**
	 * Returns the page key for the last page sequence.
	 * 
	 * @param sequences
	 * @return
	 */
	private String lastKey(LinkedHashMap<String, Element> sequences) {
		String returnKey = null;
		for (Map.Entry<String, Element> pageSequence : sequences.entrySet()) {
			returnKey = pageSequence.getKey();
		}
		return returnKey;
	}

	/**
	 * Creates a page master and a corresponding page layout.
	 * 
	 * @param d
	 * @param pageName
	 * @return
	 */
	private Element createPageMaster(Document d, final String pageName) {
		// Create the page master.
		Element pageMaster = d.createElement("fo:simple-page-master");
		pageMaster.setAttribute("master-name", pageName);
		// set the writing mode as RTL
		if (this.language.isRightToLeft()) {
			pageMaster.setAttribute("writing-mode", "rl-tb");
		}
		pageMaster.setAttribute("page-width", pageWidth + "in");
		pageMaster.setAttribute("page-height", pageHeight + "in");

		// Create the region body for this page master.
		Element regionBody = d.createElement("fo:region-body");
		regionBody.setAttribute("margin-top", marginTop + "in");
		regionBody.setAttribute("margin-bottom", marginBottom + "in");
		regionBody.setAttribute("margin-left", marginLeft + "in");
		regionBody.setAttribute("margin-right", marginRight + "in");
		pageMaster.appendChild(regionBody);

		// Create the region for the header.
		Element regionBefore = d.createElement("fo:region-before");
		regionBefore.setAttribute("display-align", "before");
		regionBefore.setAttribute("region-name", "xsl-region-before");
		regionBefore.setAttribute("extent", marginTop + "in");
		pageMaster.appendChild(regionBefore);

		// Create the region for the footer.
		Element regionAfter = d.createElement("fo:region-after");
		regionAfter.setAttribute("display-align", "after");
		regionAfter.setAttribute("region-name", "xsl-region-after");
		regionAfter.setAttribute("extent", marginBottom + "in");
		pageMaster.appendChild(regionAfter);

		// Add the left side.
		Element regionStart = d.createElement("fo:region-start");
		regionStart.setAttribute("extent", marginLeft + "in");
		pageMaster.appendChild(regionStart);

		// Add the right side.
		Element regionEnd = d.createElement("fo:region-end");
		regionEnd.setAttribute("extent", marginRight + "in");
		pageMaster.appendChild(regionEnd);

		return pageMaster;
	}

	/**
	 * Creates all required masters (first page and main page).
	 * 
	 * @param d
	 * @return
	 */
	private LinkedHashMap<String, Element> createMasters(Document d) {
		LinkedHashMap<String, Element> masters = Maps.newLinkedHashMap();
		final String firstPageMasterName = firstPageKey;
		final Element firstPageMaster = createPageMaster(d, firstPageMasterName);
		final String mainPageMasterName = mainPageKey;
		final Element mainPageMaster = createPageMaster(d, mainPageMasterName);

		masters.put(firstPageMasterName, firstPageMaster);
		masters.put(mainPageMasterName, mainPageMaster);

		return masters;
	}

	/**
	 * Creates the page-sequences and makes sure they are only added when
	 * needed.
	 * 
	 * @param d
	 * @param pageSequences
	 * @param sequenceMap
	 * @return
	 */
	private LinkedHashMap<String, Element> createPageSequences(Document d,
			Map<String, Element> pageSequences,
			Map<String, List<DocumentElement>> sequenceMap) {
		LinkedHashMap<String, Element> returnSequences = Maps.newLinkedHashMap();
		for (Map.Entry<String, Element> pageSequence : pageSequences.entrySet()) {
			String pageName = pageSequence.getKey();
			// Only add a sequence page if some content will be added.
			if (sequenceMap.get(pageName).size() > 0) {
				Element sequence = d.createElement("fo:page-sequence");
				sequence.setAttribute("master-reference", pageName);
				returnSequences.put(pageName, sequence);
			}
		}
		return returnSequences;
	}

	/**
	 * Splits the content in first page and main page
	 * 
	 * @param content
	 * @return
	 */
	private LinkedHashMap<String, List<DocumentElement>> splitPages(List<DocumentElement> content) {
		LinkedHashMap<String, List<DocumentElement>> splitMap = Maps.newLinkedHashMap();

		final List<DocumentElement> firstPageContent = Lists.newArrayList();
		splitMap.put(firstPageKey, firstPageContent);

		final List<DocumentElement> mainPageContent = Lists.newArrayList();
		splitMap.put(mainPageKey, mainPageContent);

		boolean firstPageTemplate = true;

		for (DocumentElement content2 : content) {

			if (firstPageTemplate) {
				firstPageContent.add(content2);
			} else {
				mainPageContent.add(content2);
			}

			if (firstPageTemplate
					&& content2 instanceof DocumentTemplatePageBreak) {
				firstPageTemplate = false;
			}

		}

		return splitMap;
	}

	/**
	 * Creates the footer xml by combining the layout template with the right
	 * template model objects.
	 * 
	 * @return The footer element.
	 * @throws CoreException 
	 */
	private Element createFooter(Document d) throws CoreException {

		Element footer = d.createElement("fo:static-content");
		footer.setAttribute("flow-name", "xsl-region-after");

		Element widget = renderElement(template.getFooter().getWidget(), null);

		if (widget != null) {
			// Create a body because styling needs to be applied to body only
			Element body = d.createElement("fo:block");
			applyCssString(body,
					normalizeCss(template.getStyle().getCss(), template.getName()),
					template.getName());
			body.setAttribute("space-after", template.getFooter().getHeight() + "in");
			body.setAttribute("space-after.conditionality", "retain");
			body.appendChild(widget);

			footer.appendChild(body);
		}

		return footer;
	}

	/**
	 * Creates the header xml by combining the layout template with the right
	 * template model objects.
	 * 
	 * @return The header element.
	 * @throws CoreException 
	 */
	private Element createHeader(Document d) throws CoreException {

		Element header = d.createElement("fo:static-content");
		header.setAttribute("flow-name", "xsl-region-before");
	
		Element widget = renderElement(template.getHeader().getWidget(), null);
	
		if (widget != null) {
			
			// Create a body because styling needs to be applied to body only
			Element body = d.createElement("fo:block");
			applyCssString(body,
					normalizeCss(template.getStyle().getCss(), template.getName()),
					template.getName());
			body.setAttribute("space-before", template.getHeader().getHeight() + "in");
			body.setAttribute("space-before.conditionality", "retain");
			body.appendChild(widget);
			
			header.appendChild(body);
		}

		return header;
	}

	protected Element renderElement(final DocumentElement widget, Long objectId) throws CoreException {
	
		WidgetRenderer r = null;
		
		if (widget instanceof DocumentTemplateDataView) {
			r = new TextTemplateRenderer(component, exporter, widget, objectId);
		} else if (widget instanceof DataGridElement) {
			r = new DataTableRenderer(component, exporter, widget, objectId);
		} else if (widget instanceof DocumentTemplateTemplateGrid) {
			r = new GridRenderer(component, exporter, widget, objectId);
		} else if (widget instanceof DocumentTemplateTable) {
			r = new TableRenderer(component, exporter, widget, objectId);
		} else if (widget instanceof DocumentTemplateStaticLabel) {
			r = new PageNumberTextRenderer(component, exporter, widget);
		} else if (widget instanceof AttributePathReference) {
			r = new LabelRenderer(component, exporter, widget, objectId);
		} else if (widget instanceof DocumentTemplateTitle) {
			r = new TextRenderer(component, exporter, widget);
		} else if (widget instanceof DocumentTemplatePageBreak) {
			r = new PageBreakRenderer(component, exporter, widget);
		} else if (widget instanceof DocumentTemplateLineBreak) {
			r = new LineBreakRenderer(component, exporter, widget);
		} else if (widget instanceof DocumentTemplateStaticImageViewer) {
			r = new ImageRenderer2(component, exporter, widget);
		} else if (widget instanceof DocumentTemplateDynamicImageViewer) {
			r = new ImageRenderer(component, exporter, widget, objectId);
		} else {
			throw new DravivoRuntimeException(widget.getClass().getSimpleName() +  " is currently not supported.");
		}
		
		return r.render();
	}

	public String translate(ModelText text) {
		return component.core().getInternationalizedString(language.getCode(),  text.getId().toString());
	}

	public boolean appendTableWrapper(DocumentElement widget, Element body,
			boolean tableStarted) {
		boolean ret = false;
		if (widget instanceof DocumentTemplatePageBreak
				&& (exporter.getDocType() == DocumentGenerator.DocType.DOC
						|| exporter.getDocType() == DocumentGenerator.DocType.DOCX
						|| exporter.getDocType() == DocumentGenerator.DocType.RTF
						|| exporter.getDocType() == DocumentGenerator.DocType.ODT)) {

			if (tableStarted) {
				Document d = exporter.getDocument();
				List<Integer> columns = Lists.newArrayList();
				columns.add(100);
				Element table = TableRenderer.createTable(d, columns);
				Element tableBody = d.createElement("fo:table-body");
				Element row = d.createElement("fo:table-row");
				tableBody.appendChild(row);
				table.appendChild(tableBody);

				body.appendChild(table);
			}
			
			ret = true;
		}
		return ret;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public double getMarginRight() {
		return marginRight;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public double getMarginBottom() {
		return marginBottom;
	}

	public int getPixelsPerInch() {
		return template.getPixelsPerInch();
	}

	public double getPageHeight() {
		return pageHeight;
	}
	
	public double getPageWidth() {
		return pageWidth;
	}
	
	public String getDocumentName() {
		return template.getName();
	}
	
	public String getLanguageCode() {
		return language.getCode();
	}

	public ObjectRetriever getObjectProvider() {
		return objectProvider;
	}
	
	public IMetaObject getMetaObject(String string) {
		return component.core().getMetaObject(string);
	}
	
	public Map<String, String> getSystemTextKeys() {
		return projectStore.getSystemTextKeyMapping();
	}
	
	public Map<String, ModelImage> getImages() {
		return componentStore.getImages();
	}
}
