/*
 * Shows the media of one folder in a swipeable full-screen pager and acts on the item in view:
 * hide it into the vault or restore it, delete, copy, move, rotate, share, or open a details
 * popup. Session.IMAGE_SOURCE_MODE chooses between the public gallery and the hidden vault, both
 * for loading the list and for which buttons and menus appear. Session.current_image_position is
 * the shared cursor: the pager listener writes it, and most actions read it to pick the media from
 * mMediaList. Slow work runs in AsyncTasks, and on success their onPostExecute calls
 * removeMediaFromList, which rebuilds the pager adapter or closes the screen once the list is
 * empty.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.adapter.MediaDetailPagerAdapter;
import com.ellelia.vaultypro.adapter.MediaMenuItemAdapter;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.MediaScanner;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.ThreadUitls;
import com.ellelia.vaultypro.util.encrypt.EncryptFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/***
 * Show a zoomable image from local hard disk or SD card.
 * 
 */
public class MediaDetailActivity extends AbstractActivity {

	/**
	 * Cache subfolder that ShareMediaTask writes a copy into before sharing; the media's file name
	 * is appended after a separator.
	 */
	public static final String	MEDIA_SHARE_IN_CACHE	= "share";
	static final int			SEARCHFOLDER_REQUEST_CODE	= 1;
	private LayoutInflater		inflater;
	/** the view pager hosting the media detail views */
	ViewPager					mMediaPager;
	/** the list of media which contains all media in current fold */
	private List<Media>			mMediaList				= new ArrayList<Media>();

	/** a view pager adapter related to view pager */
	MediaDetailPagerAdapter		mMediaAdatper;

	private RelativeLayout		mActionbar;
	private ImageButton			mBackBtn, btn_lock_or_unlock, btn_delete,mMoreBtn;

	private View				mBottomLayout;
	private ImageButton			btn_emaill, btn_roata_right;
	private ImageView			media_detail_background;
	private TextView			delete, copy, move;
	/**
	 * Popup with copy, move and delete, used only in hidden mode; displayMenu builds a new one on
	 * each open and closeWindow dismisses it.
	 */
	private PopupWindow			window;
	private ListView			listView;
	private MediaMenuItemAdapter adapter;
	private Button				btn_create;
	private EditText			folder_edit;
	/**
	 * References to started tasks; stopTasks cancels the lock and unlock ones when the screen
	 * pauses.
	 */
	private UnlockImageTask		mUnlockImageTask;
	private LockImageTask		mLockImageTask;
	private CopyTask			mCopyTask;
	private MoveTask			mMoveTask;
	/**
	 * Height of the image area, set by initData as the screen height minus 100 density-scaled
	 * pixels.
	 */
	private float				imageViewHeight;
	/**
	 * Pivot point for RotateImageTask's matrix: half the screen width and half of imageViewHeight.
	 */
	private PointF				mid						= new PointF();
	private TextView			mTitleView;
	private RelativeLayout		mAdView;
	/**
	 * Set by UnlockImageTask to a one-element array holding the current media's MIME type.
	 */
	protected String[]			mimeTypes;
	/**
	 * Path of the last folder made by createFolder; showMenuDialog's OK handler creates that
	 * directory on disk only when this folder is the one confirmed.
	 */
	private String				path;
	/**
	 * Held in a field so the scan callback can disconnect it; cleared in onDestroy.
	 */
	protected MediaScanner		scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaultypro_media_detail_activity);

		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Order matters: initData fills the pivot, findViews must run before initViews binds
		// listeners, and setMediasList must fill mMediaList before the adapter is built over it.
		inflater = LayoutInflater.from(this);
		initData();
		findViews();
		initViews();
		setMediasList();
		initMediaPagerAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Cancels running lock and unlock tasks and dismisses the popup so neither outlives the
		// visible screen.
		stopTasks();
		closeWindow();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		scanner = null;
	
		recycleViewPager(); // Recycle view pager

		// this could help recycle bitmap
		System.gc();
		super.onDestroy();
	}

	/**
	 * Asks the adapter to tear down each page view still attached, then drops the adapter and
	 * pager references; any exception is only printed so onDestroy still finishes.
	 */
	private void recycleViewPager() {
		try {
			int count = mMediaPager.getChildCount();
			int curPosition = mMediaPager.getCurrentItem();
			for (int i = 0; i < count; i++) {
				View view = mMediaPager.getChildAt(i);
				mMediaAdatper.destroyItem(mMediaPager, curPosition, view);
			}
			mMediaPager.destroyDrawingCache();
			mMediaAdatper = null;
			mMediaPager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// Example: screen height 1920 and density 3 give 1920 - 300 = 1620, so the pivot sits at
		// half the width and 810 down.
		imageViewHeight = Session.screen_height - 100 * density;
		mid.set(Session.screen_width / 2, imageViewHeight / 2);
	}

	/**
	 * Create the adapter to process paging up/down media
	 */
	private void initMediaPagerAdapter() {
		// Builds a fresh adapter over mMediaList; removeMediaFromList calls this method again
		// after each removal so the pager re-binds to the shorter list.
		mMediaAdatper = new MediaDetailPagerAdapter(this, mMediaList, density);
		mMediaPager.setAdapter(mMediaAdatper);
		mMediaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// isFlipping is reset once the pager comes to rest.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					isFlipping = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clamps the cursor to the last item; with 5 items a position of 7 stores 4. The
				// title is 1-based, so position 2 of 5 reads "3/5".
				if (mMediaList.size() > 0 && position >= mMediaList.size()) {
					Session.current_image_position = mMediaList.size() - 1;
				} else {
					Session.current_image_position = position;
				}

				mTitleView.setText(String.valueOf(Session.current_image_position + 1) + "/" + mMediaAdatper.getCount());
			}
		});
		// Opens on the position held in Session; later swipes keep it in sync through
		// onPageSelected.
		mMediaPager.setCurrentItem(Session.current_image_position);
		// Taps on the image and on the pager both toggle the bars with animation.
		mMediaAdatper.setOnImageClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFullScreen(true);
			}
		});

		mMediaPager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFullScreen(true);
			}
		});
		// The title is also set here because setCurrentItem does not report a page change when the
		// pager is already on that position, as with position 0 on a new adapter.
		mTitleView.setText(String.valueOf(Session.current_image_position + 1) + "/" + mMediaAdatper.getCount());
	}

	private void findViews() {

		mActionbar = (RelativeLayout) findViewById(R.id.actionbar);
		mBackBtn = (ImageButton) findViewById(R.id.actionbar_cancel);
		mMoreBtn = (ImageButton) findViewById(R.id.actionbar_more);
		mBottomLayout = findViewById(R.id.bottom_layout);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		 
		btn_lock_or_unlock = (ImageButton) findViewById(R.id.btn_lock_or_unlock);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		btn_emaill = (ImageButton) findViewById(R.id.btn_email_media);
		btn_roata_right = (ImageButton) findViewById(R.id.btn_rotate_right);
		media_detail_background = (ImageView) findViewById(R.id.media_detail_background);
		mMediaPager = (ViewPager) findViewById(R.id.viewpager);
		mAdView = (RelativeLayout) findViewById(R.id.adView);
		 
	}

	private void initViews() {

		// Public mode makes this button hide the item into the vault; hidden mode makes it restore
		// the item. Both ignore taps while a rotation is running and check free space first.
		switch (Session.IMAGE_SOURCE_MODE) {
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			btn_lock_or_unlock.setImageResource(R.drawable.img_lock_icon);
			btn_lock_or_unlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isRotating) return;
					// checkAvaiableSpace also fills spaceNeeded, which the no-space dialog
					// reports.
					if (checkAvaiableSpace()) {

						attemplockImage();

					} else {
						showDialog(DIALOG_NO_SDCARDSPACE);
					}
				}
			});
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			btn_lock_or_unlock.setImageResource(R.drawable.img_unlock_icon);
			btn_lock_or_unlock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isRotating) return;
					if (checkAvaiableSpace()) {
						attempUnlockImage();
					} else {
						showDialog(DIALOG_NO_SDCARDSPACE);
					}
				}
			});
			break;
		}
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Public mode asks for delete confirmation straight away; hidden mode toggles the
				// popup that offers copy, move and delete.
				switch (Session.IMAGE_SOURCE_MODE) {
				case Session.IMAGE_SOURCE_MODE_PUBLIC:
					deleteDialog = new AlertDialog.Builder(mContext).setView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE)).create();
					deleteDialog.show();
					break;
				case Session.IMAGE_SOURCE_MODE_HIDDEN:
					if (window != null && window.isShowing()) {
						window.dismiss();
					} else {
						displayMenu();
					}
					break;
				}
				MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Delete");
			}
		});

		btn_emaill.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The media to share is picked by the session cursor; reading and copying the file
				// run in ShareMediaTask off the UI thread.
				Media m = mMediaList.get(Session.current_image_position);
				ShareMediaTask shareMediaTask = new ShareMediaTask(m);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					shareMediaTask.executeOnExecutor(ThreadUitls.getExecutor());
				} else {
					shareMediaTask.execute();
				}
			}
		});

		btn_roata_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap turns the image 90 degrees; a tap during a running rotation is ignored.
				if(!isRotating){
					rotateMediaInViewPager(90);
					MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Rotation");
				}
				
			}
		});

		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMoreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
						// Uses the pager's current item rather than the session cursor; any
						// failure opening the popup is only printed.
						int currentIndex = mMediaPager.getCurrentItem();
						Media m = mMediaList.get(currentIndex);
						MediaDetailPopupWindow popup = new MediaDetailPopupWindow(MediaDetailActivity.this, m);
						popup.open();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Finds the page view by a tag built from a constant plus the index, and rotates only items
	 * whose MIME type is "image" and whose path does not end in a gif extension. isRotating is set
	 * before the task starts and cleared by RotateImageTask when it finishes.
	 */
	private void rotateMediaInViewPager(int angle) {
		int currentIndex = mMediaPager.getCurrentItem();
		View child = mMediaPager.findViewWithTag(CommonConstants.MEDIA_DETAIL_PAGER_VIEWTAG + currentIndex);
		Media m = mMediaList.get(currentIndex);
		if (m != null && m.getMimeType().equals("image")) {
			// The extension is read from the path string; for example "/dcim/anim.gif" gives
			// "gif", which returns without rotating.
			String ext = MimeTypeMap.getFileExtensionFromUrl(m.getPath());
			if ("gif".equals(ext)) {
				return;
			} else {
				PhotoView curScroll = (PhotoView) child.findViewById(R.id.viewScroll);
				if (!isRotating) {
					isRotating = true;
					RotateImageTask task = new RotateImageTask(m, angle, curScroll);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(ThreadUitls.getExecutor());
					} else {
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * Inflates a new menu each time, anchors it to the delete button and shows the background
	 * overlay so a tap outside closes it. Copy and move open the folder chooser as selections 1
	 * and 2.
	 */
	private void displayMenu() {
		View menuView = inflater.inflate(R.layout.vaultypro_media_list_menu, null);
		copy = (TextView) menuView.findViewById(R.id.copy);
		move = (TextView) menuView.findViewById(R.id.move);
		delete = (TextView) menuView.findViewById(R.id.delete);
		window = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_background_light));

		// A negative y offset of 210 density-scaled pixels moves the menu upward from the anchor;
		// at density 2 that is 420 px.
		window.showAsDropDown(btn_delete, 0, (int) (-210 * density));
		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog(1);
			}
		});

		move.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog(2);
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
				deleteDialog = new AlertDialog.Builder(mContext).setView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE)).create();
				deleteDialog.show();
			}
		});
		// The overlay is shown only while the menu is open; closeWindow hides it again.
		media_detail_background.setVisibility(View.VISIBLE);
		media_detail_background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
	}

	/**
	 * Set the list of media belong to a fold
	 */
	private void setMediasList() {
		// Public mode queries the gallery through the content resolver; hidden mode reloads
		// DataSet from the database and takes the media of the current vault folder. Both lists
		// are sorted by Session.MediaOrderType, so pager positions follow that order.
		switch (Session.IMAGE_SOURCE_MODE) {
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			mMediaList = CommonUtils.getPublicImages(mContentResolver);
			CommonUtils.sortMediaList(mMediaList, Session.MediaOrderType);
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			DataSet.searchPrivateFiles(getDB());
			mMediaList = DataSet.getPrivateFolder(Session.current_fold_path).medias;
			CommonUtils.sortMediaList(mMediaList, Session.MediaOrderType);
			break;
		}
	}

	/**
	 * Remove media from the list when locked/unlock/deleted
	 */
	private void removeMediaFromList() {
		// protect array index out of bound.
		if (Session.current_image_position < 0) {
			// Clamps the cursor into 0 to size - 1 before it is used as a remove index.
			Session.current_image_position = 0;
		}

		if (Session.current_image_position >= mMediaList.size()) {
			Session.current_image_position = mMediaList.size() - 1;
		}

		// Nothing to remove, so the screen closes.
		if (mMediaList == null || mMediaList.size() <= 0) {
			finish();
		} else {
			// Removes by index, using the int overload of List.remove.
			mMediaList.remove(Session.current_image_position);

			if (mMediaList.size() == 0) {
				// The pager's adapter holds this list, so it is told before the screen closes.
				mMediaAdatper.notifyDataSetChanged();
				finish();
			} else {
				// If the last item was removed, the cursor steps back; for example size 3 at
				// position 2 becomes size 2 at position 1. Otherwise the next item slides into the
				// same position.
				if (Session.current_image_position >= mMediaList.size()) {
					Session.current_image_position = mMediaList.size() - 1;
					initMediaPagerAdapter();
				} else {
					initMediaPagerAdapter();
				}
				Session.savedMatrix = null;
			}
		}
	}

	/**
	 * Hides the overlay together with the popup; does nothing when no popup is showing.
	 */
	private void closeWindow() {
		if (window != null && window.isShowing()) {
			media_detail_background.setVisibility(View.GONE);
			window.dismiss();
		}
	}

	@Override
	protected DialogInterface.OnClickListener getDeletePositiveListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		};
	}

	@Override
	public void doDeleteDialogSelection(int selection) {
		switch (selection) {
		case DIALOG_DELETE_OK:
			delete();
			break;
		case DIALOG_DELETE_HIDE:
			attemplockImage();
			break;
		case DIALOG_DELETE_RESTORE:
			attempUnlockImage();
			break;
		case DIALOG_COPY:
			mCopyTask = new CopyTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mCopyTask.executeOnExecutor(ThreadUitls.getExecutor());
			} else {
				mCopyTask.execute();
			}
			break;
		case DIALOG_MOVE:
			mMoveTask = new MoveTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mMoveTask.executeOnExecutor(ThreadUitls.getExecutor());
			} else {
				mMoveTask.execute();
			}
			break;
		}
	}

	/**
	 * Delete a media from local SD card or hard disk. Update the UI after that.
	 */
	private void delete() {
		LogManager.definedLog("MediaDetailActivity delete enter");
		// Each branch marks its folder list dirty before changing files, then calls
		// removeMediaFromList so the pager drops the item.
		switch (Session.IMAGE_SOURCE_MODE) {
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			DataSet.setPublicFoldListDirty(true);
			LogManager.definedLog("MediaDetailActivity delete public file:" + mMediaList.get(Session.current_image_position).getUri());
			// Public media is deleted through its content URI rather than through the file path.
			mContentResolver.delete(mMediaList.get(Session.current_image_position).getUri(), null, null);
			removeMediaFromList();
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			DataSet.setPrivateFoldListDirty(true);

			// Hidden media is removed in three places: the vault file, its thumbnail and the
			// records in both databases.
			String path = mMediaList.get(Session.current_image_position).getVaultyPath();
			LogManager.definedLog("MediaDetailActivity delete hidden file:" + path);
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}

			// The thumbnail shares the vault file's name; for example "/a/b/x.jpg" yields
			// "/x.jpg", which is appended to the thumbnail directory constant.
			File thmbFile = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + path.substring(path.lastIndexOf("/")));
			if (thmbFile.exists()) {
				thmbFile.delete();
			}
			DBUtil.deleteMediaFromDB(getDB(), path);
			DBUtil.deleteMediaFromDB(getFileDB(), path);
			removeMediaFromList();
			break;
		}
		LogManager.definedLog("MediaDetailActivity delete exit");
	}

	/**
	 * Perform the actual lock operation
	 */
	protected void attemplockImage() {
		// Ignored while a lock is running. On KitKat and later, a file that is not on the first
		// external storage and has no recorded access shows a warning, and OK runs LockImageTask
		// with false as the delete flag it passes to hideMedia. Every other case runs it with true
		// at once.
		if (!isLockProcessing) {
			Media m = mMediaList.get(Session.current_image_position);
			String originalFile = m.getPath();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !FileUtils.isFirstExternalStorageFile(originalFile)
					&& !CommonUtils.checkStorageAccess(getDB(), originalFile)) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage(getString(R.string.kitkat_extstorage_del_warn)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mLockImageTask = new LockImageTask(false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mLockImageTask.executeOnExecutor(ThreadUitls.getExecutor());
						} else {
							mLockImageTask.execute();
						}
					}
				});
				alertbox.show();
			} else {
				mLockImageTask = new LockImageTask(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mLockImageTask.executeOnExecutor(ThreadUitls.getExecutor());
				} else {
					mLockImageTask.execute();
				}
			}
		}
	}

	/**
	 * Perform the actual unlock operation
	 */
	protected void attempUnlockImage() {
		
			// Ignored while a restore is running. When the file's location has no recorded access
			// on KitKat and later, OK opens the folder chooser with selection 3, which lists
			// top-level external-storage folders and restores into the chosen one. Otherwise the
			// media is restored to its own path.
			if (!isUnLockProcessing) {
				Media m = mMediaList.get(Session.current_image_position);
				String originalFile = m.getPath();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !FileUtils.isFirstExternalStorageFile(originalFile) && !CommonUtils.checkStorageAccess(getDB(), originalFile)) {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle(getString(R.string.kitkat_extstorage_warin_dialog_title)).setMessage(getString(R.string.kitkat_extstorage_warin_dialog_message)).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showMenuDialog(3);
						}
					});
					alertbox.show();
				} else {
					UnlockImageTask task = new UnlockImageTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(ThreadUitls.getExecutor());
					} else {
						task.execute();
					}

				}
			}
	
	}

	/**
	 * Scan the media so that it could be refreshed and shown in correct position of the Gallery app.
	 * @param context
	 * @param path
	 */
	protected void scanMedia(Context context, String path, final String[] mimeTypes) {
		// Scans one path with the given MIME types; the callback reads the scanner field, which is
		// assigned before scan() starts. Any failure is printed and logged, not thrown.
		try {
			scanner = new MediaScanner(context, new MediaScanner.ScanCallback() {
				@Override
				public void completeScan() {
					scanner.disconnect();
				}
			}, new String[] { path }, mimeTypes);
			scanner.scan();
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
	}

	/**
	 * Stop any existing task.
	 */
	private void stopTasks() {
		// cancel(true) may interrupt the background work; LockImageTask.onCancelled then ends or
		// clears the hide. References are nulled so a later call skips them.
		if (mLockImageTask != null && !mLockImageTask.isCancelled()) {
			mLockImageTask.cancel(true);
			mLockImageTask = null;
		}

		if (mUnlockImageTask != null && !mUnlockImageTask.isCancelled()) {
			mUnlockImageTask.cancel(true);
			mUnlockImageTask = null;
		}
	}

	/**
	 * Check that the SD card keeps at least 1 MB free after storing the current media.
	 */
	public boolean checkAvaiableSpace() {
		// The budget is free space minus 1 MB. Example: 50 MB free leaves 49 MB, so a
		// 5,500,000-byte file fits; if it did not, spaceNeeded would read 5,500,000 / 1,048,576 =
		// 5, plus 1, "6MB.".
		boolean flag = true;
		long availableSpaceOnSDcard = FileUtils.getSDCardFreeSpace() - 1 * 1024 * 1024;
		Media m = mMediaList.get(Session.current_image_position);
		File f = new File(m.getFilePath());

		if (f.length() > availableSpaceOnSDcard) {
			LogManager.definedLog("No enough space to lock/unlock File " + m.getFilePath());
			spaceNeeded = f.length() / (1024 * 1024) + 1 + "MB.";
			flag = false;
		}
		return flag;
	}

	/**
	 * Folder chooser for selection 1 (copy), 2 (move) or 3 (restore to a chosen folder). It lists
	 * foldList with an extra row for making a folder, and OK acts on the folder the adapter
	 * reports as chosen.
	 */
	private void showMenuDialog(final int selection) {
		closeWindow();

		View customView = getLayoutInflater().inflate(R.layout.vaultypro_media_dialog, null);
		adapter = new MediaMenuItemAdapter(customView, this);
		listView = (ListView) customView.findViewById(R.id.folderlist);

		displayFolds(selection);
		adapter.setFoldList(foldList);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the end of foldList is taken as the create-folder row.
				if (position >= foldList.size()) {
					View customView = getLayoutInflater().inflate(R.layout.vaultypro_media_createfolder_dialog, null);

					folder_edit = (EditText) customView.findViewById(R.id.folder_edit);

					new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.media_create_title)).setIcon(android.R.drawable.ic_dialog_info).setView(customView).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty name and a name that already exists, ignoring case, are
							// both refused with a toast and keep the dialog open.
							if (!"".equals(folder_edit.getText().toString())) {
								if (isExistFolderName(folder_edit.getText().toString())) {
									Toast.makeText(mContext, R.string.repeat_file_name, Toast.LENGTH_SHORT).show();
								} else {
									createFolder();
									dialog.dismiss();

								}
							} else {
								Toast.makeText(mContext, R.string.create_new_file_judge, Toast.LENGTH_SHORT).show();
							}

						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}

		});

		new AlertDialog.Builder(mContext).setView(customView).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Folder folder = adapter.getCurFolder();
				if (folder != null) {
					// createFolder adds the folder only in memory; its directory is created here,
					// once that folder is confirmed.
					if (null != path && !"".equals(path)) {
						if (folder.path.equals(path)) {
							File file = new File(path);
							if (!file.exists()) {
								file.mkdirs();
							}
						}
					}
					// curFolder must be set before dispatch because CopyTask and MoveTask read it
					// in the background.
					setCurFolder(folder);
					switch (selection) {
					case 1:
						doDeleteDialogSelection(DIALOG_COPY);
						break;
					case 2:
						doDeleteDialogSelection(DIALOG_MOVE);
						break;
					case 3:
						// The target is the chosen folder plus the original file name, for example
						// "/storage/emulated/0/Pictures" with "x.jpg". The media's path is
						// rewritten first so the restore and the scan broadcast both use it.
						Media m = mMediaList.get(Session.current_image_position);
						File newRestoreFile = new File(folder.path, new File(m.getPath()).getName());
						m.setPath(newRestoreFile.getPath());
						UnlockImageTask task = new UnlockImageTask();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(ThreadUitls.getExecutor());
						} else {
							task.execute();
						}
						break;
					}
					dialog.dismiss();
				} else {
					Toast.makeText(mContext, R.string.judge_radio_check, Toast.LENGTH_SHORT).show();
				}

			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Judge if there is such a folder with the same name
	 * 
	 * @param name
	 * @return
	 */
	private boolean isExistFolderName(String name) {
		// The comparison ignores case, so "Trip" and "trip" count as the same folder.
		for (Folder folder : foldList) {
			if (folder.name.toLowerCase().equals(name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/***
	 * create folder
	 */
	private void createFolder() {
		// With external storage mounted, the folder sits directly under its root; otherwise a
		// fixed path under DCIM is used. The new folder goes into the adapter only and the private
		// folder list is marked dirty.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = new File(Environment.getExternalStorageDirectory(), folder_edit.getText().toString()).getPath();
		} else {
			path = "/mnt/sdcard/DCIM/" + folder_edit.getText().toString() + "/";
		}
		Folder folder = new Folder();
		folder.path = path;
		folder.name = folder_edit.getText().toString();
		adapter.addFold(folder);
		adapter.notifyDataSetChanged();
		DataSet.setPrivateFoldListDirty(true);
	}

	/**
	 * Filled by displayFolds and read by the chooser adapter and isExistFolderName.
	 */
	private List<Folder>	foldList	= new ArrayList<Folder>();

	/**
	 * Display original location and all private location
	 * 
	 * @param selection
	 */
	private void displayFolds(final int selection) {
		// Copy and move list the vault folders after reloading DataSet from the database; restore
		// lists the top-level directories of external storage, skipping names that start with a
		// dot.
		if (selection != 3) {
			DataSet.searchPrivateFiles(getDB());
			foldList = DataSet.getPrivateFoldList();
		} else {
			foldList = new ArrayList<Folder>();
			File rootInterStorage = Environment.getExternalStorageDirectory();
			File[] subFiles = rootInterStorage.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				File subfile = subFiles[i];
				if (subfile.isDirectory() && !subfile.getName().startsWith(".")) {
					Folder folder = new Folder();
					folder.name = subfile.getName();
					folder.path = subfile.getPath();
					foldList.add(folder);
				}
			}
		}
	}

	@Override
	public void doLockOrUnLockSelection(int selection) {
		// Same hide and restore routing as doDeleteDialogSelection, for the base class's lock
		// dialog.
		switch (selection) {
		case DIALOG_DELETE_HIDE:
			attemplockImage();
			break;
		case DIALOG_DELETE_RESTORE:
			attempUnlockImage();
			break;
		}
	}

	boolean	isFlipping		= false;
	/**
	 * isFullScreen tracks whether the bars are hidden; isToggling blocks a new toggle while an
	 * animation runs; isRotating allows only one rotation at a time.
	 */
	boolean	isFullScreen	= false;
	boolean	isToggling		= false;

	boolean	isRotating	= false;

	private void toggleFullScreen(boolean hasAnimate) {
		// The animated path only starts slide animations; when the action bar animation ends it
		// calls back with false, which flips visibility and isFullScreen. Example: bars shown,
		// tap, slide out, then set to GONE and isFullScreen becomes true. The ad view switches
		// without animation.
		if (hasAnimate == false) {
			if (!isFullScreen) {
				mActionbar.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				mAdView.setVisibility(View.GONE);
				isFullScreen = isFullScreen ? false : true;
			} else {
				mActionbar.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mAdView.setVisibility(View.VISIBLE);
				isFullScreen = isFullScreen ? false : true;
			}
		} else {
			if (isToggling) {
				return;
			}

			if (!isFullScreen) {
				Animation mActionbarAnim = AnimationUtils.loadAnimation(mContext, R.anim.out_from_top);
				Animation mBottomLayoutAnim = AnimationUtils.loadAnimation(mContext, R.anim.out_from_bottom);
				// Only the action bar animation carries a listener, so its end drives the state
				// change while the bottom animation runs alongside it.
				mActionbarAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isToggling = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toggleFullScreen(false);
						isToggling = false;
					}
				});
				mActionbar.startAnimation(mActionbarAnim);
				mBottomLayout.startAnimation(mBottomLayoutAnim);
			} else {
				Animation mActionbarAnim = AnimationUtils.loadAnimation(mContext, R.anim.in_from_top);
				Animation mBottomLayoutAnim = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
				mActionbarAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isToggling = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toggleFullScreen(false);
						isToggling = false;
					}
				});
				mActionbar.startAnimation(mActionbarAnim);
				mBottomLayout.startAnimation(mBottomLayoutAnim);
			}
		}
	}

	/***** Asynctasks. ******/
	protected class UnlockImageTask extends AsyncTask<Void, Void, StringBuffer> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(mResources.getString(R.string.media_list_is_restoring));
			isUnLockProcessing = true;
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			StringBuffer sb = new StringBuffer();
			sb.append(mResources.getString(R.string.media_list_unlock_images_text));

			// The cursor is read when the background work starts, so it names the item shown at
			// that moment.
			Media m = mMediaList.get(Session.current_image_position);
			mimeTypes = new String[1];
			mimeTypes[0] = m.getMimeType();

			// Restore runs only with external storage mounted and the vault file reachable.
			// Otherwise the item's name is recorded as a failure.
			if (isExternalSotrageMounted() && isPathAccessible(m.getVaultyPath())) {
				// Restore the media. The name is appended if restoring failed.
				String name = CommonUtils.restoreOriginalMedia(mContext, getDB(), getFileDB(), m, dbHelper);
				if (name != null) {
					sb.append("(" + name + ")");
				}
			} else {
				// The failure message uses the file name after the last '/', for example "x.jpg"
				// from "/a/x.jpg".
				sb.append("(" + m.getPath().substring(m.getPath().lastIndexOf("/") + 1) + ")");
			}

			// Asks the media scanner to index the restored path so galleries pick it up.
			Uri data = Uri.parse("file://" + m.getPath());
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
			return sb;
		}

		@Override
		protected void onPostExecute(StringBuffer sb) {
			// Any text beyond the bare label means the restore failed, so "failure" is appended
			// and the list stays unchanged.
			if (!mResources.getString(R.string.media_list_unlock_images_text).equals(sb.toString())) {
				sb.append(" " + mResources.getString(R.string.failure));
				Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mResources.getString(R.string.media_restore_success), Toast.LENGTH_SHORT).show();
				// Only a restored item leaves the list; a failed one stays in the vault.
				removeMediaFromList();
			}
			dismissProgressDialog();
			isUnLockProcessing = false;
			super.onPostExecute(sb);
		}
	}

	// Creating an async task to perform lock operation at back ground.
	protected class LockImageTask extends AsyncTask<Void, Void, StringBuffer> {
		boolean	isDelete	= false;
		public LockImageTask(boolean isdel){
			isDelete = isdel;
		}

		@Override
		protected void onPreExecute() {
			// Show progress dialog when lock operation is processing
			showProgressDialog(mResources.getString(R.string.media_list_is_hiding));
			isLockProcessing = true;
		}

		// Background task.
		@Override
		protected StringBuffer doInBackground(Void... params) {
			StringBuffer sb = new StringBuffer();
			sb.append(mResources.getString(R.string.media_list_lock_images_text));
			// hideMedia returns null on success or a name to report on failure.
			String name = CommonUtils.hideMedia((Activity) mContext, getDB(), getFileDB(), mMediaList.get(Session.current_image_position), dbHelper,isDelete);
			if (name != null) {
				sb.append("(" + name + ")");
			}
			return sb;
		}

		// After background task's done.
		@Override
		protected void onPostExecute(StringBuffer sb) {
			if (!mResources.getString(R.string.media_list_lock_images_text).equals(sb.toString())) {
				sb.append(" " + mResources.getString(R.string.failure));
				Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mResources.getString(R.string.media_hide_success), Toast.LENGTH_SHORT).show();
			}
			// Unlike restore, the item leaves the list whether the hide succeeded or not.
			removeMediaFromList();
			dismissProgressDialog();
			isLockProcessing = false;
			super.onPostExecute(sb);
		}

		// Cancelled by onPause (stopTasks): a hide that ran still ends as above; one that never
		// started only clears its progress.
		@Override
		protected void onCancelled(StringBuffer sb) {
			if (sb != null) {
				onPostExecute(sb);
			} else {
				dismissProgressDialog();
				isLockProcessing = false;
			}
		}
	}

	/**
	 * Copies the current media into curFolder. A failure is reported by a toast posted from the
	 * background thread, and the result is always null, so onPostExecute only closes the progress
	 * dialog and the list is left as it is.
	 */
	class CopyTask extends AsyncTask<Void, Void, StringBuffer> {

		@Override
		protected void onPreExecute() {
			try {
				showProgressDialog(mResources.getString(R.string.media_list_is_copying));
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			try {
				if (!isCancelled()) {
					DataSet.setPrivateFoldListDirty(true);
					boolean flag = CommonUtils.copyMedia(getDB(), getFileDB(), mMediaList.get(Session.current_image_position), curFolder);
					if (!flag) {
						final String message = getResources().getString(R.string.wrong_url_2) + " Copy " + mMediaList.get(Session.current_image_position).getPath() + " to" + curFolder.path;
						toastOnUiThread(message);
					}
				}

			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			try {
				dismissProgressDialog();
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
	}

	class MoveTask extends AsyncTask<Void, Void, StringBuffer> {
		/**
		 * Set in the background and read in onPostExecute, which AsyncTask runs after the
		 * background step completes.
		 */
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			try {
				showProgressDialog(mResources.getString(R.string.media_list_is_moving));
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			try {
				if (!isCancelled()) {
					DataSet.setPrivateFoldListDirty(true);
					boolean flag = CommonUtils.moveMedia(getDB(), getFileDB(), mMediaList.get(Session.current_image_position), curFolder);
					if (!flag) {
						failed = true;
						final String message = getResources().getString(R.string.wrong_url_2) + " Move " + mMediaList.get(Session.current_image_position).getPath() + " to" + curFolder.path;
						toastOnUiThread(message);
					}
				}

			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			try {
				dismissProgressDialog();
				// Move takes the media out of this folder's list, unless it reported failure; copy
				// leaves the list unchanged.
				if (!failed)
					removeMediaFromList();
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
	}

	/**
	 * Turns the bitmap now shown in the PhotoView in the background and then rotates the stored
	 * media through CommonUtils.rotateMedia, passing both databases only for private media. It
	 * returns null when the view has no drawable or bitmap.
	 */
	class RotateImageTask extends AsyncTask<Void, Void, Bitmap> {
		
		
		Media	m;
		int		angle;
		ImageView	img;

		RotateImageTask(Media m, int angle, ImageView img) {
			this.m = m;
			this.angle = angle;
			this.img = img;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
			if (drawable == null) {
				return null;
			}
			
			Bitmap bmp = drawable.getBitmap();
			if (bmp == null) {
				return null;
			}
			
			Matrix mat = new Matrix();
			// createBitmap with a rotation matrix sizes the result to the rotated bounds, so a
			// 400x300 bitmap becomes 300x400 after 90 degrees.
			mat.postRotate(angle, mid.x, mid.y);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

			if (!m.getIsPrivate()) {
				CommonUtils.rotateMedia(mContext, null, null, m);
			} else {
				CommonUtils.rotateMedia(mContext, getDB(), getFileDB(), m);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (img != null) {
				img.setImageBitmap(result);
			}
			// Cleared in every case so the rotate and lock buttons work again.
			isRotating = false;
		}

	}

	class ShareMediaTask extends AsyncTask<Void, Void, File> {
		Media	media;

		public ShareMediaTask(Media m) {
			media = m;
		}

		@Override
		protected File doInBackground(Void... params) {
			File f = null;
			try {

				if (media.getIsPrivate()) {
					LogManager.definedLog("Sharing private media " + media.getVaultyPath());
					File file = new File(media.getVaultyPath());
					if (!file.exists()) {
						toastOnUiThread(getString(R.string.media_not_exist));
					} else {
						InputStream ins = new EncryptFileInputStream(media.getVaultyPath());
						// The name comes from the media's path, not its vault path; for example
						// "/storage/x/IMG_1.jpg" gives "share/IMG_1.jpg".
						String fileName = MEDIA_SHARE_IN_CACHE + File.separator + new File(media.getPath()).getName();
						f = FileUtils.createCachedFile(mContext, fileName, ins);
					}
				} else {
					LogManager.definedLog("Sharing public media " + media.getPath());

					File file = new File(media.getPath());
					if (!file.exists()) {
						toastOnUiThread(getString(R.string.media_not_exist));
					} else {
						InputStream ins = new FileInputStream(file);
						String fileName = MEDIA_SHARE_IN_CACHE + File.separator + new File(media.getPath()).getName();
						f = FileUtils.createCachedFile(mContext, fileName, ins);
					}
				}
			} catch (Exception e) {
				LogManager.definedLog("Fail to send out media!");
				e.printStackTrace();
			}
			return f;
		}

		@Override
		protected void onPostExecute(File mediaInCache) {
			super.onPostExecute(mediaInCache);
			try {
				if (mediaInCache == null) {
					// Null covers a missing source and an exception during copying, so both show
					// the same message.
					Toast.makeText(mContext, getString(R.string.media_not_exist), Toast.LENGTH_SHORT).show();
				} else {
					// Use cache file to share out.
					Intent i = new Intent(Intent.ACTION_SEND);
					Uri uri = Uri.fromFile(mediaInCache);
					i.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					LogManager.definedLog("Sharing public media " + uri.getPath());
					i.putExtra(Intent.EXTRA_TEXT, mResources.getString(R.string.setting_share_email_content)).putExtra(Intent.EXTRA_SUBJECT, mResources.getString(R.string.setting_share_email_title));
					if (media.getMimeType().equals("video")) {
						i.setType("video/*");
					} else {
						i.setType("image/*");
					}
					startActivity(Intent.createChooser(i, mResources.getString(R.string.setting_choose_email_client)));

					// send track event for media share out
					MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Send Mail");
				}
			} catch (ActivityNotFoundException ex) {
				// Only a missing chooser target is caught here; the failure is logged without a
				// toast.
				LogManager.definedLog("Fail to send out media!");
			}
		}
	}

}
