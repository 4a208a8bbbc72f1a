/*
 * Plays one video full screen, taking its path from the starting intent. Playback starts once the
 * player is prepared and pauses when the video ends, while a MediaController gives the user
 * controls.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class MediaVideoActivity extends Activity implements
		OnCompletionListener, OnPreparedListener {

	private VideoView videoView;
	private MediaController mController;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vaultype_video_player);

		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent i = getIntent();
		Bundle VideoBundle = i.getBundleExtra("video");
		// Both the bundle extra and the string inside it use the key "video".
		String path = VideoBundle.getString("video");

		videoView = (VideoView) findViewById(R.id.videoView);
		mController = new MediaController(this);
		mController.setAnchorView(videoView);
		mController.requestFocus();
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setVideoPath(path);
		videoView.setMediaController(mController);

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView = null;
		System.gc();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pausing at the end leaves the activity open; nothing here finishes it.
		videoView.pause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback on its own once the path set in onCreate is prepared.
		videoView.start();
	}

}
