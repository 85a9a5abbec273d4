package com.dravivo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.connectionbus.QueryParser;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

/**
 * What QueryFactory translates: a query with the request and context it is run for. A sub query's
 * is made from its enclosing query's and shares its request, context and security.
 */
public class DependentRetrievalQuery
{
	public SelectQuery query;
	public DataStoreMetadata metaModel;
	public IGetRequest request;
	public IRetrievalSchema retrievalSchema;
	/** Whether the entity access rules of the context's user roles restrict the query. */
	public boolean securityEnabled;
	public boolean subQueryFlag;
	public boolean countRequired;
	public IContext requestContext;
	public ResultType resultType;
	public QueryContext parent;

	private final ICore core;
	private final QueryParser queryParser;
	private boolean securityDisabled;
	private boolean doNotRestrictResultsBySecurity;
	private Set<UUID> accessRightIds;

	public DependentRetrievalQuery(IContext context, ICore core, DataStoreMetadata metaModel, QueryParser queryParser,
			IGetRequest request, SelectQuery query)
	{
		this.requestContext = context;
		this.core = core;
		this.metaModel = metaModel;
		this.queryParser = queryParser;
		this.request = request;
		this.query = query;
		this.resultType = request == null ? null : request.getResultType();
		this.securityDisabled = request != null && request.isSecurityDisabled();
		this.securityEnabled = context != null && !context.isSudo() && !securityDisabled;
	}

	/** The query of a sub query (in FROM or WHERE) of the parent's query. */
	public DependentRetrievalQuery(QueryContext parent, SelectQuery query)
	{
		this(parent.getQueryContext().requestContext, parent.getCore(), parent.getMetaData(), parent.getQueryParser(),
				parent.getRetrieveRequest(), query);
		DependentRetrievalQuery parentQuery = parent.getQueryContext();
		this.parent = parent;
		this.resultType = ResultType.RAW;
		this.securityDisabled = parentQuery.securityDisabled;
		this.securityEnabled = parentQuery.securityEnabled;
		this.doNotRestrictResultsBySecurity = parentQuery.doNotRestrictResultsBySecurity;
		this.subQueryFlag = true;
	}

	public ICore getCore()
	{
		return core;
	}

	public QueryParser getQueryParser()
	{
		return queryParser;
	}

	/** A copy to translate another query (a union part) with. */
	public DependentRetrievalQuery copy()
	{
		DependentRetrievalQuery copy = new DependentRetrievalQuery(requestContext, core, metaModel, queryParser, request, query);
		copy.retrievalSchema = retrievalSchema;
		copy.securityEnabled = securityEnabled;
		copy.subQueryFlag = subQueryFlag;
		copy.countRequired = countRequired;
		copy.resultType = resultType;
		copy.parent = parent;
		copy.securityDisabled = securityDisabled;
		copy.doNotRestrictResultsBySecurity = doNotRestrictResultsBySecurity;
		copy.accessRightIds = accessRightIds;
		return copy;
	}

	/** The user roles of the context's session, whose access rules apply. */
	public List<String> getSecurityRoles()
	{
		if (requestContext == null || requestContext.getSession() == null)
			return new ArrayList<String>();
		return new ArrayList<String>(requestContext.getSession().getUserRolesNames());
	}

	/** The access rules already applied to the query, by id; null when none are. */
	public Set<UUID> getIds()
	{
		return accessRightIds;
	}

	public void setAccessRightIds(Set<UUID> accessRightIds)
	{
		this.accessRightIds = accessRightIds;
	}

	public boolean isSecurityDisabled()
	{
		return securityDisabled;
	}

	public void setSecurityDisabled(boolean securityDisabled)
	{
		this.securityDisabled = securityDisabled;
		if (securityDisabled)
			this.securityEnabled = false;
	}

	public boolean doNotRestrictResultsBySecurity()
	{
		return doNotRestrictResultsBySecurity;
	}

	public void setDoNotRestrictResultsBySecurity(boolean doNotRestrictResultsBySecurity)
	{
		this.doNotRestrictResultsBySecurity = doNotRestrictResultsBySecurity;
	}

	public void setRetrievalSchema(IRetrievalSchema retrievalSchema)
	{
		this.retrievalSchema = retrievalSchema;
	}

	public void setSubQueryFlag(boolean subQueryFlag)
	{
		this.subQueryFlag = subQueryFlag;
	}

	public void setResultType(ResultType resultType)
	{
		this.resultType = resultType;
	}

	public void setRetrieveCount(boolean countRequired)
	{
		this.countRequired = countRequired;
	}
}
