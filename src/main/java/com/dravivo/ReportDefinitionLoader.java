/*
 * Builds report entities for the GUI from the model store in one pass started by loadReports.
 * First every module's data sets become Screen objects keyed as "module.dataset", with typed
 * columns for Java sources and parameters with constraint criteria; then user roles are granted to
 * parameter values according to the project security level. Then each top-level widget tree is
 * walked: every DataGrid2 and ChartWidget becomes an Entity bound to its data set and stored by
 * widget id, and attribute filters in the same tree add aliases to those entities. getReport and
 * getReports read the accumulated map.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.model.datasets.ModelDataSet;
import com.dravivo.model.datasets.ModelDataSetColumn;
import com.dravivo.model.datasets.ModelDataSetConstraintAccess;
import com.dravivo.model.datasets.ModelDataSetDateTimeConstraint;
import com.dravivo.model.datasets.ModelDataSetModuleRoleAccess;
import com.dravivo.model.datasets.ModelDataSetNumericConstraint;
import com.dravivo.model.datasets.ModelDataSetObjectConstraint;
import com.dravivo.model.datasets.ModelDataSetParameter;
import com.dravivo.model.datasets.ModelDataSetParameterAccess;
import com.dravivo.model.datasets.ModelDataSetParameterConstraint;
import com.dravivo.model.datasets.ModelJavaDataSetSource;
import com.dravivo.model.datasets.ModelOqlDataSetSource;
import com.dravivo.model.projects.ModelModule;
import com.dravivo.model.projects.ModelSecurityLevel;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.webui.reporting.internal.ReportingRuntimeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads modelling information from the model API into the code that generates and handles the GUI.
 */
public class ReportDefinitionLoader {

    /**
     * Filled by createTableReport and createChartReport keyed by widget id; it is never cleared,
     * so a later widget with the same id replaces the earlier entity.
     */
    private final Map<UUID, Entity> reportsById = new HashMap<UUID, Entity>();
    
    /**
     * Constraint text that, on an enabled constraint without a pointer or on an enum parameter,
     * passes the allowed roles to addExcludedValues.
     */
    public static final String EMPTY_MARKER = "(empty)";

    /**
     * Constraint text that, on a disabled constraint of a parameter with criteria, passes the
     * allowed roles to addExcludedValues.
     */
    public static final String NOT_EMPTY_MARKER = "(not empty)";

    private final LocalComponent component;

    private final List<ToplevelWidgetDocument> moduleReports;

    public ReportDefinitionLoader(LocalComponent component, List<ToplevelWidgetDocument> moduleReports) {
        this.component = component;
        this.moduleReports = moduleReports;
    }

    public LocalComponent getComponent() {
        return component;
    }

    public Entity getReport(UUID uuid) {
        return reportsById.get(uuid);
    }

    public Collection<Entity> getReports() {
        return reportsById.values();
    }

    /**
     * Data sets must be built first because linkReports resolves each widget's data set name
     * against them; calling this again adds to reportsById without clearing it.
     */
    public void loadReports() {
        Map<String, Screen> dataSets = collectDataSets();
        linkReports(dataSets);
    }

    private Map<String, Screen> collectDataSets() {
        Map<String, Screen> dataSets = Maps.newHashMap();

        // Each module contributes its data sets under keys prefixed with its own name, so data
        // sets with the same name in different modules stay apart.
        for (ModelModule module : component.store().getModules()) {
            String moduleName = module.getName();
            Map<String, Screen> moduleDataSets = Maps.newHashMap();
            for (ModelDataSet dataSet : module.getDocuments(ModelDataSet.class)) {
                // Query text stays empty unless the source is an OQL source.
                String queryText = "";
                String displayName = dataSet.getName();
                Object source = dataSet.getSource();
                if (source instanceof ModelOqlDataSetSource) {
                    queryText = ((ModelOqlDataSetSource) source).getQuery();
                }
                Screen ds = new Screen(displayName, queryText);
                // Only Java sources are marked active and get typed properties, one per declared
                // column; parseType gives null for a null or unknown type name, and that null is
                // stored as the property type.
                if (source instanceof ModelJavaDataSetSource) {
                    ds.setActive(true);
                    ModelJavaDataSetSource javaSource = (ModelJavaDataSetSource) source;
                    List<ModelDataSetColumn> columns = javaSource.getColumns();
                    for (ModelDataSetColumn column : columns) {
                        String typeName = column.getType();
                        ParameterType type = parseType(typeName);
                        ds.addProperty(column.getName(), type);
                    }
                }
                ds.setDescription(moduleName);
                // For module "Sales" and data set "Orders" the key is "Sales.Orders"; widgets must
                // name their data set with exactly this string to be linked.
                String datasetFullName = moduleName + '.' + displayName;
                List<ModelDataSetParameter> params = dataSet.getParameters();
                for (ModelDataSetParameter param : params) {
                    Attribute attribute = createParameter(param);
                    ds.addAttribute(attribute);
                }
                moduleDataSets.put(datasetFullName, ds);
            }
            dataSets.putAll(moduleDataSets);
        }

        // Any security level other than CHECKEVERYTHING grants every user role to every parameter;
        // CHECKEVERYTHING applies the role access modelled per data set.
        if (this.component.projectStore().getSecurity().getSecurityLevel() != ModelSecurityLevel.CHECKEVERYTHING) {
            applyUserRoles(dataSets);
        } else {

            for (ModelModule module : component.store().getModules()) {
                applyModuleAccess(module, dataSets);
            }
        }

        return dataSets;
    }

    /**
     * Grants all user roles of the project access to every parameter of the given data sets.
     * 
     * @param dataSets
     */
    private void applyUserRoles(final Map<String, Screen> dataSets) {
        // The role names are the keys of the project's user role map, copied into a list once and
        // shared by all attributes.
        List<String> userRoles = Lists.newArrayList(this.component.projectStore().getUserRoles().keySet());
        for (Screen screen : dataSets.values()) {
            Collection<Attribute> attributes = screen.getAttributes();
            if (attributes == null) {
                continue;
            }
            for (Attribute attribute : attributes) {
                // Every attribute gets all roles as values; enum attributes with reference names
                // also map each name to all roles, and boolean attributes get all roles keyed
                // under both true and false.
                attribute.addValues(userRoles);
                if (attribute.getType() == IMetaPrimitive.PrimitiveType.Enum && attribute.getReferenceNames() != null) {
                    for (String value : attribute.getReferenceNames()) {
                        attribute.addMapping(value, userRoles);
                    }
                    attribute.addExcludedValues(userRoles);
                } else if (attribute.getType() == IMetaPrimitive.PrimitiveType.Boolean) {
                    attribute.addKeyedValues(true, userRoles);
                    attribute.addKeyedValues(false, userRoles);
                }
                List<Criterion> criteria = attribute.getCriteria();
                // Attributes without criteria stop here; those with criteria also get excluded
                // values and every criterion receives all roles.
                if (criteria == null) {
                    continue;
                }
                attribute.addExcludedValues(userRoles);
                for(Criterion criterion : criteria) {
                    criterion.addNames(userRoles);
                }
            }
        }
    }

    /**
     * Grants each role access entry's allowed roles only to the parameters, constraints and values
     * that entry names for the module's data sets, looked up by the same "module.dataset" key used
     * when collecting them.
     */
    private void applyModuleAccess(final ModelModule module, final Map<String, Screen> dataSets) {
        for (ModelDataSet dataSet : module.getDocuments(ModelDataSet.class)) {
            String datasetFullName = module.getName() + "." + dataSet.getName();
            Screen dataSetView = dataSets.get(datasetFullName);
            List<ModelDataSetModuleRoleAccess> moduleRoleAccessList = dataSet.getDataSetAccess().getModuleRoleAccessList();
            for (ModelDataSetModuleRoleAccess moduleRoleAccess : moduleRoleAccessList) {
                List<String> userRoles = moduleRoleAccess.getAllowedUserRoles();
                // An access entry with no allowed roles grants nothing, so its parameter list is
                // skipped.
                if (userRoles.size() == 0) {
                    continue;
                }
                List<ModelDataSetParameterAccess> parameterAccessList = moduleRoleAccess.getParameterAccessList();
                for (ModelDataSetParameterAccess parameterAccess : parameterAccessList) {
                    Attribute attribute = dataSetView.getAttribute(parameterAccess.getParameterName());
                    // Parameter access entries naming a parameter the data set does not have are
                    // ignored.
                    if (attribute == null) {
                        continue;
                    }
                    List<Criterion> criteria = attribute.getCriteria();
                    List<ModelDataSetConstraintAccess> constraintAccessList = parameterAccess.getConstraintAccessList();
                    // For parameters with criteria, each constraint access is handled on its own:
                    // disabled ones matter only for the not-empty marker, enabled ones without a
                    // pointer only for the empty marker, and enabled ones with a pointer grant
                    // roles to the criterion whose id matches.
                    if (criteria != null) {
                        for (ModelDataSetConstraintAccess constraintAccess : constraintAccessList) {
                            boolean enabled = constraintAccess.getEnabled();
                            if (!enabled) {
                                String constraintText = constraintAccess.getConstraintText();
                                if (NOT_EMPTY_MARKER.equals(constraintText)) {
                                    attribute.addExcludedValues(userRoles);
                                }
                                continue;
                            }
                            ModelDataSetParameterConstraint constraintPointer = constraintAccess.getConstraintPointer();
                            if (constraintPointer == null) {
                                String constraintText = constraintAccess.getConstraintText();
                                if (EMPTY_MARKER.equals(constraintText)) {
                                    attribute.addExcludedValues(userRoles);
                                }
                                continue;
                            }
                            Criterion matchingCriterion = null;
                            // Linear search for the criterion with the same id as the modelled
                            // constraint; without a match the constraint access grants nothing.
                            for (Criterion criterion : criteria) {
                                if (!constraintPointer.getId().equals(criterion.getId())) {
                                    continue;
                                }
                                matchingCriterion = criterion;
                                break;
                            }
                            if (matchingCriterion == null) {
                                continue;
                            }
                            matchingCriterion.addNames(userRoles);
                            attribute.addValues(userRoles);
                        }
                        // Attributes that have criteria never reach the enum or boolean handling
                        // below.
                        continue;
                    }
                    // For enum parameters each enabled constraint text is either the empty marker,
                    // which excludes values for the roles, or an enum value name that is mapped to
                    // the roles.
                    if (IMetaPrimitive.PrimitiveType.Enum.equals(attribute.getType())) {
                        for (ModelDataSetConstraintAccess constraintAccess : constraintAccessList) {
                            boolean enabled = constraintAccess.getEnabled();
                            if (!enabled) {
                                continue;
                            }
                            String constraintText = constraintAccess.getConstraintText();
                            if (EMPTY_MARKER.equals(constraintText)) {
                                attribute.addExcludedValues(userRoles);
                            } else {
                                attribute.addMapping(constraintText, userRoles);
                                attribute.addValues(userRoles);
                            }
                        }
                        continue;
                    } else if (IMetaPrimitive.PrimitiveType.Boolean.equals(attribute.getType())) {
                        for (ModelDataSetConstraintAccess constraintAccess : constraintAccessList) {
                            boolean enabled = constraintAccess.getEnabled();
                            if (!enabled) {
                                continue;
                            }
                            // Boolean.parseBoolean yields true only for "true" in any letter case,
                            // so any other text, null included, grants the roles under the false
                            // key.
                            boolean constraintBool =  Boolean.parseBoolean( constraintAccess.getConstraintText() );
                            attribute.addKeyedValues(constraintBool, userRoles);
                            attribute.addValues(userRoles);

                        }
                    }
                }
            }

        }
    }

    /**
     * The labels list collects the entities created within one top-level widget and is cleared
     * after each, so aliases from an attribute filter reach only reports in the same top-level
     * widget.
     */
    private void linkReports(Map<String, Screen> dataSets) {
        final ArrayList<Entity> labels = new ArrayList<Entity>();
        for (ToplevelWidgetDocument moduleNode : this.moduleReports) {
            for (NamedWidget dashboardNode : moduleNode.getToplevelWidgets()) {
                collectReports(dashboardNode, dataSets, labels);
                // Runs after collectReports because it adds aliases to the entities that pass just
                // created for this tree.
                fillSeriesLabels(dashboardNode, labels);
                labels.clear();
            }
        }
    }

    /**
     * Visits children before the node itself; only an AttributeFilter whose parameter type
     * contains a dot and whose attribute is non-empty adds aliases.
     */
    private void fillSeriesLabels(NamedWidget node, ArrayList<Entity> labels) {
        for (NamedWidget childReport : ModelListBridge.convertList(node)) {
            fillSeriesLabels(childReport, labels);
        }
        if (!(node instanceof AttributeFilter)) {
            return;
        }
        AttributeFilter adaptor = (AttributeFilter) node;
        if ((adaptor.getParameterType().indexOf('.') == -1) || adaptor.getAttribute() == null
                || adaptor.getAttribute().equals("")) {
            return;
        }
        for(Entity report : labels) {
            // For attribute "Order.Customer" the alias is "Customer"; an attribute with no dot
            // yields an empty alias.
            String lastPart = StringUtils.substringAfterLast(adaptor.getAttribute(), ".");
            report.addAlias(adaptor.getParameterName(), lastPart);
        }
    }

    /**
     * Children are handled before their parent, so nested grids and charts enter the labels list
     * before enclosing ones; widgets of other kinds are only walked through.
     */
    private void collectReports(NamedWidget node, Map<String, Screen> dataSets, ArrayList<Entity> labels) {
        for (NamedWidget childReport : ModelListBridge.convertList(node)) {
            collectReports(childReport, dataSets, labels);
        }
        
        if (node instanceof DataGrid2) {
            DataGrid2 report = (DataGrid2) node;
            createTableReport(report, dataSets, labels);
        } else if (node instanceof ChartWidget) {
            ChartWidget report = (ChartWidget) node;
            createChartReport(report, dataSets, labels);
        }
    }

    private void createTableReport(DataGrid2 report, Map<String, Screen> dataSets, ArrayList<Entity> labels) {
        Entity dashboard = new Entity();
        dashboard.setName(report.getName());
        Screen dataSet = dataSets.get(report.getDataSet());
        // A missing data set aborts the whole load, and entities stored for earlier widgets remain
        // in reportsById.
        if (dataSet == null) {
            throw new ReportingRuntimeException(
                    "No data set found for report '" + report.getName() + "'");
        }
        String name = dataSet.getDisplayName();
        // Only data sets that are not active, meaning not Java sources, are rejected, and only
        // when their display name is null or empty.
        if (!dataSet.isActive() && (name == null || "".equals(name))) {
            throw new ReportingRuntimeException(
                    "Query is empty for report '" + report.getName() + "'");
        }

        dashboard.setSchema(dataSet);
        addAggregateColumns(dashboard, report);
        addGridColumns(dashboard, report);
        
        // Stored by widget id for getReport and added to labels so fillSeriesLabels can alias it.
        this.reportsById.put(report.getId(), dashboard);
        labels.add(dashboard);
    }

    private void createChartReport(ChartWidget chart, Map<String, Screen> dataSets, ArrayList<Entity> labels) {
        Entity dashboard = new Entity();
        dashboard.setName(chart.getName());
        // Caption and table name hold the ids of the x and y axis captions as strings.
        dashboard.setCaption(String.valueOf(chart.getXAxisCaption().getId()));
        dashboard.setTableName(String.valueOf(chart.getYAxisCaption().getId()));
        Screen dataSet = dataSets.get(chart.getDataSet());
        if (dataSet == null) {
            throw new ReportingRuntimeException(
                    "No data set found for report '" + chart.getName() + "'");
        }
        String name = dataSet.getDisplayName();
        if (!dataSet.isActive() && (name == null || "".equals(name))) {
            throw new ReportingRuntimeException(
                    "Query is empty for report '" + chart.getName() + "'");
        }

        dashboard.setSchema(dataSet);
        addChartSeries(dashboard, chart);

        this.reportsById.put(chart.getId(), dashboard);
        labels.add(dashboard);
    }

    /**
     * Each aggregate becomes an AggregateColumn with its caption id, mapped function and flag
     * list; an unrecognized function makes toAggregateType throw.
     */
    private void addAggregateColumns(Entity report, DataGrid2 treeAdaptor) {
        Collection<DataGridAggregate> aggregateSpecs = treeAdaptor.getAggregates();
        for (DataGridAggregate aggregateSpec : aggregateSpecs) {
            AggregateColumn.AggregationType type = toAggregateType(aggregateSpec.getAggregateFunction());
            AggregateColumn aggAdaptor = new AggregateColumn(aggregateSpec.getCaption().getId(), type);
            aggAdaptor.setFlags(aggregateSpec.toBooleanList());
            report.addAction(aggAdaptor);
        }        
    }

    private void addGridColumns(Entity report, DataGrid2 treeAdaptor) {
        List<DataGridColumn> columns = treeAdaptor.getColumns();
        // A column is visible when its weight is non-zero; weights 0 and 3 give flags false and
        // true.
        boolean[] flags = new boolean[columns.size()];
        for (int i = 0; i < flags.length; ++i) {
            DataGridColumn adaptor = columns.get(i);
            flags[i] = adaptor.getWeight() != 0;
        }
        int j = 0;
        for (DataGridColumn adaptor : columns) {
            ReportField column = new ReportField(adaptor.getCaption().getId(), adaptor.getDataSetColumnName());
            column.setFormat( toDateNameFormat(adaptor.getFormat()));
            // j advances in step with the loop over the same list, so it indexes the flag of the
            // current column.
            if (j <= flags.length - 1) {
                column.setVisible(flags[j]);
            }
            ++j;
            report.addParameter(column);
        }
    }

    private void addChartSeries(Entity dashboard, ChartWidget node) {
        Collection<ChartSeries> columns = node.getSeries();
        for (ChartSeries adaptor : columns) {
            ReportField column = new ReportField(adaptor.getCaption().getId(), adaptor.getDataSetColumn());
            dashboard.addParameter(column);
        }
        // The x-axis column is added after all series and only when it is named; the third
        // constructor argument marks it as the expression field and it carries the axis date
        // format.
        String label = node.getXAxisColumn();
        if (label != null && !"".equals(label)) {
            ReportField column = new ReportField(node.getXAxisCaption().getId(), node.getXAxisColumn(), true);
            column.setFormat(toDateNameFormat(node.getXAxisFormat()));
            dashboard.addParameter(column);
        }
    }
    
    /**
     * A null or unlisted format falls back to DEFAULT.
     */
    private DateNameFormat toDateNameFormat(DateFormat2 format) {
        
        if(format == null) {
            return DateNameFormat.DEFAULT;
        }
        
        switch(format) {
        case MONTHNAME:
            return DateNameFormat.MONTH_NAME;
        case WEEKDAYNAME:
            return DateNameFormat.WEEKDAY_NAME;
        default:
            return DateNameFormat.DEFAULT;
        }
        
    }

    private AggregateColumn.AggregationType toAggregateType(AggregateKind function) {
        AggregateColumn.AggregationType type;
        // Switching on a null function throws NullPointerException, and kinds other than the five
        // listed throw ReportingRuntimeException.
        switch (function) {
            case COUNT:
                type = AggregateColumn.AggregationType.COUNT;
                break;
            case AVERAGE:
                type = AggregateColumn.AggregationType.AVERAGE;
                break;
            case SUM:
                type = AggregateColumn.AggregationType.SUM;
                break;
            case MINIMUM:
                type = AggregateColumn.AggregationType.MIN;
                break;
            case MAXIMUM:
                type = AggregateColumn.AggregationType.MAX;
                break;
            default:
                throw new ReportingRuntimeException(
                        "Reporting interval function enum cannot be recognized ('" + function + "')");
        }

        return type;
    }

    /**
     * Builds the GUI attribute for a data set parameter: its primitive type, enum options for enum
     * types, a default value or required flag based on the type name, and one criterion entry per
     * modelled constraint.
     */
    private Attribute createParameter(ModelDataSetParameter param) {
        String paramName = param.getName();
        Attribute attribute = new Attribute(paramName);
        String typeName = param.getType();
        IMetaPrimitive.PrimitiveType type = parsePrimitiveType(typeName);
        attribute.setType(type);
        // Enum options come from the data type named by the type name; an option gets an image URL
        // only when its image id is non-empty.
        if (IMetaPrimitive.PrimitiveType.Enum.equals(type)) {
            Collection<IMetaEnumValue> values = this.component.core().createDataType(typeName).getEnumeration()
                    .getEnumValues().values();
            for (IMetaEnumValue enumValue : values) {

                String identifier = enumValue.getIdentifier();
                EnumOption option = new EnumOption(identifier, enumValue.getI18NCaptionKey() );

                String imageId = enumValue.getImage();
                if (!(imageId.isEmpty())) {
                    option.setImage(ImageUtil.imageUrl(this.component.configuration(), this.component.store(), imageId));
                }

                attribute.addReference(option);
            }
        }
        // A type name with a dot gives a null type, and the name itself becomes the default value,
        // so "Module.Entity" is stored as is; range names such as "IntegerRange" keep their base
        // type and make the parameter required.
        if (type == null) {
            attribute.setDefaultValue(typeName);
        } else if (typeName != null && typeName.endsWith("Range")) {
            attribute.setRequired(true);
        }
        List<ModelDataSetParameterConstraint> constraints = param.getConstraints();
        // Numeric constraints become decimal bounds, each applied only when its flag is set and
        // parsed as BigDecimal; date constraints become relative date criteria; object constraints
        // become string criteria holding the XPath.
        for (ModelDataSetParameterConstraint constraint : constraints) {
            Criterion criterion = null;
            if (constraint instanceof ModelDataSetNumericConstraint) {
                ModelDataSetNumericConstraint numericConstraint = (ModelDataSetNumericConstraint) constraint;
                DecimalCriterion decimalCriterion = new DecimalCriterion();
                if (numericConstraint.getApplyBegin()) {
                    decimalCriterion.setMinimum(new BigDecimal(numericConstraint.get_Begin()));
                }
                if (numericConstraint.getApplyEnd()) {
                    decimalCriterion.setMaximum(new BigDecimal(numericConstraint.get_End()));
                }
                criterion = decimalCriterion;
            } else if (constraint instanceof ModelDataSetDateTimeConstraint) {
                ModelDataSetDateTimeConstraint dateConstraint = (ModelDataSetDateTimeConstraint) constraint;
                RelativeDateCriterion.Granularity granularity = null;
                // A length or modifier with no case here leaves its value null, and then no date
                // criterion is created.
                switch (dateConstraint.getLength()) {
                    case PERIOD:
                        granularity = RelativeDateCriterion.Granularity.PERIOD;
                        break;
                    case DAY:
                        granularity = RelativeDateCriterion.Granularity.DAY;
                        break;
                    case WEEK:
                        granularity = RelativeDateCriterion.Granularity.WEEK;
                        break;
                    case MONTH:
                        granularity = RelativeDateCriterion.Granularity.MONTH;
                        break;
                    case QUARTER:
                        granularity = RelativeDateCriterion.Granularity.QUARTER;
                        break;
                    case YEAR:
                        granularity = RelativeDateCriterion.Granularity.YEAR;
                        break;
                }
                RelativeDateCriterion.Offset offset = null;
                switch (dateConstraint.getModifier()) {
                    case LAST:
                        offset = RelativeDateCriterion.Offset.LAST;
                        break;
                    case NEXT:
                        offset = RelativeDateCriterion.Offset.NEXT;
                        break;
                    case THIS:
                        offset = RelativeDateCriterion.Offset.THIS;
                        break;
                    case PAST:
                        offset = RelativeDateCriterion.Offset.PAST;
                        break;
                    case FUTURE:
                        offset = RelativeDateCriterion.Offset.FUTURE;
                        break;
                    case ALWAYS:
                        offset = RelativeDateCriterion.Offset.ALWAYS;
                        break;
                }
                if (granularity != null && offset != null) {
                    criterion = new RelativeDateCriterion(granularity, offset);
                }
            } else if (constraint instanceof ModelDataSetObjectConstraint) {
                ModelDataSetObjectConstraint objectConstraint = (ModelDataSetObjectConstraint) constraint;
                criterion = new StringCriterion(objectConstraint.getXPathConstraint());
            }
            // The model constraint id is copied so applyModuleAccess can later match constraint
            // accesses to this criterion.
            if (criterion != null) {
                criterion.setId(constraint.getId());
            }
            // Constraints that produced no criterion are still added, as null.
            attribute.addCriterion(criterion);
        }
        return attribute;
    }

    /**
     * Resolves a column type name: null gives null, a name starting with "#" gives an enum type
     * with options built as in createParameter, and any other name must equal a PrimitiveType
     * constant, otherwise valueOf throws and the result is null.
     */
    private ParameterType parseType(String typeName) {
        ParameterType type;
        if (typeName == null) {
            type = null;
        } else if (typeName.startsWith("#")) {
            EnumValueList enumValues = new EnumValueList();
            Collection<IMetaEnumValue> values = component.core().createDataType(typeName).getEnumeration()
                    .getEnumValues().values();

            for (IMetaEnumValue enumValue : values) {
                String identifier = enumValue.getIdentifier();
                EnumOption option = new EnumOption(identifier, enumValue.getI18NCaptionKey() );

                String imageId = enumValue.getImage();
                if (!(imageId.isEmpty())) {
                    option.setImage(ImageUtil.imageUrl(this.component.configuration(), this.component.store(), imageId));
                }
                enumValues.addValues(option);
            }
            type = new ParameterType(enumValues);
        } else {
            try {
                type = new ParameterType(IMetaPrimitive.PrimitiveType.valueOf(typeName));
            } catch (RuntimeException ex) {
                type = null;
            }
        }
        return type;
    }

    /**
     * Resolves a parameter type name: "#" prefix gives Enum, checked before the dot test so
     * "#Mod.Enum" is still Enum; any other name with a dot gives null; the three range names give
     * their base type; unknown or null names fall back to String.
     */
    private IMetaPrimitive.PrimitiveType parsePrimitiveType(String typeName) {
        IMetaPrimitive.PrimitiveType type;
        if (typeName != null) {
            if (typeName.startsWith("#")) {
                type = IMetaPrimitive.PrimitiveType.Enum;
            } else if (typeName.indexOf('.') != -1) {
                type = null;
            } else if ("IntegerRange".equals(typeName)) {
                type = IMetaPrimitive.PrimitiveType.Integer;
            } else if ("FloatRange".equals(typeName)) {
                type = IMetaPrimitive.PrimitiveType.Float;
            } else if ("DateTimeRange".equals(typeName)) {
                type = IMetaPrimitive.PrimitiveType.DateTime;
            } else {
                try {
                    type = IMetaPrimitive.PrimitiveType.valueOf(typeName);
                } catch (RuntimeException ex) {
                    type = IMetaPrimitive.PrimitiveType.String;
                }
            }
        } else {
            type = IMetaPrimitive.PrimitiveType.String;
        }
        return type;
    }

}
