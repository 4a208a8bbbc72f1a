/*
 * Shows the media items in a list, with a select-all toggle and a popup menu that re-sorts them by
 * name or date. Like the grid screen, it builds a fresh adapter on each resume, clears the cache
 * on stop and drops the adapter on destroy. The popup lives in the inherited window field.
 * closeSortWindow dismisses it before a new one opens, on any touch the activity handles, on focus
 * loss and after a sort choice. Selection is always on here; no checkbox gates it.
 */
package com.ellelia.vaultypro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelia.vaultypro.adapter.MediaListItemAdapter;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.Session;

import java.util.List;

public class MediaListActivity extends AbstractMediaActivity {

	private ListView lv_media_list_view;

	private ImageButton btn_grid;

	private MediaListItemAdapter mMediaListItemAdapter;

	private ImageButton btn_select_all;

	/**
	 * Held per instance, unlike the grid screen's static flag. True means the next press selects
	 * every item.
	 */
	public boolean SELECT_ALL = true;
	private ImageButton mSortBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaultypro_media_list_activity);
		// Setting -1 clears any remembered position, so displayMediasList skips scrolling until
		// something sets it again.
		Session.current_image_position = -1;
		findViews();
		initViews();
		initSettingView();
	}

	@Override
	protected void onResume() {
		// A new adapter starts with no chosen positions.
		mMediaListItemAdapter = new MediaListItemAdapter(this);
		lv_media_list_view.setAdapter(mMediaListItemAdapter);
		// the new adapter has no selection, so the button offers select all again
		SELECT_ALL = true;
		btn_select_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectall));
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Frees the adapter's cache while the screen is hidden; onResume builds a new adapter
		// anyway.
		mMediaListItemAdapter.clearCache();
		System.gc();
		super.onStop();
		Log.e("media list stop", "=============");
	}

	@Override
	protected void onDestroy() {
		mMediaListItemAdapter.clearCache();
		// Nulls the fields that resetAdapter and displayMediasList check before rebuilding.
		mMediaListItemAdapter = null;
		lv_media_list_view.setAdapter(null);
		lv_media_list_view = null;
		System.gc();
		super.onDestroy();
	}

	public boolean onTouchEvent(MotionEvent event) { 
		// Any touch the activity handles itself first closes the sort popup, then passes on to the
		// default handling.
		closeSortWindow();
		return super.onTouchEvent(event);
	}
	private void findViews() {
		mSortBtn = (ImageButton) findViewById(R.id.btn_sort);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_go_public = (Button) findViewById(R.id.btn_go_public);
		btn_go_hidden = (Button) findViewById(R.id.btn_go_hidden);
		btn_grid = (ImageButton) findViewById(R.id.btn_grid);
		btn_lock_or_unlock = (ImageButton) findViewById(R.id.btn_lock_or_unlock);
		btn_delete_image = (ImageButton) findViewById(R.id.btn_delete);

		lv_media_list_view = (ListView) findViewById(R.id.lv_medias);
		btn_select_all = (ImageButton) findViewById(R.id.btn_selectall);

		media_list_background = (ImageView) findViewById(R.id.media_list_background);
		
		RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.adView);
		AdsUtils mAdsUtils = new AdsUtils(MediaListActivity.this);
		// Also loads an ad into the adView layout, so each call to findViews loads ads again.
		mAdsUtils.loadAds(mLayout);
	}

	private void initViews() {
		btn_grid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(mContext, MediaGridActivity.class));
				// Finishing replaces this screen with the grid screen instead of stacking them.
				finish();
			}
		});

		btn_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// There is no selection-mode check here, so the button works whenever the list is
				// shown.
				int mSizeOfAdapter = mMediaListItemAdapter.getCount();

				if (SELECT_ALL) {
					// select all
					for (int i = 0; i < mSizeOfAdapter; i++) {
						// Adds each position from 0 to count-1 that is not already chosen, so no
						// position appears twice.
						if (!mMediaListItemAdapter.getChoosenItemPositions()
								.contains(i)) {
							mMediaListItemAdapter.getChoosenItemPositions().add(
									i);
						}
					}

					mMediaListItemAdapter.selectAll();
					SELECT_ALL = false;
					btn_select_all.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.unselectall));
				} else {
					// unselect all
					for (int i = 0; i < mSizeOfAdapter; i++) {
						if (mMediaListItemAdapter.getChoosenItemPositions()
								.contains(i)) {
							// Boxing i removes the value i via List.remove(Object), not the
							// element at index i.
							mMediaListItemAdapter.getChoosenItemPositions()
									.remove(new Integer(i));
						}
					}
					SELECT_ALL = true;
					mMediaListItemAdapter.unselectAll();
					btn_select_all.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.selectall));
				}
				// One analytics event is sent on every press, whether it selected or cleared.
				MyApp.getInstance().sendTrackEvent("list_action","button_click","All Select");
			}
		});
		
		  mSortBtn.setOnClickListener(new  View.OnClickListener() {
			public void onClick(View view) { 
					// A second press on the sort button closes an open popup instead of opening
					// another.
					if (  window != null && window.isShowing()) {
						window.dismiss();
					} else {
						displaySortMenu();
					}  
			}
		});
	}

	@Override
	protected void resetAdapter() {
		mMediaListItemAdapter = new MediaListItemAdapter(this);
		if (lv_media_list_view == null) {
			findViews();
		}
		lv_media_list_view.setAdapter(mMediaListItemAdapter);
	}

	@Override
	protected void displayMediasList() {
		// Rebuilds the adapter if a sort runs after onDestroy has nulled it.
		if (mMediaListItemAdapter == null) {
			resetAdapter();
		}
		mMediaListItemAdapter.setMediaList(mediaList);
		// Notifying and re-attaching refresh the rows. A Session position of 0 or more then
		// scrolls to that item.
		mMediaListItemAdapter.notifyDataSetChanged();
		lv_media_list_view.setAdapter(mMediaListItemAdapter);
		if (Session.current_image_position >= 0) {
			lv_media_list_view.setSelection(Session.current_image_position);
		}
	}

	@Override
	protected List<Integer> getChoosenItems() {
		// Always returns the adapter's list, since this screen has no selection-mode checkbox.
		return mMediaListItemAdapter.getChoosenItemPositions();
	}
	
	private void displaySortMenu() { 
		// Dismisses any popup still showing, so only one is open at a time.
		closeSortWindow();

		View displayView = inflater.inflate(
				R.layout.vaultypro_media_list_menu_sort, null);

		TextView sortByNameView = (TextView) displayView
				.findViewById(R.id.sort_by_name);
		TextView sortByDateView = (TextView) displayView
				.findViewById(R.id.sort_by_date);

		window = new PopupWindow(displayView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable so a touch outside the popup can dismiss it. Older
		// platform versions honour that only when a background drawable is set, hence the empty
		// BitmapDrawable.
		window.setFocusable(true); 
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());

		// The vertical offset is 10 scaled by the inherited density. For example, a density of 2.0
		// places the popup 20 pixels below the sort button.
		window.showAsDropDown(mSortBtn, 0, (int) (10 * density));

		window.getContentView().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						// Losing focus closes the popup.
						if (!hasFocus) { 
							closeSortWindow();
						}
					}
				});

		// order type 0: by name
		sortByNameView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Re-sorts and redraws only when the order actually changes, storing the choice in
				// the static Session field. The popup closes either way.
				if (Session.MediaOrderType != Session.MEDIA_ORDER_BY_NAME) {
					Session.MediaOrderType = Session.MEDIA_ORDER_BY_NAME;
					CommonUtils.sortMediaList(mediaList,
							Session.MediaOrderType);
					displayMediasList();
				}

				closeSortWindow();
			}
		});

		// order type 1: by date
		sortByDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {  
				// Follows the same rule as sorting by name: re-sort and redraw only on a change,
				// and close in every case.
				if (Session.MediaOrderType != Session.MEDIA_ORDER_BY_DATE) {
					Session.MediaOrderType = Session.MEDIA_ORDER_BY_DATE;
					CommonUtils.sortMediaList(mediaList,
							Session.MediaOrderType);
					displayMediasList();
				}

				closeSortWindow();
			}
		});
	}
	private void closeSortWindow() {
		// Does nothing when no popup has been made yet or it is already hidden.
		if ( window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
