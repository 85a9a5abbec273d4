/*
 * Three constants, each holding a camel-case text value, e.g. PROJECTDEFAULT gives
 * "ProjectDefault", via getValue.
 */
package com.dravivo;

public enum LanguageSettingType {
	CURRENTUSER("CurrentUser"),
	PROJECTDEFAULT("ProjectDefault"),
	VARIABLE("Variable");
	
	private String value;
	
	private LanguageSettingType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
