/*
 * Three refresh scopes, each with the label getLabel returns.
 */
package com.dravivo;

public enum RefreshScope {
	NONE("None"),
	ENTITY("Entity"),
	ALLPAGES("AllPages");

	private String label;

	private RefreshScope(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
