/*
 * Builds a ZoomListAdapter from a data source of content items looked up by key and a formatter
 * that fills the standard cell, then checks what the adapter returns. Row count, view types and
 * enabled rows come from the source, ids from the items, and each cell is filled by the formatter.
 * The adapter builds the cell itself, since the formatter's createSummaryView gives null, and
 * reuses a recycled one.
 */
package com.renravel.zoomlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.database.ContentItemDAO;
import com.renravel.database.DatabaseManager;
import com.renravel.nfl09.R;
import com.renravel.woven.ContentItem;
import com.renravel.woven.ContentItemDataSource;
import com.renravel.woven.GroupFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * An example list of content items of the app's content database, shown in the standard cell.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomListAdapterTest {

	/** Example source: the items with the given keys; the first row is a header, not selectable. */
	static class KeyedItems implements ContentItemDataSource {
		private final List<ContentItem> items = new ArrayList<ContentItem>();

		KeyedItems(DatabaseManager db, String... keys) {
			for (String key : keys) {
				// Items are added in the order of keys, so position 0 is the first key given.
				items.add(ContentItemDAO.getInstance().findByAppUniqueId(key, db));
			}
		}

		public int getCount() { return items.size(); }
		public List<ContentItem> getArticles() { return items; }
		public int getViewTypeCount() { return 2; }
		/**
		 * Two view types: the header row 0 is type 1, every other row is type 0.
		 */
		public int getItemViewType(int position) { return position == 0 ? 1 : 0; }
		public boolean areAllItemsEnabled() { return false; }
		/**
		 * Only the header row is disabled, which matches areAllItemsEnabled returning false.
		 */
		public boolean isEnabled(int position) { return position > 0; }
	}

	/** Example formatter: builds no view of its own and writes title and subtitle into the cell. */
	static class CellFormatter implements GroupFormatter {
		/**
		 * Returning null leaves building the cell to the adapter, which is why the standard cell's
		 * ids are present.
		 */
		public View createSummaryView(View convertView, Context context) { return null; }

		public View formatSummaryView(View view, ContentItem item) {
			((TextView) view.findViewById(R.id.cell_line_one)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.cell_line_two)).setText(item.getSubtitle());
			// Returning the view it was given keeps a recycled row the same object.
			return view;
		}
	}

	@Test
	public void listsSourceItemsInStandardCellsWithSourcesIdsTypesAndEnabledRows() {
		// The launch puts the content database in place, and the items are looked up in the
		// application's DatabaseManager.
		AppStart.launch();
		Context app = RuntimeEnvironment.getApplication();
		DatabaseManager db = ((RenravelApplicationBase) app).getDatabaseManager();
		// "about_company" becomes row 0, the header, and "about_partner" row 1.
		ZoomListAdapter adapter = new ZoomListAdapter(new KeyedItems(db, "about_company", "about_partner"), new CellFormatter());
		FrameLayout parent = new FrameLayout(app);

		assertEquals(2, adapter.getCount());
		// getItemId answers 20 for row 1, not the position 1.
		assertEquals(20, adapter.getItemId(1));
		View row = adapter.getView(1, null, parent);
		assertEquals("Our partner", ((TextView) row.findViewById(R.id.cell_line_one)).getText().toString());
		assertEquals("Partner", ((TextView) row.findViewById(R.id.cell_line_two)).getText().toString());
		// a recycled row is refilled, not rebuilt
		assertSame(row, adapter.getView(0, row, parent));
		// The reused row now carries row 0's title.
		assertEquals("About us", ((TextView) row.findViewById(R.id.cell_line_one)).getText().toString());

		// Each of these answers equals what KeyedItems returns for the same row.
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(1, adapter.getItemViewType(0));
		assertFalse(adapter.areAllItemsEnabled());
		assertFalse(adapter.isEnabled(0));
		assertTrue(adapter.isEnabled(1));
	}
}
