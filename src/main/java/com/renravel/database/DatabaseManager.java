package com.renravel.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteException;

/**
 * A database that readers open, query and close.
 */
public interface DatabaseManager
{
	public void openConnection() throws SQLiteException;

	public void closeConnection();

	public SQLiteCursor query(String query, String... args) throws SQLiteException;
}
