/*
 * Downloads an image off the UI thread and shows it. loadWithImageAtUrl starts an AsyncTask:
 * doInBackground opens the URL's stream and decodes it, and onPostExecute, back on the main
 * thread, sets the bitmap. Each call starts its own task.
 */
package com.renravel.utilityviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that downloads its image in the background. A failed download leaves the view as
 * it is.
 */
public class RemoteImageView extends ImageView
{
	public RemoteImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadWithImageAtUrl(String url)
	{
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls)
			{
				try
				{
					InputStream in = new URL(urls[0]).openStream();
					try
					{
						// decodeStream returns null when the bytes are not an image, so a bad body
						// ends the same way as a thrown error.
						return BitmapFactory.decodeStream(in);
					}
					finally
					{
						// Closing in finally releases the stream whether decoding returned or
						// threw.
						in.close();
					}
				}
				catch (Exception e)
				{
					Log.e(RemoteImageView.class.getName(), "Could not load image " + urls[0] + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				if (bitmap != null)
				{
					setImageBitmap(bitmap);
				}
			}
		}.execute(url);
	}
}
