package com.dravivo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * How many select, insert, update and delete statements the connection bus ran since the start.
 */
public final class QueryCounters
{
	public static final AtomicLong selectCount = new AtomicLong();
	public static final AtomicLong insertCount = new AtomicLong();
	public static final AtomicLong updateCount = new AtomicLong();
	public static final AtomicLong deleteCount = new AtomicLong();

	private QueryCounters()
	{
	}
}
