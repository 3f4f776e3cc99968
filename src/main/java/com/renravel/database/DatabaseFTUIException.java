package com.renravel.database;

/**
 * The update failed and there is no database yet: the app cannot start.
 */
public class DatabaseFTUIException extends Exception
{
	public DatabaseFTUIException(String message)
	{
		super(message);
	}
}
