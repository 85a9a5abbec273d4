/*
 * Holds one fixed lookup table from type names to the ModelElement subclasses that represent them.
 * Each name is a group prefix and a type name joined by '$', drawn from six prefixes:
 * CustomWidgets, Forms, Menus, Microflows, Navigation and Reports. The table is built once, when
 * the JVM initializes the class. The static block constructs the single instance, whose
 * constructor publishes itself through MODULE$ and then fills elementClasses from a Scala
 * immutable map wrapped as a java.util.Map. Callers use
 * ModelElementTypeRegistry.MODULE$.getElementClasses() and look classes up by exact name; nothing
 * here adds or removes entries afterwards.
 */
package com.dravivo;

import com.dravivo.modelstorage.ModelElement;

import java.util.Map;

import scala.Predef;
import scala.Predef$;
import scala.Tuple2;
import scala.collection.JavaConversions$;

// Maps qualified model element type names to the classes that implement them.
public final class ModelElementTypeRegistry {
  /**
   * The single instance, reached by callers as ModelElementTypeRegistry.MODULE$. Reading this
   * field from another class triggers class initialization first, so after a successful
   * initialization it is never seen as null. The constructor assigns it, not the static block. If
   * building the map throws, class initialization fails with ExceptionInInitializerError, and
   * every later use of the class fails with NoClassDefFoundError. Nothing in this class reassigns
   * it after construction.
   */
  public static ModelElementTypeRegistry MODULE$;
  /**
   * Keyed by the exact, case-sensitive name string. For example, "Forms$TextBox" finds
   * TextBoxWidget.class, while a bare "TextBox" finds nothing, since Map.get returns null for any
   * absent name. Values need not be unique: both "Forms$FormSettings" and "Forms$SnippetCall" map
   * to FormSettings2.class. Inverting this table into a class-to-name map would therefore lose one
   * of those names. The map is assembled from raw Tuple2 values, so the compiler does not check
   * the value bound. Every class listed must extend ModelElement for the declared type to hold.
   */
  private final Map<String, Class<? extends ModelElement>> elementClasses;

  static {
    // Runs once, when the JVM first initializes this class, under the JVM's class-initialization
    // lock. Concurrent first accesses from several threads all wait for this one construction and
    // then see the same finished instance. The created object is not stored here, because the
    // constructor stores itself in MODULE$.
    new ModelElementTypeRegistry();
  }

  /**
   * Returns the same map object on every call, not a copy, so all callers share one table. The map
   * is a view over a Scala immutable map, so callers should only read from it, and this class
   * offers no way to register further types at run time. Example:
   * getElementClasses().get("Reports$ReportChart") yields ChartWidget.class.
   * get("Reports$Unknown") yields null, and so does any name whose prefix or capitalization
   * differs from the listed spelling.
   */
  public Map<String, Class<? extends ModelElement>> getElementClasses() {
    return elementClasses;
  }

  /**
   * Private, so the static initializer's call is the only construction. Because the class is also
   * final, there is exactly one registry per class loader that loads this class.
   */
  private ModelElementTypeRegistry() {
    // Assigned before elementClasses is filled, so for a moment MODULE$ refers to an instance
    // whose map is still null. Only code running inside this constructor could observe that state.
    // The table-building calls below use class literals and Scala collection helpers and never
    // read MODULE$, so they do not see the half-built instance.
    MODULE$ = this;
    // Each entry writes out Scala's -> operator: any2ArrowAssoc wraps the name, and
    // $minus$greater$extension pairs it with the class into a Tuple2. wrapRefArray turns the
    // Tuple2 array into the Seq that Map().apply takes as varargs. The cast narrows apply's result
    // to the scala.collection.Map that mapAsJavaMap accepts. If a name appeared twice, the later
    // pair would replace the earlier one. The resulting Scala map is hash-based, so iterating the
    // Java view does not follow the order written here. To add a type, append one more pair in the
    // same form.
    elementClasses = JavaConversions$.MODULE$.mapAsJavaMap((scala.collection.Map) Predef$.MODULE$.
            Map().
            apply(Predef$.MODULE$.wrapRefArray(new Tuple2[]{
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$CustomWidget"), WidgetTypeBinding.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$CustomWidgetType"), WidgetDefinition.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetEnumerationValue"), EnumerationValue.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetObject"), ObjectValue.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetObjectType"), ObjectType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetProperty"), PropertyValue.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetPropertyType"), PropertyType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetReturnType"), ReturnType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetTranslation"), Translation.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetValue"), ValueExpression.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetValueType"), DataType.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$CheckBox"), ContainerBox.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ComparisonSearchField"), AttributeCondition.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ConditionSettings"), ConditionSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ConfirmationInfo"), ConfirmationDialog.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGrid"), DataGrid.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridAddButton"), FormSettingsButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridColumn"), GridColumn.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridExportToCSVButton"), CsvExportButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridExportToExcelButton"), ExcelExportButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridRemoveButton"), ToggleButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridSelectButton"), PlainTabbableWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataView"), PopupDialog.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewCancelButton"), CancelButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewCloseButton"), NavigationAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewControlBar"), PopupControlBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewMicroflowButton"), ClickableTabbableWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewSaveButton"), SaveButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewSource"), DataViewWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DatePicker"), FormattingInfoElement.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DbTableCell"), WidgetPlacement.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DropDown"), ModelElementWrapper.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DropDownButtonItem"), ActionButtonElement.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DropDownSearchField"), ComponentWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ExternalLink"), ExternalUrlElement.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FileManager"), FileUploadSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormAction"), FormSettingsHolder.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormCallArgument"), WidgetParameter.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormForSpecialization"), EntityFormSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormSettings"), FormSettings2.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridAssociationSource"), FormsGridAssociationSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridControlBar"), DataControlBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridDeleteButton"), DeleteButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridDeselectAllButton"), ToggleAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridEditButton"), SpecializedFormsButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridMicroflowButton"), ClickableDataWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridNewButton"), EntityFormWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSearchButton"), EmptyDataWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSelectAllButton"), SelectionWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSortBar"), GridSortBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSortItem"), GridSortItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GroupBox"), CollapsibleWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Header"), SideBySideWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$HorizontalSplitPane"), LayoutWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ImageUploader"), FileUploadWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ImageViewer"), ImageViewerWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ImageViewerSource"), ImageViewerSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$InputReferenceSetSelector"), ListWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Label"), CaptionWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Layout"), ValueWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$LayoutContainer"), FormsLayoutContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$LayoutContainerRegion"), FormsLayoutContainerRegion.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$LinkButton"), FormsLinkButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListenTargetSource"), ActionContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListView"), GalleryWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListViewSource"), ElementWrapper.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListViewTemplate"), Template.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MenuBar"), StaticMenuSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MenuDocumentSource"), MenuReference.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowAction"), MicroflowAction2.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowSettings"), MicroflowSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowSource"), MicroflowActionContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowTrigger"), ClickableConditionalTrigger.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileBackButton"), IconButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileCancelButton"), PlainButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileDropDownButton"), ListButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileLogoutButton"), SimpleButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileMicroflowButton"), TransitionButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileSaveButton"), TextButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationList"), ItemListWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationListItem"), WidgetActionPair.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationSource"), DeviceMenuSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationTree"), DynamicMenuSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NewButton"), FormButtonWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NoAction"), NoOpAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$OnClickEnlarge"), SettingsGroup.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$OnClickMicroflow"), MicroflowSetup.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$OnClickNothing"), DefaultClickBehavior.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Page"), PopupWindowSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Placeholder"), ControlWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$QuerySource"), SortableListElement.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$RangeSearchField"), RangeFilter.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ReferenceSelector"), ReferenceSelector.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ReferenceSetSelector"), SelectableFilter.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ReferenceSetSource"), ContextFilter.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SearchBar"), ButtonBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SelectorDatabaseSource"), ListDataSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SelectorMicroflowSource"), MicroflowDataSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SidebarToggleButton"), ResultWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SimpleMenuBar"), FormsSimpleMenuBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Snippet"), DefaultCondition.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SnippetCall"), FormSettings2.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SnippetCallWidget"), FormCallWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$StaticImageViewer"), ReferenceWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$StaticOrDynamicString"), FormsStaticOrDynamicString.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$StaticOrDynamicText"), FormsStaticOrDynamicText.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TabControl"), TabContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Table"), GridLayout.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TableColumn"), ColumnWidth.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TableRow"), GridRow.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TabPage"), TabPage.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TemplateGrid"), GridContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TextArea"), TextAreaWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TextBox"), TextBoxWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Title"), CaptionedElement.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$VerticalFlow"), WidgetContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$VerticalSplitPane"), SortableGridItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$WebUIProjectSettingsPart"), ThemeSetting.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Menus$MenuDocument"), ItemCollectionDocument.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Menus$MenuItem"), MenuItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Menus$MenuItemCollection"), Menu.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$CloseFormAction"), ReservedMicroflowAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$DownloadFileAction"), ShowFileAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ShowFormAction"), ShowFormAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ShowHomePageAction"), PlaceholderMicroflowAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ShowMessageAction"), ShowMessageAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ValidationFeedbackAction"), ValidationFeedbackAction.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$HomePage"), HomePage.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$NavigationDocument"), ProjectSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$NavigationProfile"), ClientProfile.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$RoleBasedHomePage"), RoleHomePage.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$BasicReport"), DataGrid2.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$BasicReportAggregate"), DataGridAggregate.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$BasicReportColumn"), DataGridColumn.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportButton"), ReportsReportButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportChart"), ChartWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportChartSeries"), ChartSeries.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportDateRangeField"), DateRangeField.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportDropDown"), AttributeFilter.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportDateRangeSelector"), DateRangeFilter.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportPane"), ReportParameterBlock.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportZoomInfo"), FormParameterMapping.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportZoomMapping"), ColumnMapping.class)
            }))
    );
  }
}
