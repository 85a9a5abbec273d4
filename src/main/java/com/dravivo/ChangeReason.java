package com.dravivo;

/**
 * Why the version log gets a record: the database was created for the model.
 */
public enum ChangeReason
{
	NEW_DATABASE
}
