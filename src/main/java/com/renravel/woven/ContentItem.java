/*
 * Holds one content row read from a SQLite cursor's current position, with foreign keys to a
 * parent item and a detail record. The cursor constructor fills each field by column name on its
 * own, so an absent column or failed read leaves only that field at a default rather than failing
 * the whole object. The accessors expose the stored values; apart from the public listItemType,
 * only parent and formatterName have setters.
 */
package com.renravel.woven;

import android.database.sqlite.SQLiteCursor;

import com.renravel.database.DatabaseManager;

public class ContentItem {
	private static final String TAG = "ContentItem";
	
	protected int pk;
	protected int parent_fk;
	/**
	 * Starts null; only setParent fills it, independently of parent_fk.
	 */
	protected ContentItem parent;
	protected int detail_fk;
	protected ContentItemDetail detail;
	protected String componentType;
	protected String appUniqueKey;
	protected String title;
	protected String subtitle;
	protected byte[] iconData;
	protected String iconUrl;
	protected int displayOrder;
	protected String formatterName;
	protected String extraData;
	protected String databaseUrl;
	protected String tags;
	protected String keywords;
	protected long time = -1;
	/**
	 * Public and never set by the constructors, so it stays 0 unless a caller assigns it.
	 */
	public int listItemType = 0;

	protected DatabaseManager databaseManager;

	public ContentItem() {

	}

	/**
	 * The cursor must already sit on a row; otherwise each read throws, is caught, and every field
	 * takes its default.
	 */
	public ContentItem(SQLiteCursor cursor) {
		int colind;
		try {
			// getColumnIndexOrThrow throws when a column is absent, which sends that field to its
			// catch: ints become 0, the text fields through formatter_name_fk become an empty
			// string, and icon data becomes an empty array.
			colind = cursor.getColumnIndexOrThrow("id");
			pk = cursor.getInt(colind);
		} catch (Exception e) {
			pk = 0;
		}
		try {
			colind = cursor.getColumnIndexOrThrow("parent_fk");
			parent_fk = cursor.getInt(colind);
		} catch (Exception e) {
			parent_fk = 0;
		}
		parent = null;
		try {
			colind = cursor.getColumnIndexOrThrow("detail_fk");
			detail_fk = cursor.getInt(colind);
		} catch (Exception e) {
			detail_fk = 0;
		}
		detail = null;
		try {
			colind = cursor.getColumnIndexOrThrow("component_type");
			componentType = cursor.getString(colind);
		} catch (Exception e) {
			componentType = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("app_unique_key");
			appUniqueKey = cursor.getString(colind);
		} catch (Exception e) {
			appUniqueKey = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("title");
			title = cursor.getString(colind);
		} catch (Exception e) {
			title = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("subtitle");
			subtitle = cursor.getString(colind);
		} catch (Exception e) {
			subtitle = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("icon_data");
			iconData = cursor.getBlob(colind);
		} catch (Exception e) {
			iconData = new byte[0];
		}
		try {
			colind = cursor.getColumnIndexOrThrow("icon_url");
			iconUrl = cursor.getString(colind);
		} catch (Exception e) {
			iconUrl = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("display_order");
			displayOrder = cursor.getInt(colind);
		} catch (Exception e) {
			displayOrder = 0;
		}
		try {
			colind = cursor.getColumnIndexOrThrow("formatter_name_fk");
			formatterName = cursor.getString(colind);
		} catch (Exception e) {
			formatterName = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("extra_data");
			byte[] extraBytes = cursor.getBlob(colind);
			// The blob is turned into text with the platform default charset; a SQL NULL gives
			// null here, while a missing column gives an empty string.
			extraData = (null == extraBytes) ? null : new String(extraBytes);
		} catch (Exception e) {
			extraData = "";
		}
		try {
			colind = cursor.getColumnIndexOrThrow("database_url");
			// Unlike the fields above, these last three default to null when their column is
			// missing.
			databaseUrl = (-1 != colind) ? cursor.getString(colind) : null;
		} catch (Exception e) {
			databaseUrl = null;
		}
		try {
			colind = cursor.getColumnIndexOrThrow("tags");
			tags = (-1 != colind) ? cursor.getString(colind) : null;
		} catch (Exception e) {
			tags = null;
		}
		try {
			colind = cursor.getColumnIndexOrThrow("keywords");
			keywords = (-1 != colind) ? cursor.getString(colind) : null;
		} catch (Exception e) {
			keywords = null;
		}
	}

	public int getPrimaryKey() {
		return pk;
	}

	public int getParentFk() {
		return parent_fk;
	}

	public void setParent(ContentItem p) {
		parent = p;	
	}
	
	public int getDetailFk() {
		return detail_fk;
	}

	public String getComponentType() {
		return componentType;
	}

	public String getAppUniqueKey() {
		return appUniqueKey;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public byte[] getIconData() {
		return iconData;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getFormatterName() {
		return formatterName;
	}
	
	public void setFormatterName(String s) {
		formatterName = s;
	}

	public String getTags() {
		return tags;
	}
	
	public String getKeywords() {
		return keywords;
	}
	
	public String getExtraData() {
		return extraData;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
	
	public String getDatabaseUrl() {
		return databaseUrl;
	}
}
