/*
 * Criterion whose granularity and offset are fixed at construction, for example WEEK with LAST,
 * and can only be read afterwards.
 */
package com.dravivo;

import java.util.Set;

/**
 * Date criterion given by a granularity and a relative offset.
 */
public class RelativeDateCriterion extends Criterion {
	
	public enum Offset {
		LAST, THIS, NEXT, PAST, FUTURE, ALWAYS
	}

	public enum Granularity {
		DAY, WEEK, PERIOD, MONTH, QUARTER, YEAR
	}

	private Offset offset;
	private Granularity granularity;

	public RelativeDateCriterion(Granularity granularity, Offset offset) {
		this.granularity = granularity;
		this.offset = offset;
	}

	public final Offset getOffset() {
		return offset;
	}

	public final Granularity getGranularity() {
		return granularity;
	}

	@Override
	public boolean matches(Set<String> names) {
		
		for(String curName : names)
			if(this.names.contains(curName))
				return true;
		
		return false;
	}
}
