package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTableSchema;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

/**
 * Describes the column information of a data table.
 */
public class DataTableSchema implements IDataTableSchema {

    /**
     * Holds the information of all columns in this table schema.
     */
    private List<DataColumnSchema> columns;

    /**
     * Keys are column name.
     */
    private Map<String, DataColumnSchema> columnsByName;

    /**
     * The full name of the table.
     */
    private String name;

    /**
     * Optional alias used instead of the name.
     */
    private String alias;

    private DataColumnSchema primaryKey;
    private boolean readOnly;
    private String description;

    public DataTableSchema() {
        this.columns = new ArrayList<DataColumnSchema>();
        this.columnsByName = new HashMap<String, DataColumnSchema>();
    }

    public DataTableSchema(String table) {
        this();
        this.name = table;
    }

    /**
     * Add a column into the table.
     */
    public DataColumnSchema addColumn(String name, boolean isPrimaryKey, boolean isForeignKey) throws ConnectionBusException {
        DataColumnSchema column = new DataColumnSchema(name);
        column.setPrimaryKey(isPrimaryKey);
        column.setForeignKey(isForeignKey);
        return addColumn(column);
    }

    /**
     * Add a column into the table.
     */
    public DataColumnSchema addColumn(String name, boolean isPrimaryKey) throws ConnectionBusException {
        DataColumnSchema column = new DataColumnSchema(name);
        column.setPrimaryKey(isPrimaryKey);
        return addColumn(column);
    }
    
    /**
     * Add a column into the table or data set.
     */
    public DataColumnSchema addColumn(String name) throws ConnectionBusException {
        return addColumn(new DataColumnSchema(name));
    }

    /**
     * Add a column into the table.
     * @param meta the primitive attribute definition to get the
     * information from.
     */
    public DataColumnSchema addColumn(IMetaPrimitive meta) throws ConnectionBusException {
        DataColumnSchema column = new DataColumnSchema(meta.getName());
        column.setMetaPrimitive(meta);
        return addColumn(column);
    }

    /**
     * Appends the column and gives it the next index. A column with a null name is still appended
     * but gets no name entry, so it can only be reached by index.
     */
    public DataColumnSchema addColumn(DataColumnSchema column) throws ConnectionBusException {
        String columnName = column.getName();
        if (columnName != null) {
            // The name map keeps the first column added under a name. It is keyed by the name as
            // given, qualified or not.
            boolean hasColumnAlready = columnsByName.containsKey(columnName);
            if (!hasColumnAlready) {
                columnsByName.put(columnName, column);
            }
            // Duplicates are rejected only when the table has no name, the name is already
            // qualified with the table name, or the qualified form is mapped too. In a named table
            // an unqualified repeat is appended without error, and the map keeps the earlier
            // column.
            if (name == null
                    || columnName.startsWith(name + ".")
                    || columnsByName.containsKey(name + '.' + columnName)) {
                if (hasColumnAlready) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("The column name '");
                    msg.append(columnName);
                    msg.append("' is already present in the data table schema");
                    if (name != null) {
                        msg.append(" '").append(name).append('\'');
                    }
                    msg.append('.');
                    throw new ConnectionBusException(msg.toString());
                }
            } else {
                // Prepend the table name.
                columnName = name + '.' + columnName;
            }
            // A nameless table takes its name from the first qualified column: "Shop.Order.amount"
            // yields "Shop.Order". Once set, later columns no longer change it.
            if (name == null) {
                int i = columnName.lastIndexOf('.');
                if (i != -1) {
                    this.name = columnName.substring(0, i);
                }
            }
        }
        // When several columns are flagged as primary key, the last one added is the one returned.
        if (column.isPrimaryKey()) {
            primaryKey = column;
        }
        // The index is the 0-based position in the list, which getColumn(int) and getColumnIndex
        // depend on.
        column.setIndex(columns.size());
        columns.add(column);
        return column;
    }

    @Override
    public boolean hasColumn(String columnName) {
        return columnsByName.containsKey(columnName);
    }

    /**
     * Returns the number of columns in the table.
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Returns the primary key column information or <code>null</code> if
     * the table doesn't have a primary key column defined.
     */
    public DataColumnSchema getPrimaryKeyColumn() {
        return primaryKey;
    }

    /**
     * Returns index of column; throws an {@link IllegalArgumentException} when
     * the column isn't part of this table.
     * @param name name of column
     */
    public int getColumnIndex(String name) {
        DataColumnSchema metaColumn = columnsByName.get(name);
        if (metaColumn == null) {
            throw new IllegalArgumentException("This data table '" + this.name
                    + "' doesn't have the column '" + name + "'.");
        }
        return metaColumn.getIndex();
    }

    /**
     * Tries the attribute name as stored first, then entityName + "." + attrName. Throws
     * IllegalArgumentException when neither is mapped.
     */
    protected int indexOf(String entityName, String attrName) {
        DataColumnSchema column = columnsByName.get(attrName);
        if (column == null) {
            column = columnsByName.get(entityName + '.' + attrName);
        }
        if (column == null) {
            throw new IllegalArgumentException("This data table '" + name
                    + "' doesn't have the column '" + attrName + "'.");
        }
        return column.getIndex();
    }

    /**
     * Returns the full name of the table represented by this table schema.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return describe(0);
    }
    
    /**
     * Covers the same fields as equals. Alias, readOnly and description take part in neither.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (columns == null ? 0 : columns.hashCode());
        result = prime * result
                + (columnsByName == null ? 0 : columnsByName.hashCode());
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result
                + (primaryKey == null ? 0 : primaryKey.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DataTableSchema other = (DataTableSchema) obj;
        if (columns == null) {
            if (other.columns != null)
                return false;
        } else if (!columns.equals(other.columns))
            return false;
        if (columnsByName == null) {
            if (other.columnsByName != null)
                return false;
        } else if (!columnsByName.equals(other.columnsByName))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (primaryKey == null) {
            if (other.primaryKey != null)
                return false;
        } else if (!primaryKey.equals(other.primaryKey))
            return false;
        return true;
    }
    
    /**
     * Returns a string describing this data schema with each column on its own line.
     * 
     * @param indentLevel the number of tabs with which each created line should begin
     */
    public String describe(int indentLevel) {
        StringBuilder result = new StringBuilder();
        result.append(indent(indentLevel));
        result.append("Data schema ");
        if (getName() != null)
        	result.append(getName());
        else
        	result.append("(No table name)");
        // Lines are numbered from 1, one above the 0-based column index.
        int i = 0;
        for (DataColumnSchema cs : columns) {
        	result.append(SystemUtils.LINE_SEPARATOR);
    		result.append(indent(indentLevel)); 
    		result.append(++i).append(' ').append(cs);
        }
        return result.toString();
    }
    
	/**
	 * Levels up to 3 use fixed strings, and deeper levels are built tab by tab. A negative level
	 * gives an empty string.
	 */
	protected static String indent(int indentLevel) {
		String instr;
		if (indentLevel == 0) {
			instr = "";
		} else if (indentLevel == 1) {
			instr = "\t";
		} else if (indentLevel == 2) {
			instr = "\t\t";
		} else if (indentLevel == 3) {
			instr = "\t\t\t";
		} else {
			StringBuilder bld = new StringBuilder();
			for (int i = 0; i < indentLevel; i++)
				bld.append("\t");
			instr = bld.toString();
		}
		return instr;
	}

    public final boolean isReadOnly() {
		return readOnly;
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public DataColumnSchema getColumn(int columnIndex) {
        return columns.get(columnIndex); 
    }

    /**
     * Looks up by the map key, which is the column name as added. Returns null when absent,
     * whereas getColumnIndex throws.
     */
    public DataColumnSchema getColumn(String alias) {
        return this.columnsByName.get(alias);
    }

    /**
     * Returns the list of columns in this table schema.
     */
    public List<DataColumnSchema> getColumnSchemas() {
        // Returns the internal list itself. Columns added or removed through it bypass the indexes
        // and name map kept by addColumn.
        return columns;
    }

    /**
     * The alias, when set, takes precedence over the full name.
     */
    public final String getEffectiveName() {
        return alias != null ? alias : name;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

	/**
	 * Returns a unique identifier for this schema that is likely to be different
	 * whenever the schema is changed.
	 */
	public String buildKey() {
		// The key is the table name followed by '&' and each column name, in column order. Table
		// "Shop.Order" with columns "id" and "amount" gives "Shop.Order&id&amount". A null name
		// appears as "null". Column flags and aliases do not affect the key.
		StringBuilder result = new StringBuilder();
		result.append(this.name);
		List<DataColumnSchema> columns = this.columns;
		int n = columns.size();
		for (int i = 0; i != n; ++i) {
			result.append('&').append(columns.get(i).getName());
		}
		return result.toString();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public IDataColumnSchema getColumnSchema(String alias) {
		return getColumn(alias);
	}

	@Override
	public IDataColumnSchema getColumnSchema(int columnIndex) {
		return getColumn(columnIndex);
	}

	@Override
	public IDataColumnSchema getPrimaryKey() {
		return getPrimaryKeyColumn();
	}
}
