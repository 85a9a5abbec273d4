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
   * Holds the single instance. The constructor sets it, not the static block, so it is non-null as
   * soon as the constructor starts. Any code reached while the constructor is still running sees
   * this instance with elementClasses still null.
   */
  public static ModelElementTypeRegistry MODULE$;
  /**
   * Keys are a module name and a type name joined by '$', for example "Forms$DataView". Lookups
   * must use exactly that form, case included. The map cannot be changed through this field.
   */
  private final Map<String, Class<? extends ModelElement>> elementClasses;

  static {
    // The new instance is not stored here; the constructor stores itself in MODULE$. The JVM runs
    // this block once, on first use of the class, and makes other threads wait until it finishes,
    // so the map is built only once.
    new ModelElementTypeRegistry();
  }

  /**
   * Returns the same map object on every call, so all callers share one view. A get for a name
   * that is not registered returns null rather than throwing.
   */
  public Map<String, Class<? extends ModelElement>> getElementClasses() {
    return elementClasses;
  }

  /**
   * Private, so the static block is the only place an instance is created.
   */
  private ModelElementTypeRegistry() {
    // Without this line MODULE$ would stay null, because the static block discards the object it
    // creates. It runs before the map below is built, so the instance is published before it is
    // complete.
    MODULE$ = this;
    // Builds an immutable Scala Map from name-to-class pairs and wraps it as a java.util.Map view.
    // Calling put or remove on that view throws UnsupportedOperationException, so a new type can
    // only be registered by adding a pair to this list. The chain passes through raw types and
    // casts, so the compiler checks neither that keys are Strings nor that each class extends
    // ModelElement. A mismatched entry only fails when a caller uses the class it gets back. If a
    // key appears twice, the later pair silently replaces the earlier one, and the map ends up
    // with fewer entries than the list has pairs. With more than four pairs Scala uses a
    // hash-based map, so iteration order follows neither the grouping nor the alphabetical order
    // of this list. The blank lines between groups are only for reading; each group shares the
    // module prefix of its keys.
    elementClasses = JavaConversions$.MODULE$.mapAsJavaMap((scala.collection.Map) Predef$.MODULE$.
            Map().
            apply(Predef$.MODULE$.wrapRefArray((Object[]) new Tuple2[]{
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$CustomWidget"), CustomWidgetsCustomWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$CustomWidgetType"), CustomWidgetsCustomWidgetType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetEnumerationValue"), CustomWidgetsWidgetEnumerationValue.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetObject"), CustomWidgetsWidgetObject.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetObjectType"), CustomWidgetsWidgetObjectType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetProperty"), CustomWidgetsWidgetProperty.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetPropertyType"), CustomWidgetsWidgetPropertyType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetReturnType"), CustomWidgetsWidgetReturnType.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetTranslation"), CustomWidgetsWidgetTranslation.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetValue"), CustomWidgetsWidgetValue.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("CustomWidgets$WidgetValueType"), CustomWidgetsWidgetValueType.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$CheckBox"), FormsCheckBox.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ComparisonSearchField"), FormsComparisonSearchField.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ConditionSettings"), FormsConditionSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ConfirmationInfo"), FormsConfirmationInfo.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGrid"), FormsDataGrid.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridAddButton"), FormsDataGridAddButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridColumn"), AggregateItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridExportToCSVButton"), FormsDataGridExportToCSVButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridExportToExcelButton"), FormsDataGridExportToExcelButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridRemoveButton"), FormsDataGridRemoveButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataGridSelectButton"), FormsDataGridSelectButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataView"), FormsDataView.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewCancelButton"), FormsDataViewCancelButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewCloseButton"), FormsDataViewCloseButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewControlBar"), FormsDataViewControlBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewMicroflowButton"), FormsDataViewMicroflowButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewSaveButton"), FormsDataViewSaveButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DataViewSource"), FormsDataViewSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DatePicker"), FormsDatePicker.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DbTableCell"), FormsDbTableCell.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DropDown"), FormsDropDown.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DropDownButtonItem"), FormsDropDownButtonItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$DropDownSearchField"), FormsDropDownSearchField.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ExternalLink"), FormsExternalLink.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FileManager"), FormsFileManager.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormAction"), FormsFormAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormCallArgument"), FormsFormCallArgument.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormForSpecialization"), FormsFormForSpecialization.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$FormSettings"), FormsFormSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridAssociationSource"), FormsGridAssociationSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridControlBar"), FormsGridControlBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridDeleteButton"), FormsGridDeleteButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridDeselectAllButton"), FormsGridDeselectAllButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridEditButton"), FormsGridEditButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridMicroflowButton"), FormsGridMicroflowButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridNewButton"), FormsGridNewButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSearchButton"), FormsGridSearchButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSelectAllButton"), FormsGridSelectAllButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSortBar"), FormsGridSortBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GridSortItem"), FormsGridSortItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$GroupBox"), FormsGroupBox.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Header"), FormsHeader.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$HorizontalSplitPane"), FormsHorizontalSplitPane.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ImageUploader"), FormsImageUploader.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ImageViewer"), FormsImageViewer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ImageViewerSource"), FormsImageViewerSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$InputReferenceSetSelector"), FormsInputReferenceSetSelector.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Label"), FormsLabel.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Layout"), FormsLayout.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$LayoutContainer"), FormsLayoutContainer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$LayoutContainerRegion"), FormsLayoutContainerRegion.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$LinkButton"), FormsLinkButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListenTargetSource"), FormsListenTargetSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListView"), FormsListView.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListViewSource"), FormsListViewSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ListViewTemplate"), FormsListViewTemplate.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MenuBar"), FormsMenuBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MenuDocumentSource"), FormsMenuDocumentSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowAction"), FormsMicroflowAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowSettings"), FormsMicroflowSettings.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowSource"), FormsMicroflowSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MicroflowTrigger"), FormsMicroflowTrigger.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileBackButton"), FormsMobileBackButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileCancelButton"), FormsMobileCancelButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileDropDownButton"), FormsMobileDropDownButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileLogoutButton"), FormsMobileLogoutButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileMicroflowButton"), FormsMobileMicroflowButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$MobileSaveButton"), FormsMobileSaveButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationList"), FormsNavigationList.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationListItem"), FormsNavigationListItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationSource"), FormsNavigationSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NavigationTree"), FormsNavigationTree.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NewButton"), FormsNewButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$NoAction"), FormsNoAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$OnClickEnlarge"), FormsOnClickEnlarge.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$OnClickMicroflow"), FormsOnClickMicroflow.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$OnClickNothing"), FormsOnClickNothing.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Page"), FormsPage.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Placeholder"), FormsPlaceholder.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$QuerySource"), FormsQuerySource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$RangeSearchField"), FormsRangeSearchField.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ReferenceSelector"), FormsReferenceSelector.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ReferenceSetSelector"), FormsReferenceSetSelector.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$ReferenceSetSource"), FormsReferenceSetSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SearchBar"), FormsSearchBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SelectorDatabaseSource"), FormsSelectorDatabaseSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SelectorMicroflowSource"), FormsSelectorMicroflowSource.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SidebarToggleButton"), FormsSidebarToggleButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SimpleMenuBar"), FormsSimpleMenuBar.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Snippet"), FormsSnippet.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SnippetCall"), FormsSnippetCall.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$SnippetCallWidget"), FormsSnippetCallWidget.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$StaticImageViewer"), FormsStaticImageViewer.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$StaticOrDynamicString"), FormsStaticOrDynamicString.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$StaticOrDynamicText"), FormsStaticOrDynamicText.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TabControl"), FormsTabControl.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Table"), FormsTable.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TableColumn"), FormsTableColumn.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TableRow"), FormsTableRow.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TabPage"), FormsTabPage.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TemplateGrid"), FormsTemplateGrid.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TextArea"), FormsTextArea.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$TextBox"), FormsTextBox.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$Title"), FormsTitle.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$VerticalFlow"), FormsVerticalFlow.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$VerticalSplitPane"), FormsVerticalSplitPane.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Forms$WebUIProjectSettingsPart"), FormsWebUIProjectSettingsPart.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Menus$MenuDocument"), MenusMenuDocument.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Menus$MenuItem"), MenusMenuItem.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Menus$MenuItemCollection"), MenusMenuItemCollection.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$CloseFormAction"), MicroflowCreateAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$DownloadFileAction"), MicroflowChangeAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ShowFormAction"), MicroflowSplitAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ShowHomePageAction"), MicroflowMergeAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ShowMessageAction"), MicroflowCallAction.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Microflows$ValidationFeedbackAction"), MicroflowLoopAction.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$HomePage"), NavigationHomePage.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$NavigationDocument"), NavigationNavigationDocument.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$NavigationProfile"), AppNavigation.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Navigation$RoleBasedHomePage"), NavigationRoleBasedHomePage.class),

                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$BasicReport"), ReportsBasicReport.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$BasicReportAggregate"), AggregateSpec2.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$BasicReportColumn"), GridColumnNode.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportButton"), ReportsReportButton.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportChart"), ChartReportNode.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportChartSeries"), ChartSeriesNode.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportDateRangeField"), ReportsReportDateRangeField.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportDateRangeSelector"), ReportsReportDateRangeSelector.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportDropDown"), AttributeNode.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportPane"), ReportsReportPane.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportZoomInfo"), ReportsReportZoomInfo.class),
                    Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc("Reports$ReportZoomMapping"), ReportsReportZoomMapping.class)
            }))
    );
  }
}
