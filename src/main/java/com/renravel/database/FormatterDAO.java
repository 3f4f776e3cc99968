package com.renravel.database;

import android.database.sqlite.SQLiteCursor;

import com.renravel.woven.Formatter;

/**
 * Reads formatters from the formatters table (name, template). Each lookup opens and closes the
 * manager's connection.
 */
public class FormatterDAO
{
	private static FormatterDAO instance;

	public static synchronized FormatterDAO getInstance()
	{
		if (instance == null)
		{
			instance = new FormatterDAO();
		}
		return instance;
	}

	/**
	 * The formatter stored under name, else the one stored under defaultName, else null.
	 */
	public Formatter findByName(String name, DatabaseManager db, String defaultName)
	{
		String template = findTemplate(name, db);
		if (template == null)
		{
			template = findTemplate(defaultName, db);
		}
		return (template == null) ? null : new Formatter(template, db);
	}

	private String findTemplate(String name, DatabaseManager db)
	{
		db.openConnection();
		try
		{
			SQLiteCursor cursor = db.query("select template from formatters where name = ?", name);
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			db.closeConnection();
		}
	}
}
