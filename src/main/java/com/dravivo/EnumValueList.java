/*
 * Holds the selectable enum options for a parameter or column in insertion order; the backing list
 * is created on the first add, so getValues returns null until then.
 */
package com.dravivo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of possible values for a parameter or grid column.
 */
public class EnumValueList {

    private List<EnumOption> values;

    public List<EnumOption> getValues() {
        return values;
    }

    /**
     * A null varargs array is ignored, but null elements inside the array are still appended.
     */
    public void addValues(EnumOption... vals) {
        if(vals == null) {
            return;
        }
        // Lazy creation keeps an EnumValueList that never receives options reporting null rather
        // than an empty list.
        if (values == null) {
            values = new ArrayList<EnumOption>();
        }
        for (EnumOption val : vals) {
            this.values.add(val);
        }
    }

}
