/*
 * Decodes an image file at half resolution off the main thread, scales it so its longer side is
 * MAX_DIMENSION pixels, and writes it as JPEG to a second path. It then reports the outcome to a
 * weakly held listener on the main thread.
 */
package com.renravel.webplayer.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ResizeTask extends AsyncTask<String, Void, Boolean> {
	
	private static final String TAG = "ResizeTask";
	private static final int MAX_DIMENSION = 800;
	private static final int COMPRESSION = 75;
	
	/**
	 * Held weakly so the task does not keep the listener alive; setListener must run before the
	 * result arrives, or no callback fires.
	 */
	private WeakReference<ResizeListener> ref;
	
	public void setListener(ResizeListener l) {
		ref = new WeakReference<ResizeListener>(l);
	}

	// params[0] is the source image path, params[1] the output path; the longer side is scaled to MAX_DIMENSION.
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean worked = false;
		try {
			String picLocation = params[0];
			String picOutput = params[1];
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding every second pixel halves each side first; e.g. 3000x2000 decodes to
			// 1500x1000, width is longer, and the ratio 800/1500 gives 800x533.
			options.inSampleSize = 2;
			Bitmap bmp = BitmapFactory.decodeFile(picLocation, options);
			
			Bitmap resized;
			
			// An undecodable file yields a null bitmap, whose getHeight throws into the catch, so
			// the task returns false.
			if (bmp.getHeight() > bmp.getWidth()) {
				float resizeratio = ((float) MAX_DIMENSION) / bmp.getHeight();
				resized = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * resizeratio), MAX_DIMENSION, true);
			} else {
				float resizeratio = ((float) MAX_DIMENSION) / bmp.getWidth();
				resized = Bitmap.createScaledBitmap(bmp, MAX_DIMENSION, (int) (bmp.getHeight() * resizeratio), true);
			}
			
			File pic = new File(picOutput);
			if (pic.exists()) {
				pic.delete();
				pic = new File(picOutput);
			}
			FileOutputStream out = new FileOutputStream(pic);
			try {
				resized.compress(Bitmap.CompressFormat.JPEG, COMPRESSION, out);
			} finally {
				out.close();
			}
			worked = true;
		} catch (Exception e) {
			Log.d(TAG, "problem resizing!", e);
		}
		
		return worked;
	}
	
	 @Override
     protected void onPostExecute(Boolean result) {
		 // A missing or collected listener makes ref or ref.get() null; the exception is swallowed
		 // and no callback runs.
		 try {
			 if (result) {
				 ref.get().onResizeSuccess();
			 } else {
				 ref.get().onResizeFail();
			 }
		 } catch (Exception e) {}
	 }
	 
	 public interface ResizeListener {
		 public void onResizeSuccess();
		 public void onResizeFail();
	 }
}
