/*
 * Renders named document templates into HTML, PDF or office formats and saves the bytes into a
 * caller-supplied file document object. As an OSGi component it receives its log manager and
 * runtime through the two setters, then initialize() records the static instance and registers the
 * model classes and microflow action factory with the runtime. Each model-loaded event refills the
 * documents map from every module of the loaded project, and exportToIDravivoObject relies on that
 * map: it renders through exportToInputStream, derives a file name, and stores the stream through
 * the runtime's core.
 */
package com.dravivo.documentexporter;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.MxRuntime;
import com.dravivo.core.event.EventConstants;
import com.dravivo.DocumentLayoutBuilder;
import com.dravivo.DocumentModelClasses;
import com.dravivo.DocumentRenderer;
import com.dravivo.DocumentTemplate;
import com.dravivo.DocumentExportActionFactory;
import com.dravivo.HtmlDocumentRenderer;
import com.dravivo.OfficeDocumentRenderer;
import com.dravivo.PdfDocumentRenderer;
import com.dravivo.logging.ILogManager;
import com.dravivo.m2ee.api.IMxRuntime;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.ILanguage;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Generates documents from the document templates of the loaded model and stores them in file documents.
 */
@Component(immediate=true, properties="event.topics:String=com/dravivo/events/model/loaded")
public class DocumentGenerator implements EventHandler {

    /**
     * Name of the log node that initialize() writes its trace message to.
     */
    public static final String DOCUMENT_EXPORTER = "DocumentExporter";

    private ILogManager logManager;
    private MxRuntime runtime;
    
    /**
     * Keyed by each template's qualified name; only handleEvent adds entries and nothing removes
     * them, so a template dropped from a reloaded model stays in the map.
     */
    private final Map<String, DocumentTemplate> documents = Maps.newHashMap();
    
    /**
     * Null until initialize() runs; getInstance() returns whichever component activated last.
     */
    private static DocumentGenerator instance;

    @Reference
    public void setLogManager(final ILogManager logManager) {
        this.logManager = logManager;
    }

    @Reference
    public void setMxRuntime(IMxRuntime runtime) {
         // The cast fails with ClassCastException when the injected service is not an MxRuntime.
         this.runtime = (MxRuntime)runtime;
    }

    public ILogManager getLogManager() {
        return this.logManager;
    }

    public MxRuntime getRuntime() {
        return this.runtime;
    }

    /**
     * Called when the component is activated.
     */
    @Activate
    public void initialize() {
        // Runs after both references are injected, so logManager and runtime are non-null here.
        instance = this;
        this.logManager.getLogNode(DOCUMENT_EXPORTER).trace("Initialized Document Generator lognode.");

        // Register the metamodel entity classes with the runtime
        this.runtime.registerModelClasses(DocumentModelClasses.getModelClasses());
        
        this.runtime.registerMicroflowActionFactory(new DocumentExportActionFactory(), DocumentExportActionFactory.getModelActionClasses());
    }

    public static DocumentGenerator getInstance() {
        return instance;
    }
    
    @Override
    public void handleEvent(Event event) {

        // The component is registered for the model-loaded topic, but the topic is checked again
        // so any other event is ignored.
        if (!EventConstants.ModelLoadedTopic().equals(event.getTopic())) {
            return;
        }

        // Running again on a later load overwrites templates with the same qualified name and
        // keeps the rest.
        for (ModelModule module : this.runtime.getModelProjectStore().getProject().getModules())
            for (DocumentTemplate reportTemplate : module.getDocuments(DocumentTemplate.class))
                this.documents.put(reportTemplate.getQualifiedName(), reportTemplate);
    }

    public enum DocType {
        HTML,
        PDF,
        DOC,
        DOCX,
        RTF,
        ODT
    }
    
    public IDravivoObject exportToIDravivoObject(final IContext context, final String document, final DocType type,
            final Map<String, List<IDravivoObject>> arguments, IDravivoObject fileDocument, final ILanguage language, Double marginTop, Double marginBottom, Double marginLeft, Double marginRight) throws CoreException {
        
        // Generate the document
        final InputStream dataStream = exportToInputStream(context, document, type, arguments, language, marginTop, marginBottom, marginLeft, marginRight);
        
        // Get the filename from the document
        String fileName = (String) fileDocument.getValue(context, "Name");
        // The enum constant's name lowercased, e.g. DOCX gives ".docx".
        String extension = "." + type.toString().toLowerCase();
        // Example with PDF: "report" ends in "port", not ".pdf", so it becomes "report.pdf";
        // "Summary.PDF" matches ignoring case and is kept; a name shorter than the extension
        // always gets it appended. A null Name falls back to the FileID value plus the extension.
        if (fileName != null) {
            // If no file extension has been specified, add the selected one
            if (fileName.length() < extension.length() ||
                    !fileName.substring(fileName.length() - extension.length(), fileName.length()).equalsIgnoreCase(extension))
                fileName += extension;
        }
        else
            fileName = fileDocument.getValue(context, "FileID") + extension;
        
        // Store the file in the file document
        this.runtime.getMainComponent().core().storeFileDocumentContent(context, fileDocument, fileName, dataStream);
        
        // The same object passed in is returned, now holding the stored content.
        return fileDocument;
    }
    
    private InputStream exportToInputStream(final IContext context, final String document, final DocType type,
            final Map<String, List<IDravivoObject>> arguments, final ILanguage language, Double marginTop, Double marginBottom, Double marginLeft, Double marginRight)
            throws CoreException {

        DocumentRenderer renderer;
        // The four office formats share one renderer class, which is given the type itself.
        switch (type) {
        case HTML:
            renderer = new HtmlDocumentRenderer();
            break;
        case PDF:
            renderer = new PdfDocumentRenderer();
            break;
        case DOC:
            renderer = new OfficeDocumentRenderer(type);
            break;
        case DOCX:
            renderer = new OfficeDocumentRenderer(type);
            break;
        case RTF:
            renderer = new OfficeDocumentRenderer(type);
            break;
        case ODT:
            renderer = new OfficeDocumentRenderer(type);
            break;
        default:
            throw new DravivoRuntimeException("Unknown document type " + type);
        }

        // document must be a qualified name added by handleEvent; the template supplies any margin
        // the caller left null.
        DocumentTemplate template = this.documents.get(document);
        
        // Null means no override: passing 1.0 for marginTop and null for the others uses 1.0 at
        // the top and the template's values on the other three sides.
        if (marginTop == null) marginTop = template.getMarginTopInInch();
        if (marginBottom == null) marginBottom = template.getMarginBottomInInch();
        if (marginLeft == null) marginLeft = template.getMarginLeftInInch();
        if (marginRight == null) marginRight = template.getMarginRightInInch();
                
        DocumentLayoutBuilder builder = new DocumentLayoutBuilder(
                this.runtime.getMainComponent(), renderer, template, context, arguments, language, marginTop, marginBottom, marginLeft, marginRight);

        // The builder carries the renderer, template, arguments, language and final margins; the
        // renderer turns it into the stream that exportToIDravivoObject stores.
        return renderer.generateStream(builder);
    }
}
