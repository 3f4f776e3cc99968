package com.renravel.nfl.util;

import android.widget.ImageView;

/**
 * Looks up drawables by name.
 */
public class ResourceUtil {

	/**
	 * Shows the drawable of this name (resource names are lower case, so "logo_SEA_medium" finds
	 * logo_sea_medium). A name with no drawable leaves the view as it is.
	 */
	public static void loadImageIntoView(String name, ImageView view) {
		int id = view.getResources().getIdentifier(name.toLowerCase(), "drawable", view.getContext().getPackageName());
		if (id != 0) {
			view.setImageResource(id);
		}
	}
}
