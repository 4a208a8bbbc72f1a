/*
 * Starts each listed activity through a full Robolectric setup with one shared intent and checks
 * that a view id its code looks up is found. A public image and the Session folder and position
 * fields give the list and detail screens something to show. Last, one SettingActivity row is
 * checked for the name text that its XML attributes set.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.VaultTestCase;
import com.ellelia.vaultypro.activity.setting.AntiLostNotesActivity;
import com.ellelia.vaultypro.activity.setting.SettingActivity;
import com.ellelia.vaultypro.activity.setting.SettingHideIconActivity;
import com.ellelia.vaultypro.activity.setting.SettingPWDActivity;
import com.ellelia.vaultypro.activity.setting.SettingResetPWDActivity;
import com.ellelia.vaultypro.util.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Each screen of the other version opens on its own and finds the views its code looks up in its layout.
 */
public class OtherVersionScreensTest extends VaultTestCase {

	/**
	 * Each entry pairs an activity class with a view id; ScanDBActivity is only checked for the
	 * content root.
	 */
	private static final Object[][] SCREENS = {
			{ MainActivity.class, R.id.main_switcher },
			{ FoldListActivityFake.class, R.id.widget_switchbar_select_line },
			{ GuideActivity.class, R.id.guide_indicator },
			{ PhotoListActivity.class, R.id.photo_list_lock },
			{ MediaDetailActivity.class, R.id.actionbar_title },
			{ MediaVideoActivity.class, R.id.videoView },
			{ AntiVirusProActivity.class, R.id.num_keyboard },
			{ ScanDBActivity.class, android.R.id.content },
			{ SettingActivity.class, R.id.setting_corect_encryption },
			{ SettingPWDActivity.class, R.id.btn_clear },
			{ SettingResetPWDActivity.class, R.id.delete_pwd },
			{ SettingHideIconActivity.class, R.id.hide_switcher },
			{ AntiLostNotesActivity.class, R.id.actionbar_cancel },
	};

	@Test
	public void everyScreenOpensWithTheViewsItsCodeLooksUp() {
		String picture = SD + "/DCIM/Camera/a.jpg";
		// One public image with a date, so the list, detail and video screens have a real file to
		// open.
		mediaStore.add(false, picture, 1000L);
		// The chained assignment points both the folder path and the public media directory at the
		// camera folder.
		Session.current_fold_path = Session.current_public_media_dir_path = SD + "/DCIM/Camera";
		Session.current_image_position = 0;
		// The extras that the video and scan screens require; the other screens ignore them.
		Bundle video = new Bundle();
		video.putString("video", picture);
		// Both extras are the string "false", not booleans.
		Intent intent = new Intent().putExtra("video", video)
				.putExtra("INSERT_USER_INFO_TO_DATABASE", "false").putExtra("UPDATE_PRIVATE_MEDIA_TO_DBS", "false");

		for (Object[] screen : SCREENS) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			// The same intent goes to every screen; create, start and resume all run before the
			// lookup.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// The simple class name is the failure message, so a miss names its screen.
			assertNotNull(type.getSimpleName(), activity.findViewById((Integer) screen[1]));
		}

		// a settings row shows the texts its XML attributes give it
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// setting_pwd is one row layout reused in the settings screen, and its name text lives in
		// the child setting_item_name.
		TextView name = (TextView) settings.findViewById(R.id.setting_pwd).findViewById(R.id.setting_item_name);
		assertEquals(settings.getString(R.string.setting_passwd_title), name.getText().toString());
	}
}
