/*
 * Keeps an ordered list of DataTable objects that is filled through addTables and exposed directly
 * by getTables. Equality and hashing follow that list. The readOnly flag is only stored in this
 * class. mergeTables folds every table into the first one and removes the others.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataSet;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class DataSetImpl implements IDataSet {

	/**
	 * Despite its name, the list holds tables, in insertion order, with duplicates allowed.
	 */
	private ArrayList<DataTable> rows = new ArrayList<DataTable>();

	private boolean readOnly;
	

	public void addTables(DataTable... dataTable) {
		for (DataTable item : dataTable) {
			rows.add(item);
		}
	}
	
	@SuppressWarnings("unchecked")
	public DataSetImpl addTables (Collection<? extends IDataTable> tables) {
		rows.addAll((Collection<? extends DataTable>) tables);
		return this;
	}

	@Override
	public List<DataTable> getTables() {
		// Returns the internal list itself, so any change a caller makes alters this set.
		return rows;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		// Each table's text is preceded by a "Table:" line.
		for (DataTable table : rows) {
			result.append("Table:").append(SystemUtils.LINE_SEPARATOR);
			result.append(table.toString()).append(SystemUtils.LINE_SEPARATOR);
		}

		return result.toString();

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((rows == null) ? 0 : rows.hashCode());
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
		DataSetImpl other = (DataSetImpl) obj;
		if (rows == null) {
			if (other.rows != null)
				return false;
		} else if (!rows.equals(other.rows))
			return false;
		return true;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	// Merges all tables into the first one, leaving only that table in the set.
	public DataSetImpl mergeTables() {
		// With zero or one table, the set is left unchanged. Otherwise, for tables A, B and C, B
		// and then C are merged into A, and each is removed through the iterator after its merge,
		// leaving [A].
		if (rows.size() > 1) {
			Iterator<DataTable> it = rows.iterator();
			DataTable first = it.next();
			while (it.hasNext()) {
				first.merge(it.next());
				it.remove();
			}
		}
		return this;
	}
}
