/*
 * Holds a named screen with a display name, description, active flag and two insertion-ordered
 * maps, one of attributes keyed by their own names and one of parameter types keyed by property
 * name. Each map is created on its first add, and lookups return null until then.
 */
package com.dravivo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Screen {

	private String description;
	private String name;
	private String displayName;
	private boolean active;
	private Map<String, Attribute> attributes;
	private Map<String, ParameterType> properties;

	public Screen(String name, String displayName){
		this.name = name;
		this.displayName = displayName;
	}

	public final String getDisplayName(){
		return displayName;
	}

	public final String getName(){
		return name;
	}

	public final void addAttribute(Attribute a){
		if(attributes == null)
			attributes = new LinkedHashMap<String, Attribute>();

		// Entries are keyed by the attribute's name, so adding another attribute with the same
		// name replaces the first but keeps its original position.
		attributes.put(a.getName(), a);
	}

	public final Collection<Attribute> getAttributes(){
		if(this.attributes != null)
			return this.attributes.values();

		return null;
	}

	public final Attribute getAttribute(String attributeName){
		if(this.attributes != null)
			return this.attributes.get(attributeName);

		return null;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public ParameterType getProperty(String propertyName){
		return (this.properties != null) ? this.properties.get(propertyName) : null;
	}
	
	public void addProperty(String name, ParameterType parameterType){
		if(this.properties == null)
			this.properties = new LinkedHashMap<String, ParameterType>();
		
		this.properties.put(name, parameterType);
	}
	
}
