/*
 * Base for criteria: it holds an optional UUID and a set of names that each subclass tests in
 * matches against the caller's names.
 */
package com.dravivo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class Criterion {

	private UUID uuid;

	protected Set<String> names;

	public Criterion() {
		names = new HashSet<String>();
	}

	public void addNames(List<String> names) {
		this.names.addAll(names);
	}
	public abstract boolean matches(Set<String> names);
	public UUID getId() {
		return uuid;
	}

	public void setId(UUID uuid) {
		this.uuid = uuid;
	}
}
