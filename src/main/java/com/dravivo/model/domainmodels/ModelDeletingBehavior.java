package com.dravivo.model.domainmodels;

/** What deleting an object does to the objects associated with it. The label is the value stored in the model. */
public enum ModelDeletingBehavior {
  DELETEMEANDREFERENCES("DeleteMeAndReferences"),
  DELETEMEBUTKEEPREFERENCES("DeleteMeButKeepReferences"),
  DELETEMEIFNOREFERENCES("DeleteMeIfNoReferences");

  private final String label;

  ModelDeletingBehavior(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
