/*
 * Long data-set parameter built from a begin and end, or one value.
 */
package com.dravivo;

public class LongRange extends AbstractDataSetParameter<Long> {

    public LongRange(Long begin, Long end) {
        super(begin, end);
    }

    public LongRange(Long value) {
        super(value);
    }
}
