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

	/**
	 * True when any given name is among this criterion's names, as for the other criteria.
	 */
	@Override
	public boolean matches(Set<String> names) {
		for(String curName : names)
			if(this.names.contains(curName))
				return true;
		
		return false;
	}

}
