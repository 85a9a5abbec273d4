/*
 * Criterion carrying optional decimal bounds, with flags that record whether each bound was set,
 * because a bound that was set may still be null.
 */
package com.dravivo;

import java.math.BigDecimal;
import java.util.Set;

public class DecimalCriterion extends Criterion {

	private BigDecimal minimum;
	private BigDecimal maximum;
	private boolean minimumSet;
	private boolean maximumSet;

	public DecimalCriterion() {
	}

	public final BigDecimal getMinimum() {
		return this.minimum;
	}

	public final void setMinimum(BigDecimal value) {
		this.minimum = value;
		this.minimumSet = true;
	}

	public final BigDecimal getMaximum() {
		return this.maximum;
	}

	public final void setMaximum(BigDecimal value) {
		this.maximum = value;
		this.maximumSet = true;
	}

	public final boolean isMinimumSet() {
		return this.minimumSet;
	}

	public final boolean isMaximumSet() {
		return this.maximumSet;
	}

	@Override
	public boolean matches(Set<String> names) {

		for(String curName : names)
			if(this.names.contains(curName))
				return true;
		
		return false;
	}
}
