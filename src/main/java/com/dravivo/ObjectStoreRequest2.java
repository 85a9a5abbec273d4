/*
 * Holds one object store request: a store type fixed at construction, a mutable list of objects,
 * an optional data table, and the transaction flag, JDBC connection and query timeout that request
 * processing reads and reassigns between requests. toString and describe only render this state as
 * text for logging.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class ObjectStoreRequest2 implements IStoreRequest
{
	private final StoreType						storeType;
	private final List<IDravivoObject>		objects;
	private IDataTable dataTable;

	/**
	 * Stays false until setMustUseTransaction sets it; queryTimeout likewise starts at 0.
	 */
	private boolean								transactionRequired;
	/**
	 * Starts null; setConnection only reassigns this field and does not close or commit a
	 * connection it replaces.
	 */
	private Connection							connection;
	private int									queryTimeout;

	/**
	 * Creates a new ConnectionBus request to store objects.
	 * 
	 * @param storeType
	 *            The requested store type.
	 */
	public ObjectStoreRequest2(StoreType storeType)
	{
		this.storeType = storeType;
		objects = new ArrayList<IDravivoObject>();
	}

	public StoreType getStoreType()
	{
		return storeType;
	}

	public void addObject(IDravivoObject object)
	{
		objects.add(object);
	}

	public void clearObjects()
	{
		objects.clear();
	}

	public List<IDravivoObject> getObjects()
	{
		// Returns the live list itself, so a caller's changes alter this request's objects.
		return objects;
	}

	/**
	 * Removes the specified object from the list of objects
	 * 
	 * @param object
	 * 
	 * @return true if the operation caused a change; otherwise false
	 */
	public boolean removeObject(IDravivoObject object)
	{
		// Removes only the first element equal to the argument and returns false when none
		// matches.
		return objects.remove(object);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" type: ");
		sb.append(storeType);
		sb.append(", size: ");
		sb.append(objects.size());
		sb.append(" object(s)");
		if (objects != null)
		{
			sb.append(" Object types: [");

			// A set so each type name appears once: objects of types A, A and B give "size: 3
			// object(s) Object types: [A,B]", with the order of A and B not fixed.
			Set<String> objectTypes = new HashSet<String>();
			for (IDravivoObject object : objects)
			{
				objectTypes.add(object.getType());
			}

			sb.append(StringUtils.join(objectTypes.toArray(), ','));
			sb.append("]");
		}

		return sb.toString();
	}
	
	public String describe()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" (type = ");
		sb.append(getStoreType());
		sb.append(')');
		sb.append(SystemUtils.LINE_SEPARATOR);
		sb.append('{');
		if (getObjects() != null)
		{
			// Each id goes on its own tab-indented line; an empty list yields just "{" and "}" on
			// separate lines.
			for (IDravivoObject object : getObjects())
			{
				sb.append(SystemUtils.LINE_SEPARATOR);
				sb.append("\t");
				sb.append(object.getId());
			}
		}
		sb.append(SystemUtils.LINE_SEPARATOR);
		sb.append('}');
		return sb.toString();
	}

	/** {@inheritDoc} */
	@Override
	public final boolean mustUseTransaction()
	{
		return transactionRequired;
	}

	public final void setMustUseTransaction(boolean transactionRequired)
	{
		this.transactionRequired = transactionRequired;
	}

	/** {@inheritDoc} */
	@Override
	public final Connection getConnection()
	{
		return connection;
	}

	/** {@inheritDoc} */
	@Override
	public final void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	public IDataTable getDataTable()
	{
		return dataTable;
	}

	public void setDataTable(IDataTable table)
	{
		dataTable = table;
	}

	/** {@inheritDoc} */
	@Override
	public int getQueryTimeout()
	{
		return queryTimeout;
	}

	public void setQueryTimeout(int queryTimeout)
	{
		// Any int is stored as given; no range check is made.
		this.queryTimeout = queryTimeout;
	}

}
