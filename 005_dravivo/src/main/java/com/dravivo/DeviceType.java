package com.dravivo;

public enum DeviceType {
	DESKTOP("Desktop"),
	TABLET("Tablet"),
	PHONE("Phone");

	private String label;

	private DeviceType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
