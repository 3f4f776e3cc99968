/*
 * Plays uploadPhoto through the bridge of a BrandBlast screen: the command shows a source dialog,
 * where item 0 starts a chooser around a camera capture and item 1 a chooser around
 * ACTION_GET_CONTENT. The test hands back a picture as that request's result, then polls the main
 * looper until the page receives its clientCallback. UploadServer keeps the fields of the last
 * upload, so the check decodes the uploaded image for its size, reads its group, and expects the
 * callback to carry exactly the uploaded bytes in Base64.
 */
package com.renravel.webplayer.commands;

import static com.renravel.adslib.BrandBlastWebViewActivityTest.open;
import static com.renravel.adslib.BrandBlastWebViewActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.webplayer.WebClientBridge;
import com.renravel.stubs.UploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** uploadPhoto played through the bridge: source dialog, camera or gallery, resize, upload, Base64 back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadCommandTest {

	private static void writePicture(OutputStream file, int width, int height) throws Exception {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2266AA);
		// try-with-resources closes the caller's stream, so a write through the content Uri is
		// finished before the result is delivered.
		try (OutputStream out = file) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static WebClientBridge bridge(BrandBlastWebViewActivity a) {
		return (WebClientBridge) shadowOf(webView(a)).getJavascriptInterface("WebClientBridge");
	}

	/** Picks the source dialog's item and returns the request it started. */
	private static Intent chooseSource(BrandBlastWebViewActivity a, int item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		// The chooser is started for a result; its Intent is what receiveResult must be given so
		// the result matches that request.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Waits for the page's callback, then checks the upload and the Base64 sent back. */
	private static void assertUploaded(BrandBlastWebViewActivity a, String requestId, int width, int height)
			throws InterruptedException {
		ShadowWebView web = shadowOf(webView(a));
		// Up to 200 rounds of 100 ms, about 20 seconds; each round idles the main looper so work
		// the upload posted there can run. If no callback comes, the assertions below fail.
		for (int n = 0; n < 200 && !web.getLastLoadedUrl().contains("clientCallback"); n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		byte[] media = UploadServer.lastUpload().get("media");
		Bitmap uploaded = BitmapFactory.decodeByteArray(media, 0, media.length);
		// Both examples keep the aspect ratio with the longer side at 800: 1000×600 becomes
		// 800×480 and 600×1000 becomes 480×800.
		assertEquals(width, uploaded.getWidth());
		assertEquals(height, uploaded.getHeight());
		assertEquals("fans", new String(UploadServer.lastUpload().get("group")));
		String callback = "Api.clientCallback(\"" + requestId + "\", {\"imageData\":\""
				+ Base64.encodeToString(media, Base64.NO_WRAP) + "\"});";
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains(callback));
	}

	@Test
	public void takenPhotoIsResizedUploadedAndSentBack() throws Exception {
		// The upload target is started before the screen, and so before any upload is attempted.
		UploadServer.start();
		BrandBlastWebViewActivity a = open("about:blank", true);
		bridge(a).exec("PhotoUploadCommand.uploadPhoto({\"group\":\"fans\",\"requestId\":\"7\"})");
		Intent chooser = chooseSource(a, 0);

		Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app writes through the app's provider, as it may not open the app's files
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture target is a content Uri and not a file path; the picture is written through
		// the resolver to that same Uri.
		assertEquals("content", output.getScheme());
		writePicture(a.getContentResolver().openOutputStream(output), 1000, 600);
		// No data Intent is passed, because the picture already sits at EXTRA_OUTPUT.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);

		assertUploaded(a, "7", 800, 480);
	}

	@Test
	public void pickedPhotoIsResizedUploadedAndSentBack() throws Exception {
		UploadServer.start();
		BrandBlastWebViewActivity a = open("about:blank", true);
		final File picked = new File(a.getFilesDir(), "picked.jpg");
		writePicture(new FileOutputStream(picked), 600, 1000);
		// The gallery gives the file's path; a document provider has no such column and gives the stream
		ContentProvider gallery = new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// One provider serves both authorities: for gallery.test it returns the requested
				// projection with the file's path as its one value, and for documents.test only a
				// _display_name column.
				boolean path = uri.getAuthority().equals("gallery.test");
				MatrixCursor cursor = new MatrixCursor(path ? projection : new String[] { "_display_name" });
				cursor.addRow(new Object[] { path ? picked.getAbsolutePath() : "picked.jpg" });
				return cursor;
			}

			@Override
			public boolean onCreate() { return true; }
			@Override
			public String getType(Uri uri) { return null; }
			@Override
			public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ShadowContentResolver.registerProviderInternal("gallery.test", gallery);
		ShadowContentResolver.registerProviderInternal("documents.test", gallery);

		bridge(a).exec("PhotoUploadCommand.uploadPhoto", "{\"group\":\"fans\",\"requestId\":\"8\"}");
		Intent chooser = chooseSource(a, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/1")));

		assertUploaded(a, "8", 480, 800);

		// Cleared so that the second check cannot pass on the first upload's data.
		UploadServer.lastUpload().clear();
		bridge(a).exec("PhotoUploadCommand.uploadPhoto", "{\"group\":\"fans\",\"requestId\":\"9\"}");
		chooser = chooseSource(a, 1);
		Uri document = Uri.parse("content://documents.test/document/1");
		// The document provider gives no path, so the picture is read from the stream registered
		// for its Uri. It is the same file, so the result size is again 480×800.
		shadowOf(a.getContentResolver()).registerInputStream(document, new FileInputStream(picked));
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));

		assertUploaded(a, "9", 480, 800);
	}
}
