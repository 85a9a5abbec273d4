/*
 * Holds the name, alias, key flags, metadata, description, position and select-column information
 * for one column of a DataTableSchema. Equality and hashing look only at the name and the two key
 * flags, and copy and clone produce a new column that shares its metadata and select-column set
 * with the source.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectColumnInfo;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.HashSet;
import java.util.Set;

/**
 * Describes one column in a data table represented by a {@link DataTableSchema}.
 */
public class DataColumnSchema implements IDataColumnSchema, Cloneable {
    
    /**
     * The column name.
     */
    private String name;
    
    /**
     * Optional alias for this column.
     */
    private String alias;
    
    /**
     * The original meta data definition (if such an definition exists).
     */
    private IMetaPrimitive metaPrimitive;
    /**
     * Together with name, these two flags are the only fields used by equals and hashCode.
     */
    private boolean primaryKey;
    private boolean foreignKey;
    
    /**
     * Optional description.
     */
    private String description;

    /**
     * The index in the containing data table schema that represents this column.
     */
    private int index;

    /**
     * Stays null until one of the setters is called with a non-null argument.
     */
    private Set<SelectColumnInfo> selectColumnInfos;

    protected DataColumnSchema(String name) {
        this.name = name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    /**
     * In a {@link DataTableSchema} the name of a column may be qualified
     * with the table name.
     */
    public String getName() {
        return name;
    }

    protected void setPrimaryKey(boolean x) {
        this.primaryKey = x;
    }

    protected void setForeignKey(boolean x) {
        this.foreignKey = x;
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (getName() != null)
            result.append(getName());
        else
            result.append("(No column name)");
        // For example, a column named "Order.id" marked as primary key prints as "Order.id
        // PRIMARY".
        if (primaryKey) result.append(" PRIMARY"); 
        if (foreignKey) result.append(" FOREIGN");
        return result.toString();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; alias, index,
        // description and metadata are left out, so columns differing only in those are equal.
        result = prime * result + (foreignKey ? 1231 : 1237);
        result = prime * result + (primaryKey ? 1231 : 1237);
        result = prime * result + (name == null ? 0 : name.hashCode());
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
        DataColumnSchema other = (DataColumnSchema) obj;
        if (foreignKey != other.foreignKey)
            return false;
        if (primaryKey != other.primaryKey)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getDisplayName() {
        // Returns the alias when one is set, otherwise the plain name.
        return alias == null ? name : alias;
    }

	public final void setAlias(String alias) {
        this.alias = alias;
    }

	public final IMetaPrimitive getMetaPrimitive() {
		return metaPrimitive;
	}

	public final void setMetaPrimitive(IMetaPrimitive metaPrimitive) {
		this.metaPrimitive = metaPrimitive;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public Set<SelectColumnInfo> getSelectColumnInfos() {
		return selectColumnInfos;
	}

	public void setSelectColumnInfos(Set<SelectColumnInfo> selectColumnInfos) {
		this.selectColumnInfos = selectColumnInfos;
	}
	
    public void setSelectColumnInfos(SelectColumnInfo... selectColumnInfos) {
        // A null array leaves the current set unchanged; duplicate entries collapse because the
        // values go into a HashSet.
        if (selectColumnInfos != null) {
            this.selectColumnInfos = new HashSet<>(selectColumnInfos.length);
            for (SelectColumnInfo columnInfo : selectColumnInfos) {
                this.selectColumnInfos.add(columnInfo);
            }
        }
    }
	
	public DataColumnSchema copy() {
        // The copy keeps index 0 until setIndex is called and refers to the same selectColumnInfos
        // set as this column.
        DataColumnSchema copy = new DataColumnSchema(name);
        copy.alias = this.alias;
        copy.metaPrimitive = this.metaPrimitive;
        copy.primaryKey = this.primaryKey;
        copy.foreignKey = this.foreignKey;
        copy.description = this.description;
        copy.selectColumnInfos = this.selectColumnInfos;
        return copy;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
	    // Built by copy instead of Object.clone, so this never actually throws
	    // CloneNotSupportedException.
	    return copy();
	}
}
