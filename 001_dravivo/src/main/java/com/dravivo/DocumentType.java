package com.dravivo;

public enum OutputFormat {
	HTML("HTML"), 
	PDF("PDF"),
	DOCX("DOCX"), 
	DOC("DOC"), 
	RTF("RTF"), 
	ODT("ODT");
	
	
	private String value;
	
	private OutputFormat(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
