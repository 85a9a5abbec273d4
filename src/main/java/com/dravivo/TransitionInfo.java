/*
 * Three transition directions, none, forward or backward, each with its label.
 */
package com.dravivo;

public enum TransitionInfo {
	NONE("None"),
	FORWARD("Forward"),
	BACKWARD("Backward");

	private String label;

	private TransitionInfo(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
