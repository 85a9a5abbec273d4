/*
 * Describes one named attribute: its primitive type, default value, required flag, allowed and
 * excluded value sets, and lazily created criteria, keyed mappings, named enum references and a
 * pair of true/false value sets. Callers fill it through the add methods, then test candidate
 * values with matchesValues and matchesExcludedValues. Every collection except the two value sets
 * stays null until its first add, so its getter returns null before that.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An attribute with e.g. type, required and allowed values.
 */
public class Attribute {

	private String name;
	private IMetaPrimitive.PrimitiveType type;
	private String defaultValue;
	private boolean required;
	private Set<String> values = Sets.newHashSet();
	private List<Criterion> criteria;
	private Map<String, Set<String>> mappings;
	private Map<String, EnumOption> references;
	/**
	 * Only addKeyedValues allocates this array, and it fills both slots at once, so neither slot
	 * is null once the array exists.
	 */
	private Set<String>[] keyedSets; // 0 for false values, 1 for true values

	private Set<String> excludedValues = Sets.newHashSet();

	public Attribute(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final IMetaPrimitive.PrimitiveType getType() {
		return type;
	}

	public final void setType(IMetaPrimitive.PrimitiveType type) {
		this.type = type;
	}

	public final void setRequired(boolean value) {
		this.required = value;
	}

	public final boolean isRequired() {
		return this.required;
	}

	public void addValues(List<String> values) {
		this.values.addAll(values);
	}

	/**
	 * Returns true whenever a default is set, whatever is passed in. Otherwise it returns true as
	 * soon as any given value is allowed: allowed {a,b} with input {c,b} gives true, and empty
	 * input gives false.
	 */
	public boolean matchesValues(Set<String> values) {
		if (this.defaultValue != null)
			return true;

		for(String curVal : values)
			if(this.values.contains(curVal))
				return true;
		
		return false;
	}
	
	public void addExcludedValues(List<String> values){
		this.excludedValues.addAll(values);
	}

	/**
	 * Works like matchesValues without the default-value shortcut, so empty input or no overlap
	 * gives false.
	 */
	public boolean matchesExcludedValues(Set<String> values){
		for (String curVal : values) {
			if (this.excludedValues.contains(curVal))
				return true;
		}

		return false;
	}
	

	public final String getDefaultValue() {
		return defaultValue;
	}

	public final void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public final void addCriterion(Criterion criterion) {
		if (this.criteria == null)
			this.criteria = Lists.newArrayList();

		this.criteria.add(criterion);
	}

	public final List<Criterion> getCriteria() {
		return this.criteria;
	}

	public final void addMapping(String key, List<String> values) {
		if (this.mappings == null)
			this.mappings = Maps.newLinkedHashMap();

		// A repeated key merges into the same set, so values for one key build up without
		// duplicates, and the linked map keeps keys in first-added order.
		Set<String> theMapping = this.mappings.get(key);

		if (theMapping == null) {
			theMapping = Sets.newHashSet();
			this.mappings.put(key, theMapping);
		}

		theMapping.addAll(values);
	}

	public final Map<String, Set<String>> getMappings() {
		return this.mappings;
	}

	public final void addReference(EnumOption option) {
		if (this.references == null)
			this.references = Maps.newLinkedHashMap();

		// Entries are keyed by the option's name, so a later option with the same name replaces
		// the earlier one.
		this.references.put(option.getName(), option);
	}

	public final EnumOption getReference(String name) {
		if (this.references != null)
			return this.references.get(name);

		return null;
	}

	public final Set<String> getReferenceNames() {
		// Returns the map's live key view, which reflects later addReference calls.
		if (this.references != null)
			return this.references.keySet();

		return null;
	}

	@SuppressWarnings("unchecked")
	public final void addKeyedValues(boolean keyValue, List<String> values) {
		int arrInd = (keyValue) ? 1 : 0;

		if (this.keyedSets == null) {
			this.keyedSets = new Set[2];
			this.keyedSets[0] = Sets.newHashSet();
			this.keyedSets[1] = Sets.newHashSet();
		}

		this.keyedSets[arrInd].addAll(values);
	}

	public final Set<String> getTrueKeyedSet() {
		return this.selectKeyedSet(true);
	}

	public final Set<String> getFalseKeyedSet() {
		return this.selectKeyedSet(false);
	}

	private final Set<String> selectKeyedSet(boolean trueSet) {
		if (this.keyedSets != null)
			return this.keyedSets[(trueSet) ? 1 : 0];

		return null;
	}
}
