/*
 * Holds one row of a data table: a value array sized to the schema's column count, plus optional
 * per-column read and write flags. Column names are resolved through the schema, using the row's
 * specific table name as a prefix. Reads through getValue check the read flag for the column
 * unless the context is sudo. Writes through setValue are bounds-checked against the schema and
 * grow the array when the schema reports more columns than it holds. Equality and hashing consider
 * only the values and the schema.
 */
package com.dravivo;

import com.dravivo.core.objectmanagement.SecurityRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTableSchema;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObjectAccess;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class DataRow implements IDataRow {

	protected DataTableSchema schema;
	protected IDataTable dataTable;
	
	/**
	 * When null, getSpecificTableName falls back to the schema name; the result is the prefix used
	 * by getColumnIndex and hasColumn.
	 */
	private String specificTableName;
	/**
	 * Starts at 0 and changes only through setRowIndex, which is visible to subclasses and this
	 * package.
	 */
	private int rowIndex;

	private boolean committed;

	private List<IMetaObjectAccess> metaObjectAccessList;

	protected DataRow(DataTableSchema dataTableSchema, IDataTable dataTable) {
		this.schema = dataTableSchema;
		this.dataTable = dataTable;
		// If the schema later reports more columns, setValue grows this array, and readers treat
		// the missing tail as null.
		this.values = new Object[dataTableSchema.getColumnCount()];
		
		this.rowIndex = 0;
	}

	private Object[] values;

	/**
	 * A -1 from the schema lookup becomes an IllegalArgumentException, so callers never receive a
	 * negative index.
	 */
	public int getColumnIndex(String name) {
		final int index = schema.indexOf(getSpecificTableName(), name);
		if (index == -1) {
			throw new IllegalArgumentException(
					"DataTableSchema doesn't have columnName '" + name + "'.");
		}
		return index;
	}

	/**
	 * Null arrays mean every column is readable and writable; setAccess allocates both together on
	 * its first call.
	 */
	private boolean[] readAccess;
	private boolean[] writeAccess;

	public boolean hasReadAccess(int idx) {
		return readAccess == null || readAccess[idx];
	}

	public boolean hasWriteAccess(int idx) {
		return writeAccess == null || writeAccess[idx];
	}

	/**
	 * Copies the raw value without any read check; access flags are copied only when this row
	 * already has access arrays.
	 */
	public void copyColumn(DataRow from, int column, int toColumn) {
		setValue(toColumn, from.values[column]);
		if (readAccess != null)
			setAccess(toColumn, from.readAccess[column], from.writeAccess[column]);
	}

	public void setValueByColumn(DataColumnSchema col, Object object) {
		setValue(col.getIndex(), object);
	}

	/**
	 * Newly allocated arrays are all false, so the first call restricts every other column as
	 * well. For example, setAccess(2, true, true) on a 4-column row leaves columns 0, 1 and 3
	 * unreadable and unwritable until they are set.
	 */
	public void setAccess(int index, boolean readAccess, boolean writeAccess) {
		if (this.readAccess == null) {
			this.readAccess = new boolean[schema.getColumnCount()];
		}
		if (this.writeAccess == null) {
			this.writeAccess = new boolean[schema.getColumnCount()];
		}
		this.readAccess[index] = readAccess;
		this.writeAccess[index] = writeAccess;
	}

	public void setValueByName(String name, Object object) {
		setValue(schema.getColumnIndex(name), object);
	}

	public void setValue(int index, Object object) {
		// The bound is the schema's column count, not the array length. For example, if the schema
		// grew from 3 to 5 columns, setValue(4, x) passes this check and grows values to 5
		// entries.
		if (index >= schema.getColumnCount()) {
			throw new IndexOutOfBoundsException("Column index out of range [" + index + '/'
					+ schema.getColumnCount() + ']');
		}
		if (index >= values.length) {
			growColumns(index + 1);
		}
		values[index] = object;
	}

	/**
	 * Arrays.copyOf pads new slots with null in values and false in the access arrays.
	 */
	private void growColumns(int newSize) {
		values = Arrays.copyOf(values, newSize);
		if (readAccess != null) {
			readAccess = Arrays.copyOf(readAccess, newSize);
		}
		if (writeAccess != null) {
			writeAccess = Arrays.copyOf(writeAccess, newSize);
		}
	}

	@Override
	public <T> T getValue(IContext context, IDataColumnSchema columnSchema) {
		return getValue(context, columnSchema.getIndex());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getValue(IContext context, String name) {
		// An unknown name throws here, before the access check runs.
		int index = getColumnIndex(name); // Column index check

		// Non-sudo contexts cannot read columns for which they do not have read access.
		// When in sudo context, the security check is completely ignored.
		if (readAccess != null && !readAccess[index] && (context == null || !context.isSudo()))
			throw new SecurityRuntimeException("Read access denied for DataRow column " + name);

		// A column beyond the array was never set, so it reads as null.
		if (index >= values.length)
			return null;
		else
			return (T) values[index];
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(IContext context, int index) {
		// Column index check
		if (index >= schema.getColumnCount()) {
			throw new IndexOutOfBoundsException("Column index out of range [" + index + '/'
					+ schema.getColumnCount() + ']');
		}
		// The unset tail returns null before the access check is reached.
		if (index >= values.length) {
			return null;
		} else {
			// Non-sudo contexts cannot read columns for which they do not have read access.
			// When in sudo context, the security check is completely ignored.
			if (readAccess != null && !readAccess[index] && (context == null || !context.isSudo()))
				throw new SecurityRuntimeException("Read access denied for DataRow column " + columnId(index));

			return (T) values[index];
		}
	}

	/**
	 * Builds the label for error messages: 'name' (index), or just the index when the column has
	 * no name.
	 */
	private String columnId(int index) {
		String name = getTableSchema().getColumn(index).getName();
		return ((name == null) ? Integer.valueOf(index) : '\'' + name + "' (" + index + ')').toString();
	}

	public boolean hasColumn(String name) {
		// Tries the bare name first, then the name prefixed with the specific table name, for
		// example "id" and then "orders.id".
		return schema.hasColumn(name) ? true : schema.hasColumn(getSpecificTableName() + '.' + name); // XXX: is there a better place to define with
																			// or without prefix?
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getPrimaryKeyValue() {
		// Reads the array directly, so read flags are not checked here; returns null when the
		// schema has no primary key column.
		final DataColumnSchema primaryKeyColumn = schema.getPrimaryKeyColumn();
		return (T) (primaryKeyColumn == null ? null : values[primaryKeyColumn.getIndex()]);
	}

	public DataTableSchema getTableSchema() {
		return schema;
	}

	public IDataTable getDataTable() {
		return dataTable;
	}

	@Override
	public String toString() {
		return describe(0);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so access flags, table name, row index and committed
		// state affect neither.
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(values);
		result = prime * result + ((schema == null) ? 0 : schema.hashCode());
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
		DataRow other = (DataRow) obj;
		if (!Arrays.equals(values, other.values))
			return false;
		if (schema == null) {
			if (other.schema != null)
				return false;
		} else if (!schema.equals(other.schema))
			return false;
		return true;
	}

	/**
	 * Writes one line per schema column, numbered from 1, each with an access marker and the
	 * value. Columns missing from the array print as NULL, and nested DataTable values are
	 * described at indent + 1.
	 */
	public String describe(int indent) {
		StringBuilder result = new StringBuilder();
		final int columns = getTableSchema().getColumnCount();
		for (int i = 0; i < columns; i++) {
			if (i != 0) {
				result.append(SystemUtils.LINE_SEPARATOR);
			}
			Object value = i >= values.length ? null : values[i];
			result.append(DataTableSchema.indent(indent)).append(i + 1).append(": ");
			appendAccess(result, i);
			result.append(' ');
			if (value == null) {
				result.append("NULL");
			} else if (value instanceof DataTable) {
				result.append(((DataTable) value).describe(indent + 1));
			} else {
				result.append(value.toString());
			}
		}
		return result.toString();
	}

	/**
	 * Writes a marker such as "[rw]" or "[r-]"; a blank stands in either position when no flag is
	 * recorded for that column.
	 */
	private void appendAccess(StringBuilder result, int i) {
		result.append('[');
		if (readAccess == null || i >= readAccess.length) {
			result.append(' ');
		} else {
			result.append(readAccess[i] ? 'r' : '-');
		}
		if (writeAccess == null || i >= writeAccess.length) {
			result.append(' ');
		} else {
			result.append(writeAccess[i] ? 'w' : '-');
		}
		result.append(']');

	}

	public final String getSpecificTableName() {
		return specificTableName == null ? getTableSchema().getName() : specificTableName;
	}

	@Override
	public final void setSpecificTableName(String specificTableName) {
		this.specificTableName = specificTableName;
	}

	
	protected void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}

	public List<IMetaObjectAccess> getMetaObjectAccessList() {
		return metaObjectAccessList;
	}

	public void setMetaObjectAccessList(List<IMetaObjectAccess> metaObjectAccessList) {
		this.metaObjectAccessList = metaObjectAccessList;
	}

	public final boolean isCommitted() {
		return committed;
	}

	public final void setCommitted(boolean committed) {
		this.committed = committed;
	}

	public IDataTableSchema getSchema() {
		return getTableSchema();
	}

}
