/*
 * Runs a named microflow for a client request described by a JSON object. execute looks the
 * microflow up in the component's model store and checks the session's roles through
 * checkMicroflowAccess. It then builds an ordered parameter list from the requested selection
 * type, using retrieveQueryObjects for query-based selections and addUnselectedContextIds to
 * append the remaining context objects. The parameters go either to a synchronous core call, whose
 * returned objects are registered as client roots, or to an asynchronous call keyed by the
 * request's async id, in which case the returned map stays empty.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.model.microflows.ModelMicroflow;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDataType;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.ISession;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.util.roles.RolesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteMicroflowAction extends ClientAction
{
	private final RuntimeHost host;
	private final LocalComponent component;
	private final ICore core;
	
	public ExecuteMicroflowAction(ICore core, LocalComponent component, RuntimeHost host)
	{
		this.host = host;
		setActionName(ClientKeys.executeActionName());
		this.component = component;
		this.core = core;
	}

	@Override
	public Map<String, Object> execute(JSONObject parameterObject) throws Exception
	{
		// Insertion-ordered result map; it stays empty on the asynchronous path and when an
		// anonymous guest is sent to the login prompt.
		Map<String, Object> results = new LinkedHashMap<>();
		String actionName = parameterObject.getString(ClientKeys.actionName());
		ModelMicroflow microflow = component.store().getMicroflows().get(actionName);
		// An unknown action name is a hard error that names the session's user; nothing has been
		// executed at this point.
		if(microflow == null)
		{
			final String format = "User '%1$s' attempted to execute the microflow with action name '%2$s', which does not exist.";
			String message = String.format(format, context().getSession().getUser().getName(), actionName);
			throw new CoreException(message);
		}
		// True only when an anonymous guest was shown a login prompt, so the empty map goes back
		// without running the microflow; other denied users get an exception from the check
		// instead.
		if(checkMicroflowAccess(actionName, microflow))
			return results;
		
		// A missing selection type counts as "none"; a value matching none of the four branches
		// below leaves the parameter list empty.
		String selectionType = parameterObject.has(ClientKeys.selectionType()) ? parameterObject.getString(ClientKeys.selectionType()) : "none";
		final UUID sourceId;
		// optString yields an empty string when the key is absent, which leaves sourceId null; a
		// non-empty value that is not a UUID makes UUID.fromString throw.
		String rawSourceId = parameterObject.optString(ClientKeys.sourceId());
		if(StringUtils.isNotEmpty(rawSourceId))
			sourceId = UUID.fromString(rawSourceId);
		else
			sourceId = null;
		List<Object> parameters = new ArrayList<>();
		if("none".equals(selectionType))
		{
			// For "none", each context object becomes its own parameter, in the order the context
			// returns them.
			for(IDravivoIdentifier id : context().getContextObjects()) {
				parameters.add(core.retrieveId(context(), id));
			}
		}
		else if("selection".equals(selectionType))
		{
			JSONArray jsonArray = parameterObject.getJSONArray(ClientKeys.guids());
			Set<Long> selectedIds = new HashSet<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Ids arrive as decimal strings; duplicates collapse in the set, and HashSet
				// iteration order is not defined, so several single-object parameters come in no
				// fixed order.
				selectedIds.add( Long.parseLong(jsonArray.getString(i)));
			}
			
			// Evaluated as (known source that is multiple) or (more than one id). For example, two
			// ids without a sourceId give one list parameter, while one id on a single-valued
			// source gives one object parameter.
			if(sourceId != null && ((SizedNode)host.getSchemaHolder(sourceId)).isMultiple() || selectedIds.size() > 1)
			{
				List<IDravivoObject> selectedObjects = Lists.newArrayList();
				for(Long id : selectedIds) {
					selectedObjects.add(core.retrieveId(context(), core.createDravivoIdentifier(id)));
				}
				parameters.add(selectedObjects);
			}
			else
			{			
				for(Long id : selectedIds) {
					parameters.add(core.retrieveId(context(), core.createDravivoIdentifier(id)));
				}
			}
			// Context objects that were not among the selected ids follow as extra single-object
			// parameters.
			addUnselectedContextIds(parameters, selectedIds);
		}
		else if("selectionset".equals(selectionType))
		{
			List<IDravivoObject> selectionObjects = retrieveQueryObjects(parameterObject);
			// One object is unwrapped only when the source is known and single-valued; without a
			// sourceId the selection always goes as a list, even a list of one.
			if(sourceId != null && !((SizedNode)host.getSchemaHolder(sourceId)).isMultiple() && selectionObjects.size() == 1)
			{
				parameters.add(selectionObjects.get(0));
			}
			else
			{
				parameters.add(selectionObjects);
			}
			
			//Add unselected context objects separately
			Set<Long> selectedIds = new HashSet<>();
			for(IDravivoObject obj : selectionObjects) {
				selectedIds.add(obj.getId().toLong());
			}
			addUnselectedContextIds(parameters, selectedIds);
		}
		else if("set".equals(selectionType))
		{
			List<IDravivoObject> selectionSetObjects = retrieveQueryObjects(parameterObject);
			// "set" always passes the whole query result as one list parameter, whatever its size.
			parameters.add(selectionSetObjects);
			
			//Add unselected context objects separately
			Set<Long> selectedIds = new HashSet<>();
			for(IDravivoObject obj : selectionSetObjects) {
				selectedIds.add(obj.getId().toLong());
			}
			addUnselectedContextIds(parameters, selectedIds);
		}
		Object[] requestParams = parameters.toArray();
		
		// An absent async id yields null and selects the synchronous branch.
		Long asyncID = parameterObject.optLongObject(ClientKeys.asyncId(), null);
		
		if (asyncID == null) {
			Object returnValue = core.execute(context(), actionName, requestParams);
			results.put("actionResult", returnValue);
			
			// Make sure returned objects are available on client
			IDataType dt = core.getReturnType(actionName);
			ISession session = context().getSession();
			
			// The declared return type, not the runtime value, decides how the result is
			// registered; a list return type is cast to a list of objects.
			if (dt.isDravivoObject() && returnValue != null) {
				if (dt.isList()) {
					for (final IDravivoObject returnObject : (List<IDravivoObject>) returnValue)
						session.addToClientRoots(returnObject.getId());
				} else {
					session.addToClientRoots(((IDravivoObject) returnValue).getId());
				}
			}
		}

		else {
			core.executeAsync(context(), actionName, asyncID, requestParams);
		}		
	
		return results;
	}
	
	/**
	 * Returns false when access is allowed, true when an anonymous guest was given a login prompt,
	 * and throws otherwise.
	 */
	private boolean checkMicroflowAccess(String actionName, ModelMicroflow microflow) throws UserException
	{
		Set<String> allowedRoles = RolesUtil.getActualRoles(component.projectStore(), microflow.getModelerAllowedUserRoles());
		// Access is denied only when the context is not sudo and the session shares no role name
		// with the resolved allowed roles.
		if(!context().isSudo() && Collections.disjoint(allowedRoles, context().getSession().getUserRolesNames()))
		{
			if(core.getConfiguration().getEnableGuestLogin() && context().getSession().getUser().isAnonymous())
			{
				IContext context = context();
				context.addFeedback(new ShowLoginFeedback(context));
				return true;
			}
			
			final String format = "User '%1$s' attempted to execute the microflow with action name '%2$s', but does not have the required permissions";
			String message = String.format(format, context().getSession().getUser().getName(), actionName);
			// The user name goes only to the log; the exception carries just the action name.
			host.getRootLogNode().warn(message);
			throw new UserException(UserException.ExceptionCategory.Security, "Executing action failed for security reasons: " + actionName);
		}
		return false;
	}
	
	private void addUnselectedContextIds(List<Object> parameterIds, Set<Long> selectedIds) throws CoreException
	{
		Set<Long> contextIds = new HashSet<>();
		for(IDravivoIdentifier id : context().getContextObjects()) {
			contextIds.add(id.toLong());
		}
		
		// Removing the selected ids leaves only context objects not already passed, so none is
		// sent twice.
		contextIds.removeAll(selectedIds);
		for(Long contextId: contextIds) {
			IDravivoIdentifier contextIdentifier = core.createDravivoIdentifier(contextId);
			parameterIds.add(core.retrieveId(context(),contextIdentifier));
		}
	}
	
	private List<IDravivoObject> retrieveQueryObjects(JSONObject parameterObject) throws CoreException, JSONException 
	{
		String xpath = parameterObject.getString(ClientKeys.xpath());
		String filter = parameterObject.optString(ClientKeys.constraints());

		// The constraint text is appended to the xpath as-is; optString returns an empty string
		// when the key is absent, so that case appends nothing, and the literal strings "null" and
		// "[]" are skipped.
		if (filter != null && !"null".equals(filter) && !"[]".equals(filter)) {
			xpath += filter;
		}

		JSONArray jsonVariables = parameterObject.getJSONArray(ClientKeys.variables());
		Map<String,String> variables = Maps.newLinkedHashMap();
		for (int i = 0; i < jsonVariables.length(); i++)
		{
			// Each variable entry is a two-element array of name then value; a repeated name
			// overwrites the earlier value in the map.
			JSONArray jsonArray = jsonVariables.getJSONArray(i);
			variables.put(jsonArray.getString(0), jsonArray.getString(1));
		}
		return core.retrieveXPathQuery(context(), xpath, 0, 0, variables);
	}
}
