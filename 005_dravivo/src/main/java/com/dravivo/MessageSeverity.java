package com.dravivo;

public enum MessageSeverity {
	INFORMATION("Information"),
	WARNING("Warning"),
	ERROR("Error");

	private String label;

	private MessageSeverity(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
