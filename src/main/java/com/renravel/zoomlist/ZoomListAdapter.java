/*
 * Shows a ContentItemDataSource in an Android list view. Counts, view types and enabled states are
 * passed straight to the data source, and items are looked up by position in its article list. For
 * each row, the GroupFormatter may create a view, a standard cell layout is inflated if it does
 * not, and the formatter then fills the view with the item.
 */
package com.renravel.zoomlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renravel.nfl09.R;
import com.renravel.woven.ContentItem;
import com.renravel.woven.ContentItemDataSource;
import com.renravel.woven.GroupFormatter;

public class ZoomListAdapter extends BaseAdapter {

    private ContentItemDataSource dataSource;
    private GroupFormatter formatter;

    public ZoomListAdapter(ContentItemDataSource aDataSource, GroupFormatter aFormatter) {
        dataSource = aDataSource;
        formatter = aFormatter;
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    public long getItemId(int position) {
        // The row id is the item's primary key rather than its position.
        ContentItem dm = (ContentItem) dataSource.getArticles().get(position);
        return dm.getPrimaryKey();
    }

    public Object getItem(int position) {
        return this.dataSource.getArticles().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContentItem dm = (ContentItem) this.getItem(position);


        // A recycled view is reused as is, so the formatter only creates a view when none is
        // offered.
        if (convertView == null) {
            convertView = formatter.createSummaryView(convertView, parent.getContext());
        }
        // Fall back to the standard cell layout when the formatter supplies no view
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.standard_table_view_cell, null);
        }

        // The formatter returns the view to show, which need not be the one passed in.
        convertView = formatter.formatSummaryView(convertView, dm);

        return convertView;
    }

    public int getViewTypeCount() {
        return dataSource.getViewTypeCount();
    }

    /**
     * Android hands back only recycled views of the same type, so these types must match the
     * layouts the formatter produces.
     */
    public int getItemViewType(int position) {
        return dataSource.getItemViewType(position);
    }

    public ContentItemDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return dataSource.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return dataSource.isEnabled(position);
    }

}
