// Stand-in for the photo upload service that PhotoUploadCommand posts to (see the class comment).
package com.renravel.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the photo upload service (http://upload.example/uploadservice/media/upload, which
 * stubs/hosts maps to 127.0.0.1): takes the multipart POST of PhotoUploadCommand's UploadTask,
 * keeps its parts (name to bytes) for lastUpload() and answers 200.
 */
public class UploadServer {

	public static final String PATH = "/uploadservice/media/upload";

	// Robolectric loads this class once per sandbox (one per graphics mode...), so the server's
	// mark and its record are kept JVM-wide, in the system properties
	private static final String KEY = UploadServer.class.getName();

	public static synchronized void start() {
		if (System.getProperties().putIfAbsent(KEY, new ConcurrentHashMap<String, byte[]>()) == null) {
			StubServers.serve(StubServers.UPLOAD_PORT, PATH, UploadServer::handle);
		}
	}

	/** Parts of the last upload received, by form field name. */
	@SuppressWarnings("unchecked")
	public static Map<String, byte[]> lastUpload() {
		return (Map<String, byte[]>) System.getProperties().get(KEY);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 400;
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = contentType == null ? null
				: Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		byte[] body = exchange.getRequestBody().readAllBytes();
		if ("POST".equals(exchange.getRequestMethod()) && boundary != null && boundary.find()) {
			Map<String, byte[]> parts = parts(new String(body, StandardCharsets.ISO_8859_1), boundary.group(1));
			lastUpload().clear();
			lastUpload().putAll(parts);
			status = 200;
		}
		byte[] answer = (status == 200 ? "{\"status\":\"ok\"}" : "{\"status\":\"error\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	// Body held as ISO-8859-1 text, so each byte stays one char
	private static Map<String, byte[]> parts(String body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd == -1) {
				continue;
			}
			Matcher m = name.matcher(part.substring(0, headersEnd));
			if (m.find()) {
				String content = part.substring(headersEnd + 4, part.length() - 2);
				parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
