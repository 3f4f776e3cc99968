/*
 * Robolectric tests of VideoActivity, opened with the video URL in the extraVideoUrl extra. They
 * reach the player through ShadowVideoView and fire its prepared, completion and error listeners
 * by hand. That way playback, finishing and the error dialogs are checked without real media.
 */
package com.renravel.adslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.renravel.corelib.RenravelStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private static final String URL = "http://media.example/clip.mp4?fd=http";

	private ActivityController<VideoActivity> controller;

	private VideoActivity open() {
		controller = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("extraVideoUrl", URL)).setup();
		return controller.get();
	}

	@Test
	public void playsTheUrlOnceReadyAndClosesWhenDoneReportingABackgroundTrip() {
		VideoActivity video = open();
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoPlayer));
		// The URL is set on the player at once, but playback waits for the prepared callback.
		assertEquals(URL, player.getVideoURIString());

		player.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Preparing also hides the loading spinner.
		assertEquals(View.GONE, video.findViewById(R.id.videoSpinnerLayout).getVisibility());
		// This round trip through pause, stop, restart, start and resume is what the finish result
		// later reports as wasBackgrounded true.
		controller.pause().stop().restart().start().resume();
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertTrue(shadowOf(video).getResultIntent().getBooleanExtra("wasBackgrounded", false));
	}

	@Test
	public void errorsShowServerOrGeneralTextAndOkCloses() {
		VideoActivity video = open();
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoPlayer));
		// MEDIA_ERROR_SERVER_DIED shows the server message; other codes, such as
		// MEDIA_ERROR_UNKNOWN, show the general one.
		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(RenravelStrings.VIDEO_ERROR_MESSAGE, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RenravelStrings.VIDEO_SERVER_ERROR_MESSAGE, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the OK button's handling run before the activity is checked
		// for finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
	}
}
