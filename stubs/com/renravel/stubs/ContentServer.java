// Stand-in for the content server that serves the app its content database (see the class comment).
package com.renravel.stubs;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the content server: serves the gzipped content database at
 * http://127.0.0.1:8801/content.db.gz. Each request builds a fresh SQLite database by running every
 * stubs/data/content/*.sql file in name order (statements end with ';' at a line end, lines
 * starting with "--" are comments), then adds the settings_android row of blobs from
 * config/parsedconfig.plist. Uses Android's SQLiteDatabase, so it runs under Robolectric.
 *
 * Tests switch it through system properties, so a server started from another Robolectric sandbox
 * obeys them too: setMode("fail") answers 500, setMode("corrupt") serves a cut-off archive,
 * setExtraSql runs one more statement (a new version of the data); downloads() counts archives sent.
 */
public class ContentServer {

	private static final String MODE = "stubs.content.mode";
	private static final String EXTRA_SQL = "stubs.content.extraSql";
	private static final String DOWNLOADS = "stubs.content.downloads";

	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			started = true;
			StubServers.serve(StubServers.CONTENT_PORT, "/content.db.gz", ContentServer::handle);
		}
	}

	public static void setMode(String mode) {
		System.setProperty(MODE, mode);
	}

	public static void setExtraSql(String sql) {
		if (sql == null) {
			System.clearProperty(EXTRA_SQL);
		} else {
			System.setProperty(EXTRA_SQL, sql);
		}
	}

	public static int downloads() {
		return Integer.parseInt(System.getProperty(DOWNLOADS, "0"));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String mode = System.getProperty(MODE, "ok");
			if (mode.equals("fail")) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			byte[] body = gzip(buildDatabase());
			if (mode.equals("corrupt")) {
				body = Arrays.copyOf(body, body.length / 2);
			}
			synchronized (System.getProperties()) {
				System.setProperty(DOWNLOADS, String.valueOf(downloads() + 1));
			}
			ex.getResponseHeaders().set("Content-Type", "application/x-gzip");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static byte[] buildDatabase() throws IOException {
		File dbFile = File.createTempFile("content", ".db");
		dbFile.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			File[] files = new File("stubs/data/content").listFiles((dir, name) -> name.endsWith(".sql"));
			Arrays.sort(files);
			for (File f : files) {
				String sql = new String(Files.readAllBytes(f.toPath()), "UTF-8").replaceAll("(?m)^\\s*--.*$", "");
				for (String statement : sql.split(";\\s*(\\n|$)")) {
					if (!statement.trim().isEmpty()) {
						db.execSQL(statement);
					}
				}
			}
			db.execSQL("insert into blobs (name, data) values (?, ?)",
					new Object[] {"settings_android", Files.readAllBytes(new File("config/parsedconfig.plist").toPath())});
			String extra = System.getProperty(EXTRA_SQL);
			if (extra != null) {
				db.execSQL(extra);
			}
		} finally {
			db.close();
		}
		byte[] bytes = Files.readAllBytes(dbFile.toPath());
		SQLiteDatabase.deleteDatabase(dbFile);
		return bytes;
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(data);
		out.close();
		return bytes.toByteArray();
	}
}
