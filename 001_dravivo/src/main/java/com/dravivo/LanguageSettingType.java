package com.dravivo;

public enum ValueSourceType {
	CURRENTUSER("CurrentUser"),
	PROJECTDEFAULT("ProjectDefault"),
	VARIABLE("Variable");
	
	private String value;
	
	private ValueSourceType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
