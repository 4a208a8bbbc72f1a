/*
 * Plays one video full screen from the path in the intent's "video" bundle, resuming at the
 * position stored in the database and storing it again on pause. For hidden-source media marked
 * encrypted, a background thread decrypts the file in place and then calls play() on the UI
 * thread; other media play at once. play() hands the path to the view, and onPrepared seeks to
 * mSeekMSec and starts. onDestroy waits for the decrypt thread and encrypts a plain file back;
 * onCompletion zeroes the position and reloads the path, which plays again from the start.
 */
package com.ellelia.vaultypro.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.encrypt.FileEncryptUtils;
import com.ellelia.vaultypro.widget.AdBannerDialog;
import com.ellelia.vaultypro.widget.MyVideoView;

import java.io.IOException;

public class MediaVideoActivity extends AbstractActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private MyVideoView videoView;
	private MediaController mController;
	private String videoPath;
	/**
	 * isEncrypted follows the file's state on disk: read from the database, cleared by the decrypt
	 * thread and read by onDestroy to decide whether to encrypt back.
	 */
	private boolean isEncrypted, isPrivate;
	private boolean isSeekSupported = true;
	/**
	 * Resume position in milliseconds used by onPrepared; loaded from the database, refreshed when
	 * the view pauses and reset to 0 on completion.
	 */
	private int mSeekMSec = 0;
	private Thread mDecryptThread;
	private AdBannerDialog mAdDialog;

	/**
	 * 该回调函数在调用activity时回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vaultype_video_player);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The intent must carry a bundle extra "video" holding a string "video", or this line
		// throws.
		videoPath = getIntent().getBundleExtra("video").getString("video");

		videoView = (MyVideoView) findViewById(R.id.videoView);
		mController = new MediaController(this);
		mController.setAnchorView(videoView);
		mController.requestFocus();

		// 设置播放完成事件触发
		videoView.setOnCompletionListener(this);
		videoView.setMediaController(mController);
		videoView.setOnPreparedListener(this);
		videoView.setOnPlayListener(new MyVideoView.OnPlayListener() {
            @Override
            public void onPlay() {

            }

            @Override
            public void onPause() {
                mSeekMSec = videoView.getCurrentPosition();
            }
        });
		isPrivate = Session.IMAGE_SOURCE_MODE == Session.IMAGE_SOURCE_MODE_HIDDEN;
		mSeekMSec = (int) DBUtil.getVideoPlaySeek(getDB(), videoPath);
		if (isPrivate) {
			isEncrypted = DBUtil.isMediaEncrypted(getDB(), videoPath);
			if (isEncrypted) {
				// decrypt the video first so that it can be played.
				mDecryptThread = new Thread() {
					public void run() {
						try {
							// The same call serves to decrypt here and to encrypt back in
							// onDestroy, so the code treats it as switching the file's state.
							FileEncryptUtils.SimpleEncryptFile(videoPath);
							// Cleared before posting, so that onDestroy, after joining this
							// thread, sees a plain file and encrypts it back.
							isEncrypted = false;
							MediaVideoActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Left before the decryption ended: onDestroy has encrypted the file back.
									if (videoView != null)
										play();
								}
							});
						} catch (Exception e) {
							LogManager.definedLog(String.format("Fail to de-encrypt the video[%s] for playing!", videoPath));
							LogManager.definedLog(LogManager.getTrace(e));
						}
					}
				};
				mDecryptThread.start();
			} else
				play();
		} else
			play();
	}

	protected void onPause() {
		int seek = videoView.getCurrentPosition();
		// Before the player is prepared (e.g. while decrypting) the position reads 0; the saved one stays.
		if (seek > 0)
			DBUtil.setVideoPlaySeek(getDB(), videoPath, seek);
		super.onPause();
		System.gc();
	}

	/**
	 * 该回调函数在退出该activity时调用
	 */
	@Override
	protected void onDestroy() {
		// A decryption still running is waited for first. The file is encrypted back only when it was
		// decrypted or was never encrypted. If decryption failed, isEncrypted stays true and the file
		// is left alone.
		if (isPrivate) {
			try {
				// Blocks until decryption ends, so the encrypt-back below never works on the file
				// while the thread is still changing it.
				if (mDecryptThread != null)
					mDecryptThread.join();
			} catch (InterruptedException e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
			if (!isEncrypted) {
				try {
					FileEncryptUtils.SimpleEncryptFile(videoPath);
					DBUtil.updateMediaEncrypted(getDB(), videoPath, true);
				} catch (IOException e) {
					LogManager.definedLog(String.format("Fail to encrypt back the video[%s] after playing!", videoPath));
					LogManager.definedLog(LogManager.getTrace(e));
				}
			}
		}
		super.onDestroy();
		videoView = null;
		System.gc();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mSeekMSec = 0;
		DBUtil.setVideoPlaySeek(getDB(), videoPath, 0L);
		videoView.setVideoPath(videoPath);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// isSeekSupported starts true and is not changed here, so any positive position is
		// applied: with 42000 stored the view seeks to 42 s, then starts; with 0 it starts from
		// the beginning.
		if (isSeekSupported && (0 < mSeekMSec)) {
			videoView.seekTo(mSeekMSec);
		}
		videoView.start();
	}

	public void play() {
		videoView.setVideoPath(videoPath);
		// Marks the file as plain in the database; onDestroy sets the flag back to true after
		// re-encrypting.
		if (isPrivate && !isEncrypted)
			DBUtil.updateMediaEncrypted(getDB(), videoPath, isEncrypted);
	}
}
