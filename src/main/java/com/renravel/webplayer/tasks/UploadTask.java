/*
 * Sends one file and a group name to a fixed URL as a multipart POST from a background thread,
 * then reports success or failure to a weakly held listener on the main thread. The URL and group
 * come from the constructor and the file from the first execute argument. The listener comes from
 * setListener, which must run before the post finishes for any callback to fire.
 */
package com.renravel.webplayer.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AsyncTask<File, Void, Boolean> {

	public static final String TAG = "UploadTask";
	
	private String url, group;
	private WeakReference<UploadListener> ref;
	
	/**
	 * url is the POST target and group is sent as the "group" form field.
	 */
	public UploadTask(String url, String group) {
		this.url = url;
		this.group = group;
	}
	
	public void setListener(UploadListener l) {
		ref = new WeakReference<UploadListener>(l);
	}

	// Posts the file as a multipart "media" part together with the "group" field.
	@Override
	protected Boolean doInBackground(File... params) {
		Boolean worked = false;
		// A new client is made per run; the finally block shuts its connection manager down
		// whether the post succeeds or throws.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postRequest = new HttpPost(url);
			ContentBody bodyPart;
			MultipartEntity multipartEntity = new MultipartEntity( 
			        HttpMultipartMode.BROWSER_COMPATIBLE); 
			
			bodyPart = new StringBody(group);
			multipartEntity.addPart("group", bodyPart);
			
			// The file is only read when the request is sent, so an unreadable file throws from
			// execute and the result stays false.
			bodyPart = new FileBody(params[0]);
			multipartEntity.addPart("media", bodyPart);
			
			postRequest.setEntity(multipartEntity);
			// Only a 2xx answer counts as success; another status or an exception makes worked
			// false.
			HttpResponse response = httpClient.execute(postRequest); 
			if ( multipartEntity != null ) 
			{ 
			      multipartEntity.consumeContent(); 
			}  
			EntityUtils.consume(response.getEntity());
			// Integer division keeps the hundreds digit: 204 / 100 is 2, while 302 / 100 is 3.
			worked = response.getStatusLine().getStatusCode() / 100 == 2;
			
		} catch (Exception e) {
			Log.d(TAG, "problem uploading.", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return worked;
	}
	
	 @Override
     protected void onPostExecute(Boolean result) {
		 try {
			 if (result) {
				 ref.get().onUploadSuccess();
			 } else {
				 ref.get().onUploadFail();
			 }
		 } catch (Exception e) {}
	 }
	 
	 public interface UploadListener {
		 public void onUploadSuccess();
		 public void onUploadFail();
	 }
}
