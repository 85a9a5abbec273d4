/*
 * Holds one SQL command: its text, its parameter values and the execution flags that
 * SqlCommandExecutor reads, plus an optional description and child nodes for a command tree. Every
 * flag starts as false and the timeout as 0 until a setter changes them. toString returns the SQL
 * text, which the executor uses in its log and error messages.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.ArrayList;
import java.util.List;

import scala.collection.JavaConversions;

/**
 * Class for holding information on a query which has to be executed.
 */
public class SqlCommandWrapper implements CommandNode, SQLCommand {

	private String value;
	private String description;
	private List<Object> parameters = new ArrayList<Object>();
	private List<CommandNode> children = new ArrayList<CommandNode>();

	private boolean useSuperConnection;
	private boolean mustExecuteIsolated;
	private boolean mustBeTheOnlyConnection;
	private int timeout;
	private boolean mustCommit;

	public SqlCommandWrapper(String value) {
		this.value = value;
	}
	
	public SqlCommandWrapper(String value, String description) {
		this(value);
		this.description = description;
	}
	
	/**
	 * Copies each rendered parameter value, in order, from the update result.
	 */
	public SqlCommandWrapper(UpdateResult pq) {
		this(pq.toString());
		for (ValueUnknown item : pq.getParameters()) {
			parameters.add(item.getParameterValue());
		}
	}

	@Override
	public String getValue() {
		return value;
	}
	
	@Override
	public scala.collection.immutable.List<Object> getParameters() {
		// Each call builds a new immutable Scala list, so later calls to addParameter do not
		// change a list already returned.
		return JavaConversions.asScalaBuffer(parameters).toList();
	}

	/**
	 * Keeps the given list itself, so addParameter afterwards appends to the caller's list.
	 */
	public void setParameters(List<Object> parameters) {
		this.parameters = parameters;
	}

	public void addParameter(Object parameter) {
		this.parameters.add(parameter);
	}

	@Override
	public boolean mustBeTheOnlyConnection() {
		return mustBeTheOnlyConnection;
	}

	@Override
	public boolean useSuperConnection() {
		return useSuperConnection;
	}

	@Override
	public boolean mustExecuteIsolated() {
		return mustExecuteIsolated;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public void setMustBeTheOnlyConnection(boolean mustBeTheOnlyConnection) {
		this.mustBeTheOnlyConnection = mustBeTheOnlyConnection;
	}

	public void setUseSuperConnection(boolean useSuperConnection) {
		this.useSuperConnection = useSuperConnection;
	}

	public void setMustExecuteIsolated(boolean mustExecuteIsolated) {
		this.mustExecuteIsolated = mustExecuteIsolated;
	}

	/**
	 * The executor reads this as milliseconds, and only for commands flagged to execute isolated.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean mustCommit() {
		return mustCommit;
	}

	/**
	 * Takes effect only for commands run in the executor's shared transaction.
	 */
	public void setMustCommit(boolean mustCommit) {
		this.mustCommit = mustCommit;
	}
	
	@Override
	public Object getExceptionInfoText() {
	    return null;
	}
	
	@Override
	public void addChild(CommandNode node) {
		children.add(node);
	}

	public List<CommandNode> getChildren() {
		return children;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String toString() {
	    return value;
	}
}
