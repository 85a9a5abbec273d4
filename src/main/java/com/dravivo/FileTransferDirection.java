/*
 * Enumerates transfer directions, upload, download or both, each constant storing its display
 * label.
 */
package com.dravivo;

public enum FileTransferDirection {

    UPLOAD("Upload"),
    DOWNLOAD("Download"),
    BOTH("Both");

    private String label;

    FileTransferDirection(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
