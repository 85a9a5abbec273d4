/*
 * Groups an entity's name, caption and table name with lazily created lists of parameters and
 * actions, a name-to-alias map, and a Screen whose attributes it exposes. The lists and the alias
 * map stay null until their first add, so their getters return null before then.
 */
package com.dravivo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Entity {

	private String name;
	private String caption;
	private String tableName;
	private List<ReportField> parameters;
	private List<AggregateColumn> actions;
	private Screen schema;
	private Map<String, String> aliases;

	public final String getName() {
		return name;
	}

	public final void setName(String value) {
		this.name = value;
	}

	public final String getCaption() {
		return caption;
	}

	public final void setCaption(String value) {
		caption = value;
	}

	public final String getTableName() {
		return tableName;
	}

	public final void setTableName(String value) {
		tableName = value;
	}

	public final Collection<Attribute> getAttributes() {
		// Reads through to the schema, so setSchema must be called first; it returns null while
		// the schema has no attributes.
		if(schema.getAttributes() != null)
			return this.schema.getAttributes();
		
		return null;
	}

	public final List<ReportField> getParameters() {
		return parameters;
	}

	public final void addParameter(ReportField parameter) {
		if (this.parameters == null)
			this.parameters = new ArrayList<ReportField>();

		this.parameters.add(parameter);
	}

	public final List<AggregateColumn> getActions() {
		return actions;
	}

	public final void addAction(AggregateColumn action) {
		if (this.actions == null)
			this.actions = new ArrayList<AggregateColumn>();

		this.actions.add(action);
	}

	public void setSchema(Screen schema) {
		this.schema = schema;
	}

	public Screen getSchema() {
		return schema;
	}
	
	public void addAlias(String name, String alias){
		if(this.aliases == null)
			this.aliases = new HashMap<String, String>();
		
		// A repeated name overwrites its earlier alias.
		this.aliases.put(name, alias);
	}
	
	public String getAlias(String name){
		// Returns null both when no alias was ever added and when this name has none.
		if(this.aliases != null)
			return this.aliases.get(name);
		
		return null;
	}
}
