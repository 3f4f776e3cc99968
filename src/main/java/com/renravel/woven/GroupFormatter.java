package com.renravel.woven;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills the row views of a list of content items.
 */
public interface GroupFormatter {

	/**
	 * @return a new row view, or null to use the standard cell
	 */
	public View createSummaryView(View convertView, Context context);

	/**
	 * Fills the row view with the item; the returned view becomes the row.
	 */
	public View formatSummaryView(View view, ContentItem item);
}
