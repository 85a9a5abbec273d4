package com.dravivo.model.settings;

/** The first day of the week; DEFAULT takes the language's own. The label is the value stored in the model. */
public enum ModelFirstDayOfWeekEnum {
  DEFAULT("Default"),
  SUNDAY("Sunday"),
  MONDAY("Monday"),
  TUESDAY("Tuesday"),
  WEDNESDAY("Wednesday"),
  THURSDAY("Thursday"),
  FRIDAY("Friday"),
  SATURDAY("Saturday");

  private final String label;

  ModelFirstDayOfWeekEnum(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
