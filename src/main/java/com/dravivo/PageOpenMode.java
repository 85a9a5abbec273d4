/*
 * Enumerates how a page opens, as content, popup or modal popup, each with a label.
 */
package com.dravivo;

public enum PageOpenMode {

    CONTENT("Content"),
    POPUP("Popup"),
    MODALPOPUP("ModalPopup");

    private String label;

    PageOpenMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
