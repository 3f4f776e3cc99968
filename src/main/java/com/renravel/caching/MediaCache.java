package com.renravel.caching;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Downloads files into the app's cache directory, each under a file name made from its URL.
 */
public class MediaCache {

	private static final String TAG = "MediaCache";

	private static MediaCache instance;

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static synchronized MediaCache getInstance() {
		if (instance == null) {
			instance = new MediaCache();
		}
		return instance;
	}

	/**
	 * Deletes the directory and everything in it.
	 */
	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Copies the stream to the file at path, replacing it, and closes the stream.
	 */
	public static void loadFileFromRaw(InputStream in, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			copy(in, out);
			out.close();
			in.close();
		} catch (IOException e) {
			Log.d(TAG, "Could not copy raw file to " + path, e);
		}
	}

	/**
	 * The whole URL with every character other than a letter, digit, dot or dash turned into '_',
	 * e.g. "http://h:1/a.gz" gives "http___h_1_a.gz".
	 */
	public static String getSafeFilename(URL url) {
		return url.toString().replaceAll("[^A-Za-z0-9.\\-]", "_");
	}

	/**
	 * Unpacks the gzip file at gzPath to outPath and returns the unpacked file, dated like the
	 * archive (as the gzip tool does). A damaged archive throws.
	 */
	public static File gunzip(String gzPath, String outPath) throws IOException {
		InputStream in = new GZIPInputStream(new FileInputStream(gzPath));
		OutputStream out = new FileOutputStream(outPath);
		try {
			copy(in, out);
		} finally {
			out.close();
			in.close();
		}
		File file = new File(outPath);
		file.setLastModified(new File(gzPath).lastModified());
		return file;
	}

	/**
	 * Downloads url to getCacheDir()/getSafeFilename(url), reporting progress on the way. On
	 * success the listener gets null for the text (the download is kept as a binary file) and
	 * the file's path.
	 */
	public AsyncTask<Void, Float, File> asyncTextfileForURL(final URL url, final TextfileListener listener, final boolean binary) {
		final File file = new File(context.getCacheDir(), getSafeFilename(url));
		AsyncTask<Void, Float, File> task = new AsyncTask<Void, Float, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File part = new File(file.getPath() + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setUseCaches(false);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						return null;
					}
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							publishProgress((float) done / length);
						}
					}
					out.close();
					in.close();
					// The cache file appears only once it is complete.
					return part.renameTo(file) ? file : null;
				} catch (IOException e) {
					Log.d(TAG, "Download failed: " + url, e);
					part.delete();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Float... values) {
				listener.onTextLoadProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File result) {
				if (result == null) {
					listener.onTextLoadFail();
					return;
				}
				listener.onTextLoadSuccess(null, result.getAbsolutePath());
			}
		};
		task.execute();
		return task;
	}

	public void deleteCachedFile(String path) {
		new File(path).delete();
	}

	/**
	 * Nothing is held in memory: files live on disk only.
	 */
	public void onLowMemory() {
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
