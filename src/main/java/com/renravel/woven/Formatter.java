package com.renravel.woven;

import android.database.sqlite.SQLiteCursor;
import android.webkit.WebView;

import com.renravel.database.DatabaseManager;

/**
 * Shows a content item in a WebView through an HTML template, in which {title}, {subtitle} and
 * {body} are replaced by the item's title, subtitle and detail body (empty where the item has
 * none).
 */
public class Formatter {

	protected String template;
	protected DatabaseManager databaseManager;

	public Formatter(String template, DatabaseManager manager) {
		this.template = template;
		this.databaseManager = manager;
	}

	public void formatView(WebView view, ContentItem item) {
		item.detail = findDetail(item.getDetailFk());
		String html = template.replace("{title}", text(item.getTitle()))
				.replace("{subtitle}", text(item.getSubtitle()))
				.replace("{body}", (item.detail == null) ? "" : text(item.detail.getBody()));
		view.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}

	private static String text(String column) {
		return (column == null) ? "" : column;
	}

	private ContentItemDetail findDetail(int detailFk) {
		databaseManager.openConnection();
		try {
			SQLiteCursor cursor = databaseManager.query("select * from content_item_details where id = ?", String.valueOf(detailFk));
			return cursor.moveToFirst() ? new ContentItemDetail(cursor) : null;
		} finally {
			databaseManager.closeConnection();
		}
	}
}
