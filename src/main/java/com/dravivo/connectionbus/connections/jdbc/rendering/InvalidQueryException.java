package com.dravivo.connectionbus.connections.jdbc.rendering;

import com.dravivo.systemwideinterfaces.DravivoException;

/**
 * A query the SQL generator cannot render for the database.
 */
public class InvalidQueryException extends DravivoException
{
	private static final long serialVersionUID = 1L;

	public InvalidQueryException(String message)
	{
		super(message);
	}
}
