/*
 * Holds a single, eagerly built lookup from metamodel type names to the ModelElement subclasses
 * that represent them. When the class loads, its static block runs the private constructor, which
 * publishes itself through MODULE$ and fills elementClasses once; callers then read the table
 * through getElementClasses(). Keys are qualified type names made of a prefix, a dollar sign and
 * the type name, covering the DocumentTemplates types and two Microflows types.
 */
package com.dravivo;

import com.dravivo.modelstorage.ModelElement;

import java.util.Map;

import scala.Predef;
import scala.Predef$;
import scala.Tuple2;
import scala.collection.JavaConversions$;

/**
 * Maps the document template metamodel type names to their model element classes.
 */
public final class DocumentTemplateRegistry {
    /**
     * Read-only after construction: it is a Java view over an immutable Scala map, so get and
     * containsKey work but put and remove are not supported by the wrapper. A lookup for a name
     * that is not among the 26 keys returns null.
     */
    private final Map<String, Class<? extends ModelElement>> elementClasses;

    /**
     * Holds the one instance; it is non-final and assigned inside the constructor, so it is set as
     * soon as class initialization runs the static block.
     */
    public static DocumentTemplateRegistry MODULE$;

    static {
        // The result is discarded here because the constructor itself stores this in MODULE$.
        new DocumentTemplateRegistry();
    }

    /**
     * Returns the field itself on every call; its contents are fixed once the constructor
     * finishes.
     */
    public Map<String, Class<? extends ModelElement>> getElementClasses() {
        return this.elementClasses;
    }

    private DocumentTemplateRegistry() {
        // Set first so the instance is reachable through MODULE$ as soon as construction starts.
        MODULE$ = this;
        // Each entry is a Tuple2 built with the Scala arrow operator, the pairs are wrapped as a
        // sequence for Map.apply, and the resulting Scala map is converted with mapAsJavaMap. If a
        // key appeared twice, Map.apply would keep the later pair. The target class is not always
        // derivable from the key: DataGridCell maps to CellTemplate and DynamicLabel to
        // AttributePathReference, so entries must be added or changed explicitly rather than by a
        // naming rule.
        this.elementClasses = JavaConversions$.MODULE$.mapAsJavaMap((scala.collection.Map) Predef$.MODULE$.Map().apply(Predef$.MODULE$.wrapRefArray(new Tuple2[] {
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$ConditionSettings"), DocumentTemplateConditionSettings.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DataGrid"), DataGridElement.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DataGridCell"), CellTemplate.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DataGridColumn"), DocumentTemplateDataGridColumn.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DataView"), DocumentTemplateDataView.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DataViewDropZone"), DocumentTemplateDataViewDropZone.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DocumentTemplate"), DocumentTemplate.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DynamicImageViewer"), DocumentTemplateDynamicImageViewer.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$DynamicLabel"), AttributePathReference.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$FooterDropZone"), DocumentTemplateFooterDropZone.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$GridSortBar"), DocumentTemplateGridSortBar.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$GridSortItem"), DocumentTemplateGridSortItem.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$HeaderDropZone"), DocumentTemplateHeaderDropZone.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$LineBreak"), DocumentTemplateLineBreak.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$PageBreak"), DocumentTemplatePageBreak.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$StaticImageViewer"), DocumentTemplateStaticImageViewer.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$StaticLabel"), DocumentTemplateStaticLabel.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$Style"), DocumentTemplateStyle.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$Table"), DocumentTemplateTable.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$TableCell"), DocumentTemplateTableCell.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$TableRow"), DocumentTemplateTableRow.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$TemplateGrid"), DocumentTemplateTemplateGrid.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$TemplateGridDropZone"), DocumentTemplateTemplateGridDropZone.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("DocumentTemplates$Title"), DocumentTemplateTitle.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("Microflows$DocumentTemplateParameterMapping"), DocumentTemplateParameterMapping.class),
                Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.ArrowAssoc("Microflows$GenerateDocumentAction"), GenerateDocumentAction.class)
        })));
    }
}
