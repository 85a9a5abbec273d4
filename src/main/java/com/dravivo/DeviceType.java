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

	/** The name of this type's value in the System.DeviceType enumeration. */
	public String enumName() {
		return this.label;
	}

	/** The profile name the client gets. */
	public String _name() {
		return this.label;
	}

	/** The profile name WebUiModule.getClientProfile takes: "desktop", "tablet" or "phone". */
	public String getProfile() {
		return this.label.toLowerCase();
	}
}
