// Stand-in: starts the loopback servers that replace the app's outside services (see the class comment).
package com.renravel.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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

	/**
	 * Serves path on this loopback port. A taken port is left as it is: Robolectric loads these
	 * classes once per sandbox, and another sandbox of this JVM has already started the server.
	 */
	static void serve(int port, String path, HttpHandler handler) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext(path, handler);
			server.start();
		} catch (BindException e) {
			// already started
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
