/*
 * Four contact channels, each carrying the label getLabel returns.
 */
package com.dravivo;

public enum ContactMethod {
	WEB("Web"),
	EMAIL("Email"),
	CALL("Call"),
	TEXT("Text");

	private String label;

	private ContactMethod(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
