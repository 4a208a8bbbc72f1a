/*
 * Shows the media items in a grid, with a checkbox that turns selection mode on and a button that
 * selects or clears every item. A fresh adapter is built on each resume, its cache is cleared on
 * stop, and it is dropped on destroy. The overrides resetAdapter, displayMediasList and
 * getChoosenItems rebuild, fill and query that adapter. SELECT_ALL decides whether the next button
 * press selects or clears.
 */
package com.ellelia.vaultypro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ellelia.vaultypro.adapter.MediaGridItemAdapter;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.Session;

import java.util.List;

public class MediaGridActivity extends AbstractMediaActivity {

	private GridView gv_medias;

	private MediaGridItemAdapter mMediaGridItemAdapter;

	private CheckBox cb_is_show_check_box;

	private ImageButton btn_list;

	private ImageButton btn_select_all;

	/**
	 * Static, so every instance of this activity shares one flag. True means the next select-all
	 * press selects every item; false means it clears them.
	 */
	public static boolean SELECT_ALL = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set while that call runs.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaultypro_media_grid_activity);
		findViews();
		initViews();
		initSettingView();
	}

	@Override
	protected void onResume() {
		// A new adapter on every resume starts with no chosen positions, and it is attached before
		// super.onResume runs.
		mMediaGridItemAdapter = new MediaGridItemAdapter(this);
		gv_medias.setAdapter(mMediaGridItemAdapter);
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Frees the adapter's cache while the screen is hidden; onResume builds a new adapter
		// anyway.
		mMediaGridItemAdapter.clearCache();
		System.gc();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mMediaGridItemAdapter.clearCache();
		// Leaves the adapter and grid fields null, which resetAdapter checks for before
		// rebuilding.
		mMediaGridItemAdapter = null;
		gv_medias.setAdapter(null);
		gv_medias = null;
		System.gc();
		super.onDestroy();
	}

	private void findViews() {
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_go_public = (Button) findViewById(R.id.btn_go_public);
		btn_go_hidden = (Button) findViewById(R.id.btn_go_hidden);
		btn_list = (ImageButton) findViewById(R.id.btn_list);
		btn_lock_or_unlock = (ImageButton) findViewById(R.id.btn_lock_or_unlock);
		btn_delete_image = (ImageButton) findViewById(R.id.btn_delete);

		cb_is_show_check_box = (CheckBox) findViewById(R.id.cb_can_choose);
		gv_medias = (GridView) findViewById(R.id.gv_medias);
		btn_select_all = (ImageButton) findViewById(R.id.btn_selectall_grid);

		media_grid_background = (ImageView) findViewById(R.id.media_grid_background);
		// Besides binding widgets, findViews loads an ad into the adView layout, so every call to
		// it loads ads again.
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.adView);
		AdsUtils mAdsUtils = new AdsUtils(MediaGridActivity.this);
		mAdsUtils.loadAds(mLayout);
	}

	private void initViews() {
		btn_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(mContext, MediaListActivity.class));
				// Finishing swaps this screen for the list screen instead of stacking both.
				finish();
			}
		});

		cb_is_show_check_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning selection mode on resets SELECT_ALL to true, so the first press
						// selects all. Turning it off only grays the button and leaves SELECT_ALL
						// as it was.
						if (isChecked) {
							SELECT_ALL = true;
							btn_select_all
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.selectall));
						} else {
							btn_select_all
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.selectallgray));
						}

						// Covers changes that arrive while the adapter field is null, such as
						// after onDestroy.
						if (mMediaGridItemAdapter == null) {
							resetAdapter();
						}
						mMediaGridItemAdapter.changeCheckBoxStatus(isChecked);
					}
				});

		btn_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The select-all button does nothing unless selection mode is on.
				if (!cb_is_show_check_box.isChecked()) {
					return;
				}

				if (mMediaGridItemAdapter == null) {
					resetAdapter();
				}

				int mSizeOfAdapter = mMediaGridItemAdapter.getCount();

				if (SELECT_ALL) {
					// select all
					for (int i = 0; i < mSizeOfAdapter; i++) {
						// Adds each position from 0 to count-1 that is not yet chosen, so no
						// position appears twice. For example, with 4 items and [2] chosen, the
						// list becomes [2, 0, 1, 3].
						if (!mMediaGridItemAdapter.getChoosenItemPositions()
								.contains(i)) {
							mMediaGridItemAdapter.getChoosenItemPositions()
									.add(i);
						}
					}
					mMediaGridItemAdapter.selectAll();
					SELECT_ALL = false;
					btn_select_all.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.unselectall));
				} else {
					// unselect all
					for (int i = 0; i < mSizeOfAdapter; i++) {
						if (mMediaGridItemAdapter.getChoosenItemPositions()
								.contains(i)) {
							// Boxing i calls List.remove(Object), which removes the value i.
							// Calling remove(int) would remove by index instead: with [3, 0]
							// chosen, removing 0 by index would drop 3.
							mMediaGridItemAdapter.getChoosenItemPositions()
									.remove(new Integer(i));
						}
					}

					SELECT_ALL = true;
					mMediaGridItemAdapter.unselectAll();

					btn_select_all.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.selectall));
				}

			}
		});
	}

	@Override
	protected void resetAdapter() {
		mMediaGridItemAdapter = new MediaGridItemAdapter(this);
		// After onDestroy the grid field is null, so the views are bound again, which also reloads
		// ads, before the adapter is attached.
		if (gv_medias == null) {
			findViews();
		}
		gv_medias.setAdapter(mMediaGridItemAdapter);
	}

	@Override
	protected void displayMediasList() {
		// Re-attaching the adapter after handing it the list redraws the grid. A Session position
		// of 0 or more scrolls to that item; a negative one skips the scroll.
		mMediaGridItemAdapter.setMediaList(mediaList);
		gv_medias.setAdapter(mMediaGridItemAdapter);
		if (Session.current_image_position >= 0) {
			gv_medias.setSelection(Session.current_image_position);
		}
	}

	@Override
	protected List<Integer> getChoosenItems() {
		// Returns null rather than an empty list when selection mode is off, so callers get null
		// then.
		if (!cb_is_show_check_box.isChecked()) {
			return null;
		}
		return mMediaGridItemAdapter.getChoosenItemPositions();
	}

}
