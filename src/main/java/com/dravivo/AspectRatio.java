/*
 * Enum of aspect ratios, listed from widest to tallest, each carrying the display label that
 * getLabel returns.
 */
package com.dravivo;

public enum AspectRatio {
  SIXTEENTONINE("SixteenToNine"),
  THREETOTWO("ThreeToTwo"),
  FOURTOTHREE("FourToThree"),
  ONETOONE("OneToOne"),
  THREETOFOUR("ThreeToFour"),
  TWOTOTHREE("TwoToThree"),
  NINETOSIXTEEN("NineToSixteen");

  private String label;

  AspectRatio(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
