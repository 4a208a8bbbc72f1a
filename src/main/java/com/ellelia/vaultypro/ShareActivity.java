package com.ellelia.vaultypro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives images and videos shared from other apps (SEND and SEND_MULTIPLE). It keeps the
 * action and extras of the share for FoldListActivity, which consumes and clears them, opens the
 * main screen and finishes.
 */
public class ShareActivity extends Activity {
	public static String shareAction = "";
	public static Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		shareAction = intent.getAction();
		extras = intent.getExtras();
		// Opens FoldListActivity, or its stand-in while the icon is hidden.
		DialToEnter.startMain(this);
		finish();
	}
}
