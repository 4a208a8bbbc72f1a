/*
 * Shows a short sequence of help pages, each an image with a text, and closes after the last one.
 * onCreate loads the texts from resources and shows page 0. Each press of the continue button
 * moves helpIndex forward through changePicOrButton; a press on the last page finishes the
 * activity.
 */
package com.ellelia.vaultypro;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelia.vaultypro.util.AdsUtils;

public class HelpActivity extends Activity {
	TextView textView;
	ImageView imageView;
	Button continueButton;

	/**
	 * Indexed together with helpString, so both arrays must keep the same length and order.
	 */
	int[] helpPic = {
			R.drawable.help_1, 
			R.drawable.help_2,
			R.drawable.help_3,
			R.drawable.help_5 
			};
	String[] helpString; 
	int helpIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vaultypro_help_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Resources r = getResources();
		helpString = new String[] { 
				r.getString(R.string.help_1),
				r.getString(R.string.help_2), 
				r.getString(R.string.help_3), 
				r.getString(R.string.help_5),
		};

		textView = (TextView) findViewById(R.id.help_textview);
		imageView = (ImageView) findViewById(R.id.help_imageview);
		continueButton = (Button) findViewById(R.id.help_continue);
		continueButton.setOnClickListener(new ContinueButtonOnClickListener());
		changePicOrButton(helpIndex);
		
		RelativeLayout adView = (RelativeLayout)findViewById(R.id.adView);
		new AdsUtils(this).loadAds(adView);
		Log.i("requestPermission", "HelpActivity");
	}


	/**
	 * On Android M and later, checks read access to external storage and requests it with request
	 * code 8888 when it is missing; earlier versions grant it at install.
	 */
	private void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Log.i("FoldListActivity", "已经授予权限");
		    }else{
		    	requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},8888);
		    	
		    }
		}
	}

	/**
	 * Shows the image and text at the given index. On the last index, 3 with the four pages here,
	 * the button shows the OK label; otherwise it shows the continue label.
	 */
	private void changePicOrButton(int index) {
		int length = helpPic.length;

		imageView.setBackgroundResource(helpPic[index]);
		textView.setText(helpString[index]);

		if (index == (length - 1))
			continueButton.setText(R.string.setting_help_ok);
		else
			continueButton.setText(R.string.setting_help_continue);
	}

	class ContinueButtonOnClickListener implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			int length = helpPic.length;

			// A press on the last page finishes the activity; earlier presses advance one page.
			if (helpIndex == (length - 1)) {
				HelpActivity.this.finish();
			} else {
				helpIndex++;
				changePicOrButton(helpIndex);
			}
		}

	}
}
