/*
 * Five chart kinds; getLabel gives each label, e.g. VerticalBars3D for VERTICALBARS3D.
 */
package com.dravivo;

public enum ChartType {
	VERTICALBARS("VerticalBars"),
	VERTICALBARS3D("VerticalBars3D"),
	HORIZONTALBARS("HorizontalBars"),
	LINES("Lines"),
	AREA("Area");

	private String label;

	private ChartType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
