/*
 * Reads a whole file into memory on a background thread, encodes it as single-line Base64, and
 * hands either the string or a failure to a weakly held listener on the main thread.
 */
package com.renravel.webplayer.tasks;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ToBase64Task extends AsyncTask<File, Void, String> {

	public static final String TAG = "UploadTask";
	
	private WeakReference<EncodeListener> ref;
	
	public void setListener(EncodeListener l) {
		ref = new WeakReference<EncodeListener>(l);
	}

	// Returns the Base64 encoding of the file, or null on failure.
	@Override
	protected String doInBackground(File... params) {
		String encodestring = null;
		try {
			File media = params[0];

			// Converting file data to Base_64
			FileInputStream fileInputStreamReader = new FileInputStream(media);
			try {
				long fileLen = media.length();
				// A byte array is indexed by int, so longer files are refused; the IOException is
				// caught below and the result stays null, which onPostExecute treats as failure.
				if (fileLen > Integer.MAX_VALUE) {
					throw new IOException("File is too big");
				}
				byte[] bytes = new byte[(int)fileLen];
				fileInputStreamReader.read(bytes);
				encodestring = Base64.encodeToString(bytes, Base64.NO_WRAP);
			} finally {
				fileInputStreamReader.close();
			}
			
		} catch (Exception e) {
			Log.d(TAG, "problem encoding.", e);
		}
		
		return encodestring;
	}
	
	 @Override
     protected void onPostExecute(String result) {
		 try {
			 // An empty file encodes to an empty string, which is not null and so counts as
			 // success.
			 if (result != null) {
				 ref.get().onEncodeSuccess(result);
			 } else {
				 ref.get().onEncodeFail();
			 }
		 } catch (Exception e) {}
	 }
	 
	 public interface EncodeListener {
		 public void onEncodeSuccess(String result);
		 public void onEncodeFail();
	 }
}
