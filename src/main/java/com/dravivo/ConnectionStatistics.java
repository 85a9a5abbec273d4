package com.dravivo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * How many transaction connections the connection bus opened since the start.
 */
public final class ConnectionStatistics
{
	public static final AtomicLong count = new AtomicLong();

	private ConnectionStatistics()
	{
	}
}
