package com.dravivo;

/** The file type of a data-grid export button. */
public enum ExportType {
	CSV("CSV"),
	EXCEL("Excel");

	private String label;

	private ExportType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
