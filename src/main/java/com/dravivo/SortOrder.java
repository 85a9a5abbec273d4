package com.dravivo;

/**
 * The order of a column in an index.
 */
public enum SortOrder
{
	ASC, DESC
}
