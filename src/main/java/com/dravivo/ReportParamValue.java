/*
 * Pairs a report parameter attribute with a chosen value; getName reads the name from the
 * attribute.
 */
package com.dravivo;

public class ReportParamValue {

	private Attribute parameter;
	private Object value;
	
	public ReportParamValue(Attribute parameter, Object value) {
		this.parameter = parameter;
		this.value = value;
	}
	public final String getName() {
		return parameter.getName();
	}
	public final Attribute getParameter() {
		return parameter;
	}
	public final Object getValue() {
		return value;
	}

	
}
