package com.dravivo;

/**
 * Each constant carries a display label; getLabel returns it unchanged.
 */
public enum FileTransferDirection {
	UPLOAD("Upload"),
	DOWNLOAD("Download"),
	BOTH("Both");

	private String label;

	private FileTransferDirection(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
