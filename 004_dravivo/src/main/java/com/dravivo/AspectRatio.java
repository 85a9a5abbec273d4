/*
 * Lists width-to-height ratios as enum constants, each holding a fixed label that getLabel returns
 * unchanged.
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
