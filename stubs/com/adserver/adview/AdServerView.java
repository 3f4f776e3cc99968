// Stand-in for the Mocean ad SDK's AdServerView (com.adserver.adview), which is not available; see
// AdServerViewCore for what it does.
package com.adserver.adview;

import android.content.Context;

public class AdServerView extends AdServerViewCore {

	public AdServerView(Context context) {
		super(context);
	}
}
