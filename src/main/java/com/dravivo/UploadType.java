/*
 * Upload, download or both, each carrying the label getLabel returns.
 */
package com.dravivo;

public enum UploadType {
	UPLOAD("Upload"),
	DOWNLOAD("Download"),
	BOTH("Both");

	private String label;

	private UploadType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
