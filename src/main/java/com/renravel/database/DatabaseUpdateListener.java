package com.renravel.database;

/**
 * Callbacks of a content database update.
 */
public interface DatabaseUpdateListener
{
	public void onStartUpdate();

	public void onUpdateProgress(float progress);

	public void onUpdateComplete(ContentDatabaseManager db);

	public void onUpdateFail(Exception e);
}
