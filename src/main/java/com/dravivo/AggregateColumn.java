/*
 * Holds a column's UUID and aggregation type, fixed at construction, and a separately set flags
 * list, which stays null until setFlags runs.
 */
package com.dravivo;

import java.util.List;
import java.util.UUID;

public class AggregateColumn {

	private UUID id;
	private AggregationType aggregation;
	private List<Boolean> flags;

	public AggregateColumn(UUID id, AggregationType aggregation) {
		this.id = id;
		this.aggregation = aggregation;
	}

	public final UUID getId() {
		return id;
	}

	public enum AggregationType {
		SUM, AVERAGE, COUNT, MAX, MIN
	}

	public final AggregationType getAggregation() {
		return aggregation;
	}

	public final List<Boolean> getFlags() {
		return flags;
	}

	public final void setFlags(List<Boolean> flags) {
		this.flags = flags;
	}
}
