/*
 * Holds one report's built results, as returned by ReportDataBuilder.build and read by the chart
 * and Excel handlers: the value lists for each series, the row count, type info and optional
 * interval and aggregate data.
 */
package com.dravivo;

import java.util.List;

public class ReportData {

	/**
	 * One list of row values per series; this is the only field set by the constructor.
	 */
	private List<List<? extends Object>> seriesData;
	/**
	 * Stays null unless set; the chart handler then leaves aggregate_rows out.
	 */
	private List<Integer> aggregateRows;
	/**
	 * Stays null unless set; the Excel export reads it for expression fields.
	 */
	private List<? extends Object> intervalDescriptives;
	/**
	 * Zero until setRowCount is called; both handlers read it.
	 */
	private long rowCount;
	private List<ParameterType> seriesInfo;
	private ParameterType intervalInfo;

	public ReportData(
			List<List<? extends Object>> seriesData) {
		this.seriesData = seriesData;
	}

	public List<Integer> getAggregateRows() {
		return aggregateRows;
	}

	public void setAggregateRows(List<Integer> aggregateRows) {
		this.aggregateRows = aggregateRows;
	}
	
	public List<List<? extends Object>> getSeriesData() {
		return seriesData;
	}

	public final List<? extends Object> getIntervalDescriptives() {
		return intervalDescriptives;
	}

	public final void setIntervalDescriptives(List<? extends Object> intervalDescriptives) {
		this.intervalDescriptives = intervalDescriptives;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public List<ParameterType> getSeriesInfo() {
		return seriesInfo;
	}

	public void setSeriesInfo(List<ParameterType> seriesInfo) {
		this.seriesInfo = seriesInfo;
	}

	public ParameterType getIntervalInfo() {
		return intervalInfo;
	}

	public void setIntervalInfo(ParameterType intervalInfo) {
		this.intervalInfo = intervalInfo;
	}


}
