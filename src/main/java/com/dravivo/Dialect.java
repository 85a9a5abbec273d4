/*
 * Holds one renderer per kind of schema command and forwards every render call to it, so SQL
 * generation for tables, columns, indexes, constraints and sequences can differ per database. The
 * static factory picks a subclass from the data store's database type. It then fills each renderer
 * slot the subclass left empty with a default, and throws for the six slots that have no default.
 * Those must be set by the subclass constructor through the protected setters. The class also runs
 * scalar and metadata queries on short-lived connections and converts column default strings into
 * typed values.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;
import com.dravivo.util.timezone.TimeZoneUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Object that contains globally applicable methods for generating SQL statements
 */
public abstract class Dialect {

    /**
     * The prefix opens a quoted name and the suffix closes it. Both quote strings default to a
     * double quote. Dialects may replace them through the setters.
     */
    protected String quotePrefix = "\"";
    protected String quoteSuffix = "\"";

    /**
     * Renderer slots, each either set by a subclass constructor or filled in by create. The render
     * methods call them without null checks, so a dialect not obtained through create can leave
     * slots null.
     */
    private CreateTableRenderer createTableRenderer;
    private DropTableRenderer dropTableRenderer;
    private TableNameRenderer tableNameRenderer;
    private AddColumnRenderer addColumnRenderer;
    private UpdateColumnRenderer updateColumnRenderer;
    private DropColumnRenderer dropColumnRenderer;
    private ColumnDefinitionRenderer columnDefinitionRenderer;
    private AlterColumnNameRenderer alterColumnNameRenderer;
    private AlterColumnTypeRenderer alterColumnTypeRenderer;
    private AlterColumnRequiredRenderer alterColumnRequiredRenderer;
    private CreateIndexRenderer createIndexRenderer;
    private DropIndexRenderer dropIndexRenderer;
    private TableConstraintRenderer tableConstraintRenderer;
    private AddConstraintRenderer addConstraintRenderer;
    private DropConstraintRenderer dropConstraintRenderer;
    private DropGeneratedKeyRenderer dropGeneratedKeyRenderer;
    private CreateSequenceRenderer createSequenceRenderer;
    private AlterSequenceRenderer alterSequenceRenderer;
    private AlterSequenceNameRenderer alterSequenceNameRenderer;
    private DropSequenceRenderer dropSequenceRenderer;
    private GeneratedKeyRenderer generatedKeyRenderer;

    /**
     * Set from the data store's version info at the end of create. It supplies column type names
     * and the string default column name used by parseDefaultValue.
     */
    private DataStoreMetadata dataTypeMapper;
    /**
     * Shared with subclasses; every connection, component, query builder and configuration lookup
     * in this class goes through it.
     */
    protected JdbcDataStore dataStore;

    /**
     * The switch maps each supported database type to its subclass and throws
     * ConnectionBusRuntimeException for any other. The null checks run after the subclass
     * constructor, so any renderer the subclass already set wins over the default.
     */
    public static Dialect create(final JdbcDataStore dataStore){
        Dialect result;
        switch (dataStore.getDbmsType()) {
            case POSTGRESQL:
                result = new PostgresqlDialect(dataStore);
                break;
            case ORACLE:
                result = new OracleDialect(dataStore);
                break;
            case HSQLDB:
                result = new RenameCommandSet(dataStore);
                break;
            case SQLSERVER:
                result = new SqlServerModelSynchronizer(dataStore);
                break;
            default:
                throw new ConnectionBusRuntimeException("Database " + dataStore.getDbmsType() + " not supported");
        }
        // A default renderer is built only for a slot still null; each default is bound to this
        // same dialect instance.
        if (result.createTableRenderer == null) {
            result.createTableRenderer = new CreateTableRenderer(result);
        }
        if (result.dropTableRenderer == null) {
            result.dropTableRenderer = new DropTableRenderer(result);
        }
        // Table renaming has no default, so a subclass that did not call setTableNameRenderer
        // makes creation fail here.
        if (result.tableNameRenderer == null) {
            throw new ConnectionBusRuntimeException("There is no default table name renderer, please set one.");
        }
        if (result.addColumnRenderer == null) {
            result.addColumnRenderer = new AddColumnRenderer(result);
        }
        if (result.updateColumnRenderer == null) {
            result.updateColumnRenderer = new UpdateColumnRenderer(result);
        }
        if (result.dropColumnRenderer == null) {
            result.dropColumnRenderer = new DropColumnRenderer(result);
        }
        if (result.columnDefinitionRenderer == null) {
            result.columnDefinitionRenderer = new ColumnDefinitionRenderer(result);
        }
        // The three column alteration slots likewise have no defaults and must be set by the
        // subclass.
        if (result.alterColumnNameRenderer == null) {
            throw new ConnectionBusRuntimeException("There is no default alter column name renderer, please set one.");
        }
        if (result.alterColumnTypeRenderer == null) {
            throw new ConnectionBusRuntimeException("There is no default alter column type renderer, please set one.");
        }
        if (result.alterColumnRequiredRenderer == null) {
            throw new ConnectionBusRuntimeException("There is no default alter column required constraint renderer, please set one.");
        }
        if (result.createIndexRenderer == null) {
            result.createIndexRenderer = new CreateIndexRenderer(result);
        }
        if (result.dropIndexRenderer == null) {
            result.dropIndexRenderer = new DropIndexRenderer(result);
        }
        if (result.tableConstraintRenderer == null) {
            result.tableConstraintRenderer = new TableConstraintRenderer(result);
        }
        if (result.addConstraintRenderer == null) {
            result.addConstraintRenderer = new AddConstraintRenderer(result);
        }
        if (result.dropConstraintRenderer == null) {
            result.dropConstraintRenderer = new DropConstraintRenderer(result);
        }
        // Dropping a generated key and renaming a sequence also have no defaults, so both setters
        // are required as well.
        if (result.dropGeneratedKeyRenderer == null) {
            throw new ConnectionBusRuntimeException("There is no default drop database generated key behavior renderer, please set one.");
        }
        if (result.createSequenceRenderer == null) {
            result.createSequenceRenderer = new CreateSequenceRenderer(result);
        }
        if (result.alterSequenceRenderer == null) {
            result.alterSequenceRenderer = new AlterSequenceRenderer(result);
        }
        if (result.alterSequenceNameRenderer == null) {
            throw new ConnectionBusRuntimeException("There is no default alter sequence name renderer, please set one.");
        }
        if (result.dropSequenceRenderer == null) {
            result.dropSequenceRenderer = new DropSequenceRenderer(result);
        }
        // Unlike the other defaults, this renderer also receives the data store.
        if (result.generatedKeyRenderer == null) {
            result.generatedKeyRenderer = new GeneratedKeyRenderer(dataStore, result);
        }

        // Assigned only after every renderer exists, so getDataTypeMapper returns null while
        // subclass and renderer constructors run.
        result.dataTypeMapper = dataStore.getVersionInfo();
        return result;
    }

    /**
     * Only stores the data store. The renderer slots stay null until the subclass constructor or
     * create fills them.
     */
    protected Dialect(JdbcDataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Adds the commands that create the version-log table where a dialect needs them. Here it
     * adds no commands and leaves the list unchanged.
     */
    public void addVersionLogTableCommands(List<SQLCommand> statements) {
    }

    /**
     * SqlRenderer reads this once in its constructor, so the data store must be set before any
     * renderer is built, which the constructor ensures.
     */
    public LocalComponent getComponent() {
        return dataStore.getComponent();
    }

    /**
     * Renderer setters. Calling one in a subclass constructor makes create keep that renderer
     * instead of installing a default or throwing, while passing null has the same effect as not
     * calling it.
     */
    protected void setCreateTableRenderer(CreateTableRenderer createTableRenderer) {
        this.createTableRenderer = createTableRenderer;
    }

    protected void setDropTableRenderer(DropTableRenderer dropTableRenderer) {
        this.dropTableRenderer = dropTableRenderer;
    }

    protected void setTableNameRenderer(TableNameRenderer tableNameRenderer) {
        this.tableNameRenderer = tableNameRenderer;
    }

    protected void setAddColumnRenderer(AddColumnRenderer addColumnRenderer) {
        this.addColumnRenderer = addColumnRenderer;
    }

    protected void setUpdateColumnRenderer(UpdateColumnRenderer updateColumnRenderer) {
        this.updateColumnRenderer = updateColumnRenderer;
    }

    protected void setDropColumnRenderer(DropColumnRenderer dropColumnRenderer) {
        this.dropColumnRenderer = dropColumnRenderer;
    }

    protected void setColumnDefinitionRenderer(ColumnDefinitionRenderer columnDefinitionRenderer) {
        this.columnDefinitionRenderer = columnDefinitionRenderer;
    }

    protected void setAlterColumnNameRenderer(AlterColumnNameRenderer alterColumnNameRenderer) {
        this.alterColumnNameRenderer = alterColumnNameRenderer;
    }

    protected void setAlterColumnRequiredRenderer(AlterColumnRequiredRenderer alterColumnRequiredRenderer) {
        this.alterColumnRequiredRenderer = alterColumnRequiredRenderer;
    }

    protected void setAlterColumnTypeRenderer(AlterColumnTypeRenderer alterColumnTypeRenderer) {
        this.alterColumnTypeRenderer = alterColumnTypeRenderer;
    }

    protected void setCreateIndexRenderer(CreateIndexRenderer createIndexRenderer) {
        this.createIndexRenderer = createIndexRenderer;
    }

    protected void setDropIndexRenderer(DropIndexRenderer dropIndexRenderer) {
        this.dropIndexRenderer = dropIndexRenderer;
    }

    protected void setTableConstraintRenderer(TableConstraintRenderer tableConstraintRenderer) {
        this.tableConstraintRenderer = tableConstraintRenderer;
    }

    protected void setAddConstraintRenderer(AddConstraintRenderer addConstraintRenderer) {
        this.addConstraintRenderer = addConstraintRenderer;
    }

    protected void setDropConstraintRenderer(DropConstraintRenderer dropConstraintRenderer) {
        this.dropConstraintRenderer = dropConstraintRenderer;
    }

    protected void setDropGeneratedKeyRenderer(DropGeneratedKeyRenderer dropGeneratedKeyRenderer) {
        this.dropGeneratedKeyRenderer = dropGeneratedKeyRenderer;
    }

    protected void setCreateSequenceRenderer(CreateSequenceRenderer createSequenceRenderer) {
        this.createSequenceRenderer = createSequenceRenderer;
    }

    protected void setAlterSequenceRenderer(AlterSequenceRenderer alterSequenceRenderer) {
        this.alterSequenceRenderer = alterSequenceRenderer;
    }

    protected void setAlterSequenceNameRenderer(AlterSequenceNameRenderer alterSequenceNameRenderer) {
        this.alterSequenceNameRenderer = alterSequenceNameRenderer;
    }

    protected void setDropSequenceRenderer(DropSequenceRenderer dropSequenceRenderer) {
        this.dropSequenceRenderer = dropSequenceRenderer;
    }

    protected void setGeneratedKeyRenderer(GeneratedKeyRenderer generatedKeyRenderer) {
        this.generatedKeyRenderer = generatedKeyRenderer;
    }

    /**
     * The only renderer getter; every other renderer is reached through its render method.
     */
    public GeneratedKeyRenderer getGeneratedKeyRenderer() {
        return generatedKeyRenderer;
    }

    public String getQuotePrefix() {
        return quotePrefix;
    }

    /**
     * Public, so the quotes can change after creation. The shown renderers read them on each
     * render, so later commands pick up the change.
     */
    public void setQuotePrefix(String quotePrefix) {
        this.quotePrefix = quotePrefix;
    }

    public String getQuoteSuffix() {
        return quoteSuffix;
    }

    public void setQuoteSuffix(String quoteSuffix) {
        this.quoteSuffix = quoteSuffix;
    }

    /**
     * Each render method forwards to the slot of the same kind. The final ones cannot be
     * overridden, so a dialect changes their output only by swapping the renderer. The generated
     * key and sequence forwards are not final.
     */
    public final void renderCreateTable(List<SQLCommand> commands, Table table) {
        createTableRenderer.renderCreateTable(commands, table);
    }

    public final void renderDropTable(List<SQLCommand> commands, Table table) {
        dropTableRenderer.renderDropTable(commands, table);
    }

    public final void renderAddColumn(List<SQLCommand> commands, Column column) {
        addColumnRenderer.renderAddColumn(commands, column);
    }

    public final void renderUpdateColumn(List<SQLCommand> commands, Column column) {
        updateColumnRenderer.renderUpdateColumn(commands, column);
    }

    public final void renderDropColumn(List<SQLCommand> commands, Column column) {
        dropColumnRenderer.renderDropColumn(commands, column);
    }

    /**
     * Appends one column definition into a statement under construction instead of adding a
     * command; the create table and add column renderers use it.
     */
    public final void renderColumnDefinition(StringBuilder builder, Column column) {
        columnDefinitionRenderer.renderColumnSpec(builder, column);
    }

    public final void renderAddConstraint(List<SQLCommand> commands, Table table) {
        addConstraintRenderer.renderAddConstraint(commands, table);
    }

    public final void renderDropConstraint(List<SQLCommand> commands, Table table) {
        dropConstraintRenderer.renderDropConstraint(commands, table);
    }

    /**
     * Appends the constraint clause into an existing statement; it is shared by the create table
     * and add constraint renderers.
     */
    public final void renderTableConstraints(StringBuilder builder, Table table) {
        tableConstraintRenderer.renderTableConstraints(builder, table);
    }

    public final void renderCreateIndex(List<SQLCommand> commands, Index index) {
        createIndexRenderer.renderCreateIndex(commands, index);
    }

    public final void renderDropIndex(List<SQLCommand> commands, Index index) {
        dropIndexRenderer.renderDropIndex(commands, index);
    }

    public final void renderTableName(List<SQLCommand> commands, Table table, String newName) {
        tableNameRenderer.renderTableName(commands, table, newName);
    }

    public final void renderAlterColumnName(List<SQLCommand> commands, Column column, String newName) {
        alterColumnNameRenderer.renderAlterColumnName(commands, column, newName);
    }

    /**
     * The first column is passed on as the old state and the copy as the new state.
     */
    public final void renderAlterColumnType(List<SQLCommand> commands, Column column, Column copy) {
        alterColumnTypeRenderer.renderAlterColumnType(commands, column, copy);
    }

    public final void renderAlterColumnRequired(List<SQLCommand> commands, Column column) {
        alterColumnRequiredRenderer.renderAlterColumnRequired(commands, column);
    }

    public void renderDropGeneratedKey(List<SQLCommand> commands, Column column) {
        dropGeneratedKeyRenderer.renderDropGeneratedKey(commands, column);
    }

    public void renderCreateSequence(List<SQLCommand> commands, Sequence sequence) {
        createSequenceRenderer.renderCreateSequence(commands, sequence);
    }

    public void renderAlterSequence(List<SQLCommand> commands, Sequence sequence) {
        alterSequenceRenderer.renderAlterSequence(commands, sequence);
    }

    public void renderAlterSequenceName(List<SQLCommand> commands, Sequence sequence, String newName) {
        alterSequenceNameRenderer.renderAlterSequenceName(commands, sequence, newName);
    }

    public void renderDropSequence(List<SQLCommand> commands, Sequence sequence) {
        dropSequenceRenderer.renderDropSequence(commands, sequence);
    }


    /**
     * enclosed string in pre- and postfix
     * @param val : the string to surround
     * @param prefix : inserted in front of string
     * @param postfix : inserted behind string
     * @return the enclosed val
     */
    public String surround(String val, String prefix, String postfix) {
        // Plain concatenation, so surround("T", "[", "]") gives [T].
        return prefix + val + postfix;
    }

    /**
     * Null until create has finished.
     */
    public DataStoreMetadata getDataTypeMapper() {
        return dataTypeMapper;
    }

    /**
     * The data store's query builder; UpdateColumnRenderer turns its update queries into SQL with
     * it.
     */
    public SqlGenerator getQueryExecutor() {
        return dataStore.getQueryBuilder();
    }

    public Connection getConnection() throws SQLException {
        return dataStore.getConnection();
    }

    /**
     * Opens a fresh connection, runs the query and returns the first column of the first row, cast
     * unchecked to the caller's type. It returns null when there are no rows, so a type mismatch
     * only shows as ClassCastException where the caller assigns the value. SQL errors are wrapped
     * in ConnectionBusRuntimeException with the query text, and the connection is always closed in
     * finally.
     */
    public <T> T queryScalar(String qry) {
        Connection connection = null;
        ResultSet resultSet;
        T val = null;
        try {
            connection = dataStore.getConnection();
            Statement stmt = connection.createStatement();
            resultSet = stmt.executeQuery(qry.toString());
            // Only the first row is read; any further rows are ignored.
            if (resultSet.next()) {
                val = (T) resultSet.getObject(1);
            }
            resultSet.close();
            stmt.close();
        } catch (SQLException ex) {
            throw new ConnectionBusRuntimeException("Failed to execute query: " + qry, ex);
        } finally {
            if (connection != null) {
                try {
                    // A failure while closing is swallowed, so it never replaces the result or the
                    // original exception.
                    connection.close();
                } catch (SQLException ex) {
                }
            }
        }
        return val;
    }

    /**
     * Gives the query object the connection's database metadata and the data store, and returns
     * its result. A connection is opened per call and closed in finally, and an SQLException
     * becomes ConnectionBusRuntimeException.
     */
    public <T> T executeSchemaQuery(SchemaQuery<T> obj) {
        Connection connection = null;
        try {
            connection = dataStore.getConnection();
            return obj.execute(connection.getMetaData(), dataStore);
        } catch (SQLException ex) {
            throw new ConnectionBusRuntimeException("Failed to get connection for schema information.");
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * Goes through executeSchemaQuery with a TableSchemaQuery, so each call opens and closes one
     * connection.
     */
    public String getTableSchemaName(Table t) {
        return this.executeSchemaQuery(new TableSchemaQuery(t));
    }

    /**
     * Gets the default value of a column and returns the appropriate typed value.
     * Date default values containing "[%" are not converted.
     * A ConnectionBusRuntimeException is thrown when a date default value cannot be parsed.
     * @param column : the column to get the default value for
     * @return : Object containing default value in correct type
     */
    public Object parseDefaultValue(Column column) {
        Object val = null;
        String def = column.getDefaultValue();

        // Null and empty defaults skip all conversion and yield null.
        if(StringUtils.isNotEmpty(column.getDefaultValue())) {
            // A column named like the mapper's string default column keeps its raw text whatever
            // its SQL type; this needs create to have set the mapper.
            if (dataTypeMapper.getStringDefaultColumnName().equals(column.getName())) {
                return def;
            }

            // Conversion is chosen by JDBC type, and types not listed return null. The parse calls
            // throw NumberFormatException on malformed text, for example "abc" in an INTEGER
            // column.
            switch (column.getSqlType()) {
                case Types.INTEGER: {
                        val = Integer.parseInt(def);
                        break;
                }
                case Types.TIMESTAMP: {
                    // Such defaults leave val null, so the method returns null for them.
                    if(!def.contains("[%")) {
                        DateFormat fmt = null;
                        Date timestamp = null;

                        // The pattern is chosen by length: 19 characters use yyyy-MM-dd HH:mm:ss,
                        // 16 drop the seconds, 10 are a plain date, and any other length uses
                        // SimpleDateFormat's default-locale pattern.
                        if (def.length() == 19) {
                           fmt =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        } else if (def.length() == 16) {
                            fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        } else if (def.length() == 10) {
                            fmt = new SimpleDateFormat("yyyy-MM-dd");
                        } else {
                            fmt = new SimpleDateFormat();
                        }

                        try {
                            // The text is read as UTC, so the Timestamp holds the UTC instant of
                            // the written time.
                            fmt.setTimeZone(TimeZoneUtil.getUTCTimeZone());
                            timestamp = fmt.parse(def);
                            val = new Timestamp(timestamp.getTime());

                        } catch (ParseException pe) {
                            throw new ConnectionBusRuntimeException("Failed to parse date default value '" + def + "' for attribute " + column.getTable().getName() + "." + column.getName(), pe);
                        }
                    }
                    break;
                }
                case Types.DOUBLE: {
                    val = Double.parseDouble(def);
                    break;
                }
                case Types.BIGINT: {
                    val = Long.parseLong(def);
                    break;
                }
                case Types.BOOLEAN: {
                    val = Boolean.parseBoolean(def);
                    break;
                }
                // NVARCHAR returns the text unchanged; it is the last case, so the missing break
                // has no effect.
                case Types.NVARCHAR: {
                    val = def;
                }
            }
        }

        return val;
    }

    /**
     * Exposes the data store's JDBC configuration to subclasses.
     */
    protected JDBCDataStoreConfiguration getJdbcConfiguration() {
        return dataStore.getConfiguration();
    }

}
