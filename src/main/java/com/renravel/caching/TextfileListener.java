package com.renravel.caching;

/**
 * Callbacks of MediaCache.asyncTextfileForURL, run on the main thread.
 */
public interface TextfileListener {

	public void onTextLoadSuccess(String txt, String txt_path);

	public void onTextLoadProgress(float f);

	public void onTextLoadFail();
}
