package com.renravel.database;

/**
 * The update failed but an older database is there to use.
 */
public class DatabaseUpdateException extends Exception
{
	public DatabaseUpdateException(String message)
	{
		super(message);
	}
}
