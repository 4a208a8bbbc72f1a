/*
 * Shows media items one at a time in a swipeable pager, taken from either the public gallery or
 * one private vault folder, and acts on the item at Session.current_image_position: hide or
 * restore, delete, share, rotate, and copy or move vault items to another private folder. onCreate
 * loads mMediaList according to Session.IMAGE_SOURCE_MODE, wires the buttons and then builds the
 * pager adapter over that list. Swipes and the Previous/Next buttons keep
 * Session.current_image_position in step with the shown page. Hide, restore, copy and move run as
 * AsyncTasks. Hide, move and a successful restore end in removeMediaFromList, which drops the
 * current item and rebuilds the adapter, or opens another screen when the list is empty.
 */
package com.ellelia.vaultypro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelia.vaultypro.adapter.MediaDetailPagerAdapter;
import com.ellelia.vaultypro.adapter.MediaMenuItemAdapter;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.MediaScanner;
import com.ellelia.vaultypro.util.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MediaDetailActivity extends AbstractActivity {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String MEDIA_SHARE_IN_CACHE = ".data";

	// ===========================================================
	// Fields
	// ===========================================================
	
	MediaDetailPagerAdapter mMediaAdatper;
	/**
	 * Rebuilt with a new adapter by initMediaPagerAdapter after every removal. Its current item is
	 * read to find the page view to rotate.
	 */
	ViewPager mMediaPager;

	/**
	 * Replaced by setMediasList. In hidden mode it is the medias list of the Folder returned by
	 * DataSet.getPrivateFolder, so remove calls here change that Folder's list as well.
	 */
	private List<Media> mMediaList = new ArrayList<Media>();
	
	static final int SEARCHFOLDER_REQUEST_CODE = 1;
	/**
	 * The navigation, action and rotate buttons are bound in findViews and get their listeners in
	 * initViews.
	 */
	private ImageButton btn_pre_media;
	private ImageButton btn_next_media;
	private ImageButton btn_lock_or_unlock;
	private ImageButton btn_delete;
	private ImageButton btn_emaill;
	private ImageButton btn_roata_right;
	private ImageButton btn_rotate_left;
	/**
	 * Overlay made visible under the popup menu so that a tap outside the menu reaches
	 * closeWindow.
	 */
	private ImageView media_detail_background;

	/**
	 * Height available to the image: the screen height minus 100 density-scaled units, set in
	 * initData.
	 */
	private float imageViewHeight;
	/**
	 * Centre of the image area. initMatrix uses it to centre bitmaps and rotateMediaInViewPager
	 * uses it as the rotation pivot.
	 */
	private PointF mid = new PointF();
	
	/**
	 * Set by the Previous/Next buttons and cleared when the pager goes idle or no page change
	 * happens, so taps during a page change are ignored.
	 */
	boolean isFlipping = false;

	/**
	 * Popup menu for vault items, created anew by displayMenu and closed by closeWindow.
	 */
	private PopupWindow window;
	private LayoutInflater inflater;
	private TextView copy;
	private TextView move;
	private TextView delete;
	/**
	 * Tasks started from doDeleteDialogSelection; stopTasks does not cancel these two.
	 */
	private MoveTask mMoveTask;
	private CopyTask mCopyTask;

	private Button btn_create;
	private ListView listView;
	private EditText folder_edit;
	/**
	 * Folder chooser adapter. Its selected folder drives copy, move and restore destinations in
	 * showMenuDialog.
	 */
	private MediaMenuItemAdapter adapter;
	/**
	 * Folders shown in the chooser. isExistFolderName checks new names against this list.
	 */
	private List<Folder> foldList = new ArrayList<Folder>();

	/**
	 * Path of the last folder made by createFolder. The chooser's OK button creates that directory
	 * on disk only when it is the folder selected.
	 */
	private String path;

	/**
	 * Held so that stopTasks can cancel them on pause.
	 */
	private LockImageTask mLockImageTask;
	private UnlockImageTask mUnlockImageTask;
	protected MediaScanner scanner;
	/**
	 * Set by UnlockImageTask to the restored item's single mime type.
	 */
	protected String[] mimeTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is assigned before super.onCreate, ahead of every other step in this method.
		mContext = this;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.vaultypro_media_detail_activity);

		// layoutInflater
		inflater = LayoutInflater.from(this);

		// findViews must run before initViews, which attaches listeners to the found buttons.
		// setMediasList must run before initMediaPagerAdapter, which hands mMediaList to the
		// adapter.
		initData();
		findViews();
		initViews();
		setMediasList();
		initMediaPagerAdapter();
	}

	private void requestPermission() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查该权限是否已经获取
			int permissionState = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8888);
			} else {
				Log.i("FoldListActivity", "已经授予权限");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancels running hide/restore tasks, whose onCancelled dismisses the progress dialog, and
		// closes any open popup with its overlay.
		stopTasks();
		closeWindow();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The activity is finished whenever it stops, so coming back to this screen creates a new
		// instance that reloads the list in onCreate.
		finish();
	}

	@Override
	protected void onDestroy() {
		scanner = null;
		recycleViewPager();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Any exception during teardown is only printed, so onDestroy still reaches super.onDestroy.
	 */
	private void recycleViewPager() {
		try {
			int count = mMediaPager.getChildCount();
			int position = mMediaPager.getCurrentItem();
			for (int i = 0; i < count; i++) {
				View view = mMediaPager.getChildAt(i);
				mMediaAdatper.destroyItem(mMediaPager, position, view);
			}
			mMediaPager.destroyDrawingCache();
			mMediaAdatper = null;
			mMediaPager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// With a screen height of 1920 and a density of 3, imageViewHeight is 1920 - 300 = 1620
		// and mid is (screen_width / 2, 810).
		imageViewHeight = Session.screen_height - 100 * density;
		mid.set(Session.screen_width / 2, imageViewHeight / 2);
	}

	/**
	 * Called from onCreate and after each removal. A fresh adapter is built over the current
	 * mMediaList and the pager jumps to Session.current_image_position.
	 */
	private void initMediaPagerAdapter() {
		mMediaAdatper = new MediaDetailPagerAdapter(this, mMediaList, density);
		mMediaPager.setAdapter(mMediaAdatper);
		mMediaPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int current_image_position) {
				// Keeps the shared position in step when the user swipes, since the action buttons
				// read Session.current_image_position rather than the pager.
				Session.current_image_position = current_image_position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Releases the isFlipping guard set by the Previous/Next buttons once the page
				// change has settled.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					isFlipping = false;
				}
			}
		});
		mMediaPager.setCurrentItem(Session.current_image_position);
	}

	private void findViews() {

		btn_pre_media = (ImageButton) findViewById(R.id.btn_pre_media);
		btn_next_media = (ImageButton) findViewById(R.id.btn_next_media);
		btn_lock_or_unlock = (ImageButton) findViewById(R.id.btn_lock_or_unlock);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		btn_emaill = (ImageButton) findViewById(R.id.btn_email_media);
		btn_rotate_left = (ImageButton) findViewById(R.id.btn_rotate_left);
		btn_roata_right = (ImageButton) findViewById(R.id.btn_rotate_right);

		media_detail_background = (ImageView) findViewById(R.id.media_detail_background);

		mMediaPager = (ViewPager) findViewById(R.id.viewpager);
		
		// Ad container filled by AdsUtils.
		RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
		AdsUtils adsUtils = new AdsUtils(this);
		adsUtils.loadAds(adView);

	}

	private void initViews() {
		// In public mode the lock button hides the item and the delete button deletes it. In
		// hidden mode the lock button restores the item and the delete button toggles the
		// copy/move/delete popup.
		switch (Session.IMAGE_SOURCE_MODE) {
			case Session.IMAGE_SOURCE_MODE_PUBLIC:
				btn_lock_or_unlock.setBackgroundResource(R.drawable.btn_lock);
				btn_delete.setBackgroundResource(R.drawable.btn_delete);
				
				btn_lock_or_unlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// checkAvaiableSpace sets spaceNeeded when it returns false; the no-space
						// dialog is shown in that case.
						if (checkAvaiableSpace()) {
							attemplockImage();
						} else {
							showDialog(DIALOG_NO_SDCARDSPACE);
						}
					}
				});
				break;
			case Session.IMAGE_SOURCE_MODE_HIDDEN:
				btn_lock_or_unlock.setBackgroundResource(R.drawable.btn_unlock);
				btn_delete.setBackgroundResource(R.drawable.btn_menu);
				btn_lock_or_unlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkAvaiableSpace()) {
							attempUnlockImage();
						} else {
							showDialog(DIALOG_NO_SDCARDSPACE);
						}
					}
				});
				break;
		}
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Session.IMAGE_SOURCE_MODE) {
				case Session.IMAGE_SOURCE_MODE_PUBLIC:
					deleteDialog = new Dialog(mContext);
					deleteDialog
							.setContentView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE));
					deleteDialog.show();
					break;
				case Session.IMAGE_SOURCE_MODE_HIDDEN:
					// A second tap on the menu button closes an open popup instead of opening
					// another one.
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

		btn_emaill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Shares the current item through a chooser. Public items are sent by their
					// content Uri. Vault items have no Uri, so their vault file is first copied
					// into the app cache.
					Media media = mMediaList.get(Session.current_image_position);
					Intent i = new Intent(Intent.ACTION_SEND);
					Uri uri = media.getUri();
					// A null Uri marks a vault item. For a media path of /sdcard/DCIM/a.jpg, the
					// vault file is copied to the cache name .data/a.jpg and that cache file's Uri
					// is shared.
					if (uri == null) {
						LogManager.definedLog("Sharing private media "
								+ media.getVaultyPath());
						File privateFile = new File(media.getVaultyPath());
						if (privateFile.exists()) {
							FileInputStream in = new FileInputStream(
									privateFile);
							String uriFileName = MEDIA_SHARE_IN_CACHE
									+ File.separator
									+ new File(media.getPath()).getName();
							File cacheFile = FileUtils.createCachedFile(
									mContext, uriFileName, in);
							// A missing vault file or a failed cache copy shows the not-exist
							// toast and sends nothing.
							if (cacheFile == null) {
								Toast.makeText(mContext,
										getString(R.string.media_not_exist),
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								i.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(cacheFile))
										.addFlags(
												Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
						} else {
							Toast.makeText(mContext,
									getString(R.string.media_not_exist),
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						i.putExtra(Intent.EXTRA_STREAM, uri);
						LogManager.definedLog("Sharing public media "
								+ uri.getPath());
					}
					i.putExtra(Intent.EXTRA_TEXT, mResources
							.getString(R.string.setting_share_email_content))
							.putExtra(
									Intent.EXTRA_SUBJECT,
									mResources
											.getString(R.string.setting_share_email_title));
					if (media.getMimeType().equals("video")) {
						i.setType("video/*");
					} else {
						i.setType("image/*");
					}
					MediaDetailActivity.this.startActivity(Intent.createChooser(i, mResources
							.getString(R.string.setting_choose_email_client)));
					
					MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Send Mail");
                } catch (IOException e) {
                    e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					LogManager.definedLog("Fail to send out media!");
				} catch (Exception e) {
					LogManager.definedLog("Fail to send out media!");
					e.printStackTrace();
				}
			}
		});
		
		btn_pre_media.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps until the previous flip has finished.
				if (isFlipping) return;
				isFlipping = true;
				showPreImage();
				MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Previous");
			}
		});

		btn_next_media.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFlipping) return;
				isFlipping = true;
				showNextImage();
				MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Next");
			}
		});

		btn_roata_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positive degrees turn the image clockwise about mid, negative degrees turn it
				// counter-clockwise.
				rotateMediaInViewPager(90);
				MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Rotation");
			}
		});

		btn_rotate_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateMediaInViewPager(-90);
				MyApp.getInstance().sendTrackEvent("detail_page_action", "button_click", "Rotation");
			}
		});
	}

	/**
	 * Finds the current page's view by its tag (MEDIA_DETAIL_PAGER_VIEWTAG plus the pager
	 * position). It reloads the full bitmap sized to the image area and fits it with initMatrix.
	 * The rotation about mid is then added, and the bitmap from getSaveRotaeImage replaces the
	 * page's image.
	 */
	private void rotateMediaInViewPager(int degrees) {
		int position = mMediaPager.getCurrentItem();
		View view = mMediaPager.findViewWithTag(CommonConstants.MEDIA_DETAIL_PAGER_VIEWTAG + position);
		Media media = mMediaList.get(Session.current_image_position);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.viewScroll);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_media_image);
		
		Bitmap bmp = CommonUtils.getFullImage(mResources, this, media, Session.screen_width, (int) imageViewHeight);
		// When the bitmap cannot be loaded, nothing happens and no message is shown.
		if (bmp == null) {
			return ;
		}

		Matrix m = initMatrix(bmp);

		// Only items whose mime type is "image" are rotated; videos are left as they are.
		if (media.getMimeType().equals("image")) {
			m.postRotate(degrees, mid.x, mid.y);
			Bitmap drawImage = CommonUtils.getSaveRotaeImage(bmp, media, m);

			if (drawImage == null) {
				Toast.makeText(mContext, "Fail to rotate image!", Toast.LENGTH_SHORT).show();
			} else {
				photoView.setImageBitmap(drawImage);
				// The rotated bitmap goes into the PhotoView, and the page's ImageView is hidden.
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a matrix that either shrinks the bitmap to fit the image area or centres it
	 * unscaled. For example, with a width of 1080, imageViewHeight 1620 and a 2160x1620 bitmap,
	 * the scales are 0.5 and 1.0, so the scale is 0.5 and the size becomes 1080x810. The x shift
	 * is 540 - 540 = 0 and the y shift is 810 - 405 = 405, which centres it vertically.
	 */
	private Matrix initMatrix(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float width = bitmap.getWidth(), height = bitmap.getHeight();
		float scaleWidth = Session.screen_width / width;
		float scaleHeight = imageViewHeight / height;
		if (scaleWidth <= 1 || scaleHeight <= 1) {
			// fit inside the view using the smaller of the two scales
			float scale = scaleHeight >= scaleWidth ? scaleWidth : scaleHeight;
			float sWidth = scale * width;
			float sHeight = scale * height;
			matrix.postScale(scale, scale);
			if (sWidth <= Session.screen_width) {
				matrix.postTranslate(mid.x - sWidth / 2, 0);
			}
			if (sHeight < imageViewHeight) {
				matrix.postTranslate(0, mid.y - sHeight / 2);
			}
		} else {
			// Both scales are above 1, so the bitmap is smaller than the area in both directions.
			// It keeps its size and its centre is moved to mid.
			matrix.postTranslate(mid.x - width / 2, mid.y - height / 2);
		}
		return matrix;
	}

	/**
	 * Builds the vault-item popup under btn_delete. Copy and Move open the folder chooser with
	 * actions 1 and 2. Delete closes the popup and opens the delete dialog. The background overlay
	 * is shown so an outside tap dismisses the menu.
	 */
	private void displayMenu() {
		View menuView = inflater.inflate(R.layout.vaultypro_media_list_menu,
				null);
		copy = (TextView) menuView.findViewById(R.id.copy);
		move = (TextView) menuView.findViewById(R.id.move);
		delete = (TextView) menuView.findViewById(R.id.delete);

		window = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.showAsDropDown(btn_delete, 0, (int) (-210 * density));

		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog(1);
			}
		});

		move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog(2);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
				deleteDialog = new Dialog(mContext);
				deleteDialog
						.setContentView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE));
				deleteDialog.show();
			}
		});

		media_detail_background.setVisibility(View.VISIBLE);
		media_detail_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
	}

	/**
	 * Public mode queries the gallery through the content resolver. Hidden mode refreshes DataSet
	 * from the database and then takes the folder for Session.current_fold_path.
	 */
	private void setMediasList() {
		switch (Session.IMAGE_SOURCE_MODE) {
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			mMediaList = CommonUtils.getPublicImages(mContentResolver);
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			DataSet.searchPrivateFiles(getDB());
			mMediaList = DataSet.getPrivateFolder(
					Session.current_fold_path).medias;
			break;
		}
	}

	/**
	 * Removes the item at Session.current_image_position after clamping that index into range. If
	 * the list becomes empty, it opens the main screen (public mode) or the private folder list.
	 * Otherwise it rebuilds the pager adapter.
	 */
	private void removeMediaFromList() {
		if (Session.current_image_position < 0) {
			Session.current_image_position = 0;
		}
		if (Session.current_image_position > mMediaList.size() - 1) {
			Session.current_image_position = mMediaList.size() - 1;
		}
		
		if (mMediaList != null && mMediaList.size() > 0) {
			mMediaList.remove(Session.current_image_position);
			if (mMediaList.size() == 0) {
				if (Session.IMAGE_SOURCE_MODE == Session.IMAGE_SOURCE_MODE_PUBLIC) {
					DialToEnter.startMain(this);
				} else {
					startActivity(new Intent(mContext, FoldHideListActivity.class));
				}
			} else {
				// Removing the last item moves the position back by one. For example, with 3 items
				// at index 2, removal leaves 2 items and index 1. Otherwise the following item
				// moves into the same index.
				if (Session.current_image_position >= mMediaList.size()) {
					Session.current_image_position = mMediaList.size() - 1;
					initMediaPagerAdapter();
				} else {
					initMediaPagerAdapter();
				}
				Session.savedMatrix = null;
			}
		} else {
			if (Session.IMAGE_SOURCE_MODE == Session.IMAGE_SOURCE_MODE_PUBLIC) {
				DialToEnter.startMain(this);
			} else {
				startActivity(new Intent(mContext, FoldHideListActivity.class));
			}
		}
	}

	private void closeWindow() {
		if (window != null && window.isShowing()) {
			media_detail_background.setVisibility(View.GONE);
			window.dismiss();
		}
	}

	private void showNextImage() {
		// Advances the shared position and the pager separately. At the last item neither moves,
		// so isFlipping is cleared here because no page change will reach the idle state.
		if (Session.current_image_position < mMediaList.size() - 1) {
			Session.current_image_position++;
		}
		Session.savedMatrix = null;
		if (mMediaList != null && mMediaPager.getCurrentItem() < mMediaList.size() - 1) {
			mMediaPager.setCurrentItem(mMediaPager.getCurrentItem() + 1);
		} else {
			isFlipping = false;
		}
	}

	/**
	 * Mirror of showNextImage. At the first item nothing moves and the flip guard is released at
	 * once.
	 */
	private void showPreImage() {
		if (Session.current_image_position > 0) {
			Session.current_image_position--;
		}
		Session.savedMatrix = null;
		if (mMediaList != null && mMediaPager.getCurrentItem() > 0) {
			mMediaPager.setCurrentItem(mMediaPager.getCurrentItem() - 1);
		} else {
			isFlipping = false;
		}
	}

	/**
	 * The positive button of the delete dialog deletes the current item.
	 */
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
	public void doDeleteDialogSelection(int id) {
		switch (id) {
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
			mCopyTask.execute();
			break;
		case DIALOG_MOVE:
			mMoveTask = new MoveTask();
			mMoveTask.execute();
			break;
		}
	}

	/**
	 * Public items are deleted through the content resolver by their Uri. Vault items lose their
	 * vault file, their thumbnail and their rows in both databases. Both branches mark the
	 * matching DataSet folder list dirty and then drop the item from the pager.
	 */
	private void delete() {
		LogManager.definedLog("MediaDetailActivity delete enter");
		switch (Session.IMAGE_SOURCE_MODE) {
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			DataSet.setPublicFoldListDirty(true);
			LogManager.definedLog("MediaDetailActivity delete public file:"
					+ mMediaList.get(Session.current_image_position).getUri());
			mContentResolver.delete(
					mMediaList.get(Session.current_image_position).getUri(),
					null, null);
			removeMediaFromList();
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			DataSet.setPrivateFoldListDirty(true);
			
			String mPvtFilePath = mMediaList
					.get(Session.current_image_position).getVaultyPath();
			LogManager.definedLog("MediaDetailActivity delete hidden file:"
					+ mPvtFilePath);
			File file = new File(mPvtFilePath);
			if (file.exists()) {
				file.delete();
			}
			
			// The thumbnail shares the vault file's name. For a vault path ending in /abc.jpg, the
			// substring from the last slash is /abc.jpg, which is appended to
			// VAULTYPRO_IMAGE_THUMBNAIL_PATH.
			File thumbnail = new File(
					CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH
							+ mPvtFilePath
									.substring(mPvtFilePath.lastIndexOf("/")));
			if (thumbnail.exists()) {
				thumbnail.delete();
			}
			DBUtil.deleteMediaFromDB(getDB(), mPvtFilePath);
			DBUtil.deleteMediaFromDB(getFileDB(), mPvtFilePath);

			removeMediaFromList();
			break;
		}
		LogManager.definedLog("MediaDetailActivity delete exit");
	}

	/**
	 * Ignores calls while a hide is running. On KitKat and later, a file on secondary external
	 * storage without stored access shows a warning first and is hidden with isDelete false after
	 * OK. All other files are hidden at once with isDelete true.
	 */
	protected void attemplockImage() {
		if (isLockProcessing) {
			return;
		}
		
		String path = mMediaList.get(Session.current_image_position).getPath();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FileUtils.isSecondaryExternalStorageFile(path) && !CommonUtils.checkStorageAccess(getDB(), path)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.kitkat_extstorage_del_warn))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLockImageTask = new LockImageTask(false);
							mLockImageTask.execute();
						}
					});
			builder.show();
		} else {
			mLockImageTask = new LockImageTask(true);
			mLockImageTask.execute();
		}
	}

	/**
	 * Ignores calls while a restore is running. On KitKat and later, a file on secondary external
	 * storage without stored access shows a warning, and OK opens the folder chooser in restore
	 * mode (action 3) to pick a destination. Otherwise the restore starts at once.
	 */
	protected void attempUnlockImage() {
		if (isUnLockProcessing) {
			return;
		}
		
		String path = mMediaList.get(Session.current_image_position).getPath();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FileUtils.isSecondaryExternalStorageFile(path) && !CommonUtils.checkStorageAccess(getDB(), path)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.kitkat_extstorage_warin_dialog_title))
					.setMessage(getString(R.string.kitkat_extstorage_warin_dialog_message))
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showMenuDialog(3);
						}
					});
			builder.show();
		} else {
			mUnlockImageTask = new UnlockImageTask();
			mUnlockImageTask.execute();
		}
	}
	
	/**
	 * The scanner field is set before scan so that the completion callback can reach it and
	 * disconnect. Any failure is printed and logged, and no scan takes place.
	 */
	protected void scanMedia(Context context, String path, String[] mimeTypes) {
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
	 * Only the hide and restore tasks are cancelled. Each reference is cleared after cancel so a
	 * later call skips it.
	 */
	private void stopTasks() {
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
	 * Keeps a 1 MB reserve: the file must fit in the free space minus 1048576 bytes. For a
	 * 5,500,000-byte file, spaceNeeded becomes 5500000 / 1048576 + 1 + "MB." with integer
	 * division, which gives "6MB.".
	 */
	public boolean checkAvaiableSpace() {
		long avaliableSpace = FileUtils.getSDCardFreeSpace();
		// Set the threshold for 1M
		avaliableSpace -= 1024 * 1024;
		Media media = mMediaList.get(Session.current_image_position);
		File file = new File(media.getFilePath());
		long fileSize = file.length();
		if (fileSize > avaliableSpace) {
			LogManager.definedLog("No enough space to lock/unlock File " + media.getFilePath());
			spaceNeeded = fileSize / (1024 * 1024) + 1 + "MB.";
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the folder chooser for action 1 (copy), 2 (move) or 3 (restore destination). The
	 * Create button adds a new folder entry. OK requires a selected folder, stores it with
	 * setCurFolder and starts the action.
	 */
	private void showMenuDialog(final int action) {
		closeWindow();
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(
				R.layout.vaultypro_media_dialog, null);

		adapter = new MediaMenuItemAdapter(view, this);
		listView = (ListView) view.findViewById(R.id.folderlist);
		btn_create = (Button) view.findViewById(R.id.createFolder);

		displayFolds(action);
		adapter.setFoldList(foldList);
		listView.setAdapter(adapter);

		btn_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View textEntryview = getLayoutInflater().inflate(
						R.layout.vaultypro_media_createfolder_dialog, null);
				folder_edit = (EditText) textEntryview.findViewById(R.id.folder_edit);
				new AlertDialog.Builder(mContext)
						.setTitle(getResources().getString(R.string.media_create_title))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(textEntryview)
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// An empty name shows a prompt toast. A name already in
										// foldList, compared without regard to case, shows the
										// duplicate toast and keeps the dialog open.
										if (!"".equals(folder_edit.getText().toString())) {
											if (isExistFolderName(folder_edit.getText()
													.toString())) {
												Toast.makeText(mContext,
														R.string.repeat_file_name,
														Toast.LENGTH_SHORT).show();
											} else {
												createFolder();
												dialog.dismiss();
											}
										} else {
											Toast.makeText(
													mContext,
													R.string.create_new_file_judge,
													Toast.LENGTH_SHORT).show();
										}
									}
								})
						.setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}
		});
		
		new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Folder curFolder = adapter.getCurFolder();
								if (curFolder != null) {
									// A folder added by createFolder exists only in the list until
									// now. Its directory is made on disk only when that folder is
									// the one chosen.
									if (path != null && !"".equals(path)) {
										if (curFolder.path.equals(path)) {
											File file = new File(path);
											if (!file.exists()) {
												file.mkdirs();
											}
										}
									}
									setCurFolder(curFolder);

									switch (action) {
									case 1:
										doDeleteDialogSelection(DIALOG_COPY);
										break;
									case 2:
										doDeleteDialogSelection(DIALOG_MOVE);
										break;
									case 3:
										// For a restore, the item's path is rewritten to the
										// chosen folder plus its original file name.
										// UnlockImageTask reads media.getPath() for its scan
										// broadcast and its failure name, so both now use the new
										// location.
										Media media = mMediaList.get(Session.current_image_position);
										String fileName = new File(media.getPath()).getName();
										String destPath = new File(curFolder.path, fileName).getPath();
										media.setPath(destPath);
										mUnlockImageTask = new UnlockImageTask();
										mUnlockImageTask.execute();
										break;
									}

									dialog.dismiss();
								} else {
									Toast.makeText(mContext,
											R.string.judge_radio_check,
											Toast.LENGTH_SHORT).show();
								}

							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Matching ignores case, so "Trip" matches an existing "trip".
	 */
	private boolean isExistFolderName(String folder_name) {
		for (Folder folder : foldList) {
			if (folder.name.toLowerCase().equals(folder_name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the new folder to the chooser only; no directory is created here. With storage mounted,
	 * the path is the storage root plus the typed name. Otherwise a fixed DCIM path with the name
	 * and a trailing slash is used.
	 */
	private void createFolder() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = new File(Environment.getExternalStorageDirectory(), folder_edit
					.getText().toString()).getPath();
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
	 * Restore destinations are the directories directly under external storage. A null result from
	 * listFiles gives an empty list. Copy and move destinations are the private folders, re-read
	 * from the database each time.
	 */
	private void displayFolds(int action) {
		if (action == 3) {
			// unlock targets are the top-level folders of the external storage
			foldList = new ArrayList<Folder>();
			File root = Environment.getExternalStorageDirectory();
			File[] files = root.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					Folder temp = new Folder();
					temp.name = file.getName();
					temp.path = file.getPath();
					foldList.add(temp);
				}
			}
		} else {
			DataSet.searchPrivateFiles(getDB());
			foldList = DataSet.getPrivateFoldList();
		}
	}

	@Override
	public void doLockOrUnLockSelection(int id) {
		switch (id) {
			case DIALOG_DELETE_HIDE:
				attemplockImage();
				break;
			case DIALOG_DELETE_RESTORE:
				attempUnlockImage();
				break;
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	
	class MoveTask extends AsyncTask<Void, Void, StringBuffer> {
		/**
		 * A failure to show the progress dialog is only logged, so the move still runs.
		 */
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
				if (isCancelled()) {
					return null;
				}

				DataSet.setPrivateFoldListDirty(true);
				if (!CommonUtils.moveMedia(getDB(), getFileDB(), mMediaList
						.get(Session.current_image_position), curFolder)) {
					final String message = getResources().getString(R.string.wrong_url_2)
									+ " Move "
									+ mMediaList.get(
											Session.current_image_position)
											.getPath() + " to"
									+ curFolder.path;
					toastOnUiThread(message);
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
				// The current item leaves this list after the move task ends, whatever moveMedia
				// returned.
				removeMediaFromList();
			} catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
	}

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
				if (isCancelled()) {
					return null;
				}

				DataSet.setPrivateFoldListDirty(true);
				// Same as MoveTask but with CopyTask's copyMedia. The source stays in the vault,
				// so onPostExecute only dismisses the progress dialog and the list is unchanged.
				if (!CommonUtils.copyMedia(getDB(), getFileDB(), mMediaList
						.get(Session.current_image_position), curFolder)) {
					final String message = getResources().getString(R.string.wrong_url_2)
									+ " Copy "
									+ mMediaList.get(Session.current_image_position).getPath() + " to"
									+ curFolder.path;
					toastOnUiThread(message);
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
	
	protected class UnlockImageTask extends AsyncTask<Void, Void, StringBuffer> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(mResources.getString(R.string.media_list_is_restoring));
			// The flag is raised here and lowered in onPostExecute or onCancelled, which makes
			// attempUnlockImage ignore new requests in between.
			isUnLockProcessing = true;
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			// The result starts with the unlock text, and each failure appends "(name)".
			// onPostExecute treats anything other than the bare text as a failure.
			StringBuffer errors = new StringBuffer();
			errors.append(mResources.getString(R.string.media_list_unlock_images_text));
			Media media = mMediaList.get(Session.current_image_position);
			// The single mime type is kept in the mimeTypes field.
			mimeTypes = new String[] {media.getMimeType()};
			// The restore runs only when external storage is mounted and the vault file is
			// reachable; otherwise the item's name is recorded as a failure. The scan broadcast
			// for the target path is sent either way.
			if (isExternalSotrageMounted()
					&& isPathAccessible(media.getVaultyPath())) {
				String error = CommonUtils.restoreOriginalMedia(mContext,
						getDB(), getFileDB(), media, dbHelper);
				if (error != null) {
					errors.append("(" + error + ")");
				}
			} else {
				errors.append("(" + media.getPath().substring(media.getPath().lastIndexOf("/") + 1) + ")");
			}
			
			Uri uri = Uri.parse("file://" + media.getPath());
			// Asks the system media scanner to pick up the file at the item's path, which was
			// restored or retargeted there.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			
			return errors;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			if (!mResources.getString(R.string.media_list_unlock_images_text).equals(result.toString())) {
				result.append(" " + mResources.getString(R.string.failure));
				Toast.makeText(mContext, result.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mResources.getString(R.string.media_restore_success), Toast.LENGTH_SHORT).show();
				// Only a restored item leaves this list; a failed one stays in the vault.
				removeMediaFromList();
			}
			dismissProgressDialog();
			isUnLockProcessing = false;
			super.onPostExecute(result);
		}

		// stopTasks cancels it when the screen is left; onPostExecute then never runs
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
			isUnLockProcessing = false;
		}
	}

	protected class LockImageTask extends AsyncTask<Void, Void, StringBuffer> {
		
		/**
		 * Passed unchanged to CommonUtils.hideMedia. attemplockImage sets it to false after the
		 * secondary-storage warning and to true otherwise.
		 */
		boolean isDelete = false;
		
		public LockImageTask(boolean isDelete) {
			this.isDelete = isDelete;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(mResources.getString(R.string.media_list_is_hiding));
			isLockProcessing = true;
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			// Same result convention as UnlockImageTask: the bare lock text means success, and an
			// appended "(error)" means failure.
			StringBuffer errors = new StringBuffer();
			errors.append(mResources.getString(R.string.media_list_lock_images_text));
			Media media = mMediaList.get(Session.current_image_position);
			// The hide runs on the background thread against the item at the shared position as
			// read when the task starts.
			String error = CommonUtils.hideMedia((Activity) mContext, getDB(), getFileDB(), media, dbHelper, isDelete);
			if (error != null) {
				errors.append("(" + error + ")");
			}
			return errors;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			if (!mResources.getString(R.string.media_list_lock_images_text).equals(result.toString())) {
				result.append(" " + mResources.getString(R.string.failure));
				Toast.makeText(mContext, result.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mResources.getString(R.string.media_hide_success), Toast.LENGTH_SHORT).show();
			}
			// Unlike a restore, the item leaves this list whether the hide succeeded or failed,
			// and only the toast differs.
			removeMediaFromList();
			dismissProgressDialog();
			isLockProcessing = false;
			super.onPostExecute(result);
		}

		// stopTasks cancels it when the screen is left; onPostExecute then never runs
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
			isLockProcessing = false;
		}
	}
}
