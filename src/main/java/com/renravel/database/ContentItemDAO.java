package com.renravel.database;

import android.database.sqlite.SQLiteCursor;

import com.renravel.woven.ContentItem;

/**
 * Reads content items from the content_items table. Each lookup opens and closes the manager's
 * connection, and gives null when no row matches.
 */
public class ContentItemDAO
{
	private static ContentItemDAO instance;

	public static synchronized ContentItemDAO getInstance()
	{
		if (instance == null)
		{
			instance = new ContentItemDAO();
		}
		return instance;
	}

	public ContentItem findByPk(int pk, DatabaseManager db)
	{
		return findOne("select * from content_items where id = ?", db, String.valueOf(pk));
	}

	public ContentItem findByAppUniqueId(String appUniqueId, DatabaseManager db)
	{
		return findOne("select * from content_items where app_unique_key = ?", db, appUniqueId);
	}

	private ContentItem findOne(String sql, DatabaseManager db, String arg)
	{
		db.openConnection();
		try
		{
			SQLiteCursor cursor = db.query(sql, arg);
			return cursor.moveToFirst() ? new ContentItem(cursor) : null;
		}
		finally
		{
			db.closeConnection();
		}
	}
}
