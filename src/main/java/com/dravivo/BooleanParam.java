/*
 * Turns a report attribute's selected keys into the boolean values they stand for, using the
 * inherited definition and keys, and also offers those values as strings for the parameter
 * response.
 */
package com.dravivo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BooleanParam extends AbstractParameter {

	public BooleanParam(Attribute reportAttribute, Set<String> roleNames) {
		super(reportAttribute, roleNames);
	}

	public List<Boolean> getBooleanValues() {

		List<Boolean> boolV = new ArrayList<Boolean>();
		
		// The two checks are independent, so the list holds true, false, both (true first) or
		// nothing when no key is in either set.
		if (intersects( definition.getTrueKeyedSet(), keys)) {
			boolV.add(true);
		}
		if (intersects( definition.getFalseKeyedSet(), keys)) {
			boolV.add(false);
		}

		return boolV;
	}

	public List<String> getStringValues() {
		
		List<Boolean> bValues = getBooleanValues();
		
		List<String> sValues = new ArrayList<String>(bValues.size());
		
		for (Boolean boolVal : bValues) {
			sValues.add(boolVal.toString());
		}
		
		return sValues;
	}
}
