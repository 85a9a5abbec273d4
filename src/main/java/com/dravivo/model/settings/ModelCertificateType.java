package com.dravivo.model.settings;

/** What a configured certificate is used for. The label is the value stored in the model. */
public enum ModelCertificateType {
  AUTHORITY("Authority"),
  CLIENT("Client");

  private final String label;

  ModelCertificateType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
