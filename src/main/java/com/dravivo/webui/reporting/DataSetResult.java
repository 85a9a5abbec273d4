/*
 * Collects a report dataset column by column, keyed by column name in insertion order. addRow
 * appends one value to each column list by position: on the first row it creates an empty list for
 * each configured column, and on later rows it first checks that all columns have the same length.
 * Sub-results and a total result count are kept beside the rows; they are only stored, never
 * computed here.
 */
package com.dravivo.webui.reporting;

import com.dravivo.ParameterType;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSetResult implements IDataSetResult
{
	/**
	 * Insertion order matters because addRow matches values[i] to the i-th column, so the key
	 * order decides which value lands in which column.
	 */
	private LinkedHashMap<String, List<Object>> columnValues;
	private Map<String, ?> columnConfig;
	/**
	 * Created on the first addSubResult call, so getSubResults returns null until then.
	 */
	private List<ParameterType> subResults;

	/**
	 * Set only through setTotalResultCount and not tied to the number of stored rows.
	 */
	private long totalResultCount;

	public DataSetResult(Map<String, ?> columnConfig)
	{
		this.columnConfig = columnConfig;
		this.columnValues = new LinkedHashMap<String, List<Object>>();
	}

	@Override
	public void setColumnValues(String column, List<Object> values)
	{
		// Replaces any list already stored under the column; the caller's list object itself is
		// stored.
		this.columnValues.put(column, values);
	}

	@Override
	public void addRow(Object... values)
	{
		if (values == null)
			throw new DravivoRuntimeException("No valid values.");

		// With a configuration, the row width must equal the number of configured columns; without
		// one, no width check is made.
		if (columnConfig != null && columnConfig.size() != values.length)
		{
			throw new DravivoRuntimeException(
					"Count of columns does not match the column configuration. There are " + (columnConfig == null ? 0 : columnConfig.size())
							+ " columns configurated, but the dataset returns " + values.length + " columns.");
		}

		// On the first non-empty row the columns are created from the configuration keys in their
		// iteration order; for example, config {name, age} gives name=[] and age=[].
		if (this.columnValues.size() == 0 && values.length > 0)
		{
			for (String key : this.columnConfig.keySet())
				this.columnValues.put(key, new ArrayList<Object>());
		}
		else
		{
			// Later rows first check that no column list is null and that all lists share one
			// length, comparing each list to the one before it.
			List<Object> previousColValues = null;
			for (List<Object> colValues : this.columnValues.values())
			{
				if (colValues == null)
					throw new DravivoRuntimeException("There is a column with zero rows.");
				if (previousColValues != null && previousColValues.size() != colValues.size())
					throw new DravivoRuntimeException("There are columns which doesn't have the same size.");

				previousColValues = colValues;
			}
		}

		int i = 0;
		// Example: with columns name and age, addRow("Ann", 30) then addRow("Bo", 41) leaves
		// name=[Ann, Bo] and age=[30, 41].
		for (List<Object> colValues : this.columnValues.values())
		{
			colValues.add(values[i++]);
		}
	}

	public List<Object> getColumnValues(String key)
	{
		return this.columnValues.get(key);
	}

	public Map<String, ?> getColumnConfig()
	{
		return columnConfig;
	}

	public List<ParameterType> getSubResults()
	{
		return subResults;
	}

	public void addSubResult(ParameterType result)
	{
		if (this.subResults == null)
			this.subResults = new ArrayList<ParameterType>();
		this.subResults.add(result);
	}

	public long getTotalResultCount()
	{
		return this.totalResultCount;
	}

	@Override
	public void setTotalResultCount(long count)
	{
		this.totalResultCount = count;
	}

}
