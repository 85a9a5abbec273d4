package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.commons.io.input.ProxyInputStream;

/**
 * <p>InputStream Decorator that releases a Statement and Connection
 * when the stream is closed or finalized</p>
 */
public class ManagedInputStream extends ProxyInputStream
{

	private Statement statement;
	private Connection connection;
	private IContext context;
	
	private ResourceReleaser callback;

	/**
	 * Called once on close, with the context, connection and statement given at construction.
	 */
	public interface ResourceReleaser
	{
		void releaseConnection( IContext context, Connection connection);
		void releaseStatement( IContext context, Connection connection, Statement statement);
	}
	
	public ManagedInputStream(IContext context, InputStream is, ResourceReleaser callback, Connection connection, Statement statement)
	{
		super(is);
		this.context = context;
		this.callback = callback;
		this.connection = connection;
		this.statement = statement;
	}
	
	/**
	 * Close the wrapped stream and release the connection and statement through the callback.
	 * @throws IOException 
	 */
	@Override
	public void close() throws IOException 
	{
		// The wrapped stream is closed first. If that throws, the callback is not run and the
		// fields stay set, so finalize tries again.
		super.close();
		if (callback != null)
		{
			callback.releaseStatement(context, connection, statement);
		}
		//release all resources so they are elligible for garbage collection
		callback = null;
		connection = null; 
		statement = null;
		context = null;
	}

	@Override
	protected void finalize() throws Throwable {
		// A non-null callback means close has not completed yet. Errors are discarded because
		// finalize has no one to report them to.
		if (callback != null)
		{
			// if the callback is still not null, we didnt close the stream yet... 
			try
			{
				this.close();
			}
			catch(Throwable t)
			{
				// Ignore
			}
		}
		super.finalize();
	}


}
