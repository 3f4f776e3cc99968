package com.renravel.stubs;

/**
 * Stand-in: starts every loopback stand-in server that replaces the app's outside services
 * (content server, scores feed, ad server, photo upload endpoint). Each start is idempotent.
 */
public class StubServers {

	public static final int CONTENT_PORT = 8801;
	public static final int SCORES_PORT = 8802;
	public static final int ADS_PORT = 8803;
	/** The upload URL names its host without a port; -Djdk.net.hosts.file maps that host here. */
	public static final int UPLOAD_PORT = 80;

	public static synchronized void startAll() {
		ContentServer.start();
		ScoresServer.start();
		AdServer.start();
		UploadServer.start();
	}
}
