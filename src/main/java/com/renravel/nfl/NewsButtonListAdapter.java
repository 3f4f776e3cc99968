/*
 * Renders news items as list rows and caps the list at two rows. The constructor records the
 * screen height once. For each row, getView inflates a fresh layout, sets its minimum height from
 * that stored value and hands the row's views to populateNewsItem. populateNewsItem fills the
 * headline, date, optional image and video label, or shows a "no news" placeholder when the item
 * is null.
 */
package com.renravel.nfl;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renravel.nfl.data.NewsItem;
import com.renravel.nfl09.R;
import com.renravel.utilityviews.RemoteImageView;

import java.net.URL;
import java.util.List;

/**
 * This adapter handles the basics of taking the news model, and displaying it in the list.
 */
public class NewsButtonListAdapter extends ArrayAdapter<NewsItem>
{		
	/**
	 * Screen height in pixels, read once in the constructor; setMinimumHeight uses it to choose
	 * one of three row heights.
	 */
	int height;
	
    NewsButtonListAdapter(Activity context, List<NewsItem> newsArrayList) {
        super(context, R.layout.news_item_row, newsArrayList);
        
        // The metrics come from the Activity's default display when the adapter is built, so a
        // later size change is not picked up.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
    }

    @Override   
    public View getView(final int position, View convertView, final ViewGroup parent) {
		// The cast holds because the constructor only accepts an Activity as the context.
		Activity myContext = (Activity) getContext();
		// Inflate a new row view every time; convertView is not recycled
		View rowView = myContext.getLayoutInflater().inflate(R.layout.news_item_row, null);
		
		// The minimum height is set on the whole row before its children are filled.
		setMinimumHeight(rowView);			
		
       	final TextView headlineText = (TextView) rowView.findViewById(R.id.news_headline);
       	final TextView dateItemView = (TextView) rowView.findViewById(R.id.news_date);
       	final RemoteImageView newsImageView = (RemoteImageView) rowView.findViewById(R.id.news_image);
       	final TextView videoText = (TextView) rowView.findViewById(R.id.video_text);
       	
       	// getItem returns whatever the list holds, including null, and populateNewsItem handles
       	// that case.
       	NewsItem newsItem = getItem(position);
       	populateNewsItem(newsItem, headlineText, dateItemView, newsImageView, videoText);	
       	
        return rowView;
    }

	private void setMinimumHeight(View rowView) 
	{
		// The comparisons are strict: a height of 854 gives 120, exactly 800 gives 100, and
		// exactly 480 gives 50.
		if (height > 800)
		{
			rowView.setMinimumHeight(120);
		}
		else if (height > 480)
		{
			rowView.setMinimumHeight(100);
		}
		else
		{
			rowView.setMinimumHeight(50);
		}
	}
	
	/**
	 * Fill each item view with the attributes of the NewsItem
	 */
	private void populateNewsItem(NewsItem newsItem, TextView newsItemView, TextView dateItemView, 
			RemoteImageView newsImageView, View videoText)
	{		
		if (newsItem != null)
		{
	    	newsItemView.setText(newsItem.getHeadline());
	    	
	    	dateItemView.setText(newsItem.getPublishDate());
	    	
	    	URL imageLink = newsItem.getImageLink();

	    	if (imageLink != null)	    	
	    	{
	    		// The image is loaded from the URL's string form and only then made visible;
	    		// without a link the image view is removed from the layout with GONE.
	    		newsImageView.loadWithImageAtUrl(imageLink.toString());
	    		newsImageView.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		newsImageView.setVisibility(View.GONE);
	    	}
	    	
	    	videoText.setVisibility(newsItem.isVideo() ? View.VISIBLE : View.GONE);
		}
		else
		{
			// make a view as if empty, only writing out no news
			newsItemView.setText(getContext().getString(R.string.no_news));
			// The date is cleared so the placeholder row shows only the "no news" text.
			dateItemView.setText("");
			newsImageView.setVisibility(View.GONE);
			videoText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		// Caps the visible rows at two: five items give 2, one item gives 1, and an empty list
		// gives 0.
		return Math.min(super.getCount(), 2);
	}
}
