package com.renravel.woven;

import android.database.sqlite.SQLiteCursor;

/**
 * The body of a content item: the content_item_details row that the item's detail_fk names.
 */
public class ContentItemDetail {

	protected String body;

	/**
	 * Reads the body column of the cursor's current row.
	 */
	public ContentItemDetail(SQLiteCursor cursor) {
		body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
	}

	public String getBody() {
		return body;
	}
}
