package com.renravel.woven;

import java.util.List;

/**
 * The content items of a list and how its rows behave; ZoomListAdapter forwards its queries here.
 */
public interface ContentItemDataSource {

	/**
	 * Must equal the size of getArticles().
	 */
	public int getCount();

	/**
	 * The ContentItems of the list, in row order.
	 */
	public List<?> getArticles();

	public int getViewTypeCount();

	public int getItemViewType(int position);

	public boolean areAllItemsEnabled();

	public boolean isEnabled(int position);
}
