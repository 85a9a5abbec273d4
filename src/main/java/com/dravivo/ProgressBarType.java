/*
 * Three progress bar kinds, none, non-blocking or blocking, with labels.
 */
package com.dravivo;

public enum ProgressBarType {
	NONE("None"),
	NONBLOCKING("NonBlocking"),
	BLOCKING("Blocking");

	private String label;

	private ProgressBarType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
