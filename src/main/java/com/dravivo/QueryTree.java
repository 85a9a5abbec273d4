/*
 * Holds a main SelectQuery together with an optional count query, further selects added in order,
 * and child trees nested to any depth, plus the request, id set, schema, name and cacheable flag
 * that travel with them. The lists are created only on the first add, so their getters return null
 * until then. Equality, hashing and the text form depend only on the main query and the dependent
 * trees, and each of them recurses into the children.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.SystemUtils;

public class QueryTree {
	private SelectQuery query;
	private SelectQuery countQuery;
	/**
	 * Null until addQuery is first called; no method here removes entries.
	 */
	private List<SelectQuery> queries;
	/**
	 * Null until addDependentQueries is first called; each entry is a full tree that can have
	 * dependents of its own.
	 */
	private List<QueryTree> dependentQueries;
	private boolean cacheable;
	private String name;
	private IGetRequest request;
	private Set<UUID> ids;
	private IRetrievalSchema schema;

	public SelectQuery getQuery() {
		return this.query;
	}

	public void setQuery(SelectQuery query) {
		this.query = query;
	}

	public final SelectQuery getCountQuery() {
		return this.countQuery;
	}

	public final void setCountQuery(SelectQuery query) {
		this.countQuery = query;
	}

	public void addQuery(SelectQuery query) {
		if (this.queries == null) {
			this.queries = new ArrayList<SelectQuery>();
		}
		this.queries.add(query);
	}

	public List<SelectQuery> getQueries() {
		return this.queries;
	}

	public List<QueryTree> getDependentQueries() {
		return this.dependentQueries;
	}

	/**
	 * Creates the list even when called with no arguments, so getDependentQueries then returns an
	 * empty list instead of null. Trees are appended in argument order, and duplicates are kept.
	 */
	public void addDependentQueries(QueryTree... queryTrees) {
		if (this.dependentQueries == null) {
			this.dependentQueries = new ArrayList<QueryTree>();
		}
		for (QueryTree dependentQuery : queryTrees) {
			this.dependentQueries.add(dependentQuery);
		}
	}

	@Override
	public String toString() {
		// Prints the main query, then, if any dependent trees exist, a "Dependent queries:" header
		// and each child's own toString inside braces, one per line, so the same layout repeats at
		// each nesting level. A tree with no main query and no dependents prints an empty string.
		StringBuilder result = new StringBuilder();
		if (this.query != null) {
			result.append(this.query);
		}
		if ((this.dependentQueries != null) && (this.dependentQueries.size() > 0)) {
			result.append(SystemUtils.LINE_SEPARATOR);
			result.append("Dependent queries:");
			result.append(SystemUtils.LINE_SEPARATOR);
			result.append('{');
			for (QueryTree dependentQuery : this.dependentQueries) {
				result.append(SystemUtils.LINE_SEPARATOR);
				result.append(dependentQuery.toString());
			}
			result.append(SystemUtils.LINE_SEPARATOR);
			result.append('}');
		}
		return result.toString();
	}

	@Override
	public int hashCode() {
		// Uses only dependentQueries and query, matching equals, so name, ids, request, schema,
		// count query, extra queries and the cacheable flag don't affect it. Setting the query or
		// adding a dependent changes the hash, so a tree held in a hash collection must not be
		// changed.
		int prime = 31;
		int result = 1;
		result = (prime * result) + ((this.dependentQueries == null) ? 0 : this.dependentQueries.hashCode());
		result = (prime * result) + ((this.query == null) ? 0 : this.query.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// List.equals compares the dependent trees pairwise in order, calling this equals on each
		// child.
		QueryTree other = (QueryTree) obj;
		if (this.dependentQueries == null) {
			if (other.dependentQueries != null) {
				return false;
			}
		} else if (!this.dependentQueries.equals(other.dependentQueries)) {
			return false;
		}
		if (this.query == null) {
			if (other.query != null) {
				return false;
			}
		} else if (!this.query.equals(other.query)) {
			return false;
		}
		return true;
	}

	public final boolean isCacheable() {
		return this.cacheable;
	}

	public final void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public final IGetRequest getRequest() {
		return this.request;
	}

	public final void setRequest(IGetRequest request) {
		this.request = request;
	}

	public final Set<UUID> getIds() {
		return this.ids;
	}

	public final void setIds(Set<UUID> ids) {
		this.ids = ids;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public IRetrievalSchema getSchema() {
		return schema;
	}

	public void setSchema(IRetrievalSchema schema) {
		this.schema = schema;
	}
}
