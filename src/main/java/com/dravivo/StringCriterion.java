/*
 * Criterion holding a string value; matches requires every given name to be among its names, so
 * empty input matches.
 */
package com.dravivo;

import java.util.Set;

public class StringCriterion extends Criterion {
	
	private String value;
	
	public StringCriterion(String value){
		this.value = value;
	}
	
	public final String getValue(){
		return this.value;
	}

	@Override
	public boolean matches(Set<String> names) {
		for(String curName : names)
			if(!this.names.contains(curName))
				return false;
		
		return true;
	}

}
