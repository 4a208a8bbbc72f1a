package com.ellelia.vaultypro;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.VideoView;

import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaVideoTest extends VaultTestCase {

	@Test
	public void videoPageOfTheDetailScreenPlaysTheVaultFile() throws Exception {
		File vault = new File(CommonConstants.VAULTYPRO_VIDEO_PATH, "v.mp4--1");
		vault.getParentFile().mkdirs();
		new FileOutputStream(vault).close();
		for (SQLiteDatabase db : new SQLiteDatabase[] { MediaDetailTest.mainDB(), MediaDetailTest.backupDB() }) {
			DBUtil.insertMediaToDB(db, SD + "/Movies/v.mp4", vault.getPath(), "2020-01-01", "2020-01-01", "video");
			db.close();
		}
		MediaDetailActivity detail = MediaDetailTest.open(Session.IMAGE_SOURCE_MODE_HIDDEN, SD + "/Movies", 0);

		View play = detail.findViewById(R.id.btn_detail_video);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent intent = nextStarted(MediaVideoActivity.class);
		MediaVideoActivity player = Robolectric.buildActivity(MediaVideoActivity.class, intent).setup().get();

		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(vault.getPath(), video.getVideoPath());
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}
}
