/*
 * Runs after onTextLoadSuccess calls loadAdImage: the Image URL is read and decoded on a pool
 * thread. Back on the main thread, showImage adds an ImageView, makes a tap call onAdClick with
 * the Click_Url, switches to loadedBehavior and asks for a new layout, which reaches
 * onLoadedLayout.
 */
package com.renravel.adslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * A banner whose ad is a single image: the ad JSON's Image is downloaded and shown, and a tap on
 * the view opens its Click_Url the way Click_Action says.
 */
public class ImageAdView extends BannerAdView {

	private static final String TAG = "ImageAdView";

	protected ImageView imageView;

	public ImageAdView(Context context) {
		super(context);
	}

	public ImageAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void loadAdImage() {
		try {
			if (openXConfig.getBoolean("Ad")) {
				// Read before the download starts, so a missing Click_Url, like a missing or
				// malformed Image, ends in the outer catch with nothing fetched.
				final String clickUrl = openXConfig.getString("Click_Url");
				new AsyncTask<URL, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(URL... urls) {
						try {
							InputStream in = urls[0].openStream();
							Bitmap b = BitmapFactory.decodeStream(in);
							in.close();
							return b;
						} catch (Exception e) {
							Log.d(TAG, "Problem loading ad image", e);
							return null;
						}
					}

					@Override
					protected void onPostExecute(Bitmap b) {
						// Nothing is shown for a null bitmap (a failed read, or data BitmapFactory
						// cannot decode) or for a view that has already been through onDestroy.
						if (b != null && currentBehavior != null) {
							showImage(b, clickUrl);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new URL(openXConfig.getString("Image")));
			}
		} catch (Exception e) {
			Log.d(TAG, "Problem reading image ad", e);
		}
	}

	protected void showImage(Bitmap b, final String clickUrl) {
		getMeasurements();
		imageView = new ImageView(getContext());
		imageView.setImageBitmap(b);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAdClick(clickUrl);
			}
		});
		currentBehavior = loadedBehavior;
		requestLayout();
	}

	@Override
	protected void onLoadedLayout(boolean changed, int l, int t, int r, int b) {
		// FIT_CENTER keeps the aspect ratio inside this box: a 640x100 bitmap in a 320x100 box
		// draws at 320x50, centred vertically.
		imageView.layout(0, 0, actualWidth, actualHeight);
	}
}
