package com.renravel.adslib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renravel.corelib.RenravelStrings;

/**
 * Full screen player for the video URL in the "extraVideoUrl" extra. A spinner shows until the
 * video is ready; the screen closes when it ends, or after an error dialog when it cannot play.
 * Ads open it for result 10: closing reports whether the app went to the background meanwhile.
 */
public class VideoActivity extends AdActivity {

	private static final String EXTRA_VIDEO_URL = "extraVideoUrl";

	private View spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		spinner = findViewById(R.id.videoSpinnerLayout);
		final VideoView video = (VideoView) findViewById(R.id.videoPlayer);
		video.setMediaController(new MediaController(this));

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				spinner.setVisibility(View.GONE);
				video.start();
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
						? RenravelStrings.VIDEO_SERVER_ERROR_MESSAGE : RenravelStrings.VIDEO_ERROR_MESSAGE);
				return true;
			}
		});

		video.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URL)));
	}

	@Override
	public void finish() {
		saveWasBackgrounded();
		super.finish();
	}

	private void showError(String message) {
		spinner.setVisibility(View.GONE);
		new AlertDialog.Builder(this)
			.setTitle(RenravelStrings.VIDEO_ERROR_TITLE)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
	}
}
