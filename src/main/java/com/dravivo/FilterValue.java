/*
 * Wraps a filter operand in one of three shapes, chosen by the constructor and reported by
 * getType: a single value, a list, or a min/max range. Only the fields of the chosen shape are
 * set, and the rest stay null.
 */
package com.dravivo;

import java.util.List;

public class FilterValue {
	private FilterValueType type;
	private Object value;
	private List<Object> collection;
	private Object minValue;
	private Object maxValue;

	public FilterValue(final Object value) {
		this.value = value;
		this.type = FilterValueType.COMMON;
	}

	public FilterValue(final List<Object> collection) {
		// The list is kept by reference as given, so later changes by the caller show through
		// getCollection.
		this.collection = collection;
		this.type = FilterValueType.COLLECTION;
	}

	public FilterValue(Object minValue, Object maxValue) {
		// Extreme bounds become null, which leaves that side of the range open: new
		// FilterValue(Integer.MIN_VALUE, 10) keeps only max 10. Only the extreme of the value's
		// own boxed type counts, so a Long holding Integer.MIN_VALUE is kept.
		if (((minValue instanceof Double) && (minValue.equals(Double.NEGATIVE_INFINITY)))
				|| ((minValue instanceof Float) && (minValue.equals(Float.NEGATIVE_INFINITY)))
				|| ((minValue instanceof Long) && (minValue.equals(Long.MIN_VALUE)))
				|| ((minValue instanceof Integer) && (minValue.equals(Integer.MIN_VALUE)))) {
			minValue = null;
		}

		if (((maxValue instanceof Double) && (maxValue.equals(Double.POSITIVE_INFINITY)))
				|| ((maxValue instanceof Float) && (maxValue.equals(Float.POSITIVE_INFINITY)))
				|| ((maxValue instanceof Long) && (maxValue.equals(Long.MAX_VALUE)))
				|| ((maxValue instanceof Integer) && (maxValue.equals(Integer.MAX_VALUE)))) {
			maxValue = null;
		}

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.type = FilterValueType.RANGE;
	}

	public final Object getValue() {
		return this.value;
	}

	public final List<Object> getCollection() {
		return this.collection;
	}

	public final Object getMinValue() {
		return this.minValue;
	}

	public final Object getMaxValue() {
		return this.maxValue;
	}

	public final FilterValueType getType() {
		return this.type;
	}
}
