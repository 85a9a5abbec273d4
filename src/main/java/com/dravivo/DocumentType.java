/*
 * Names six constants, each storing its own name as the text getValue returns unchanged.
 */
package com.dravivo;

public enum DocumentType {
	HTML("HTML"), 
	PDF("PDF"),
	DOCX("DOCX"), 
	DOC("DOC"), 
	RTF("RTF"), 
	ODT("ODT");
	
	
	private String value;
	
	private DocumentType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
