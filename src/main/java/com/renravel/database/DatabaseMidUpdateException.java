package com.renravel.database;

/**
 * An update is already running.
 */
public class DatabaseMidUpdateException extends Exception
{
	public DatabaseMidUpdateException(String message)
	{
		super(message);
	}
}
