/*
 * Hosts the two-page main screen, where a switch bar and a view pager move between a public and a
 * private folder list, each with its own FolderListAdapter. onCreate binds views and builds the
 * pager and adapters. It then runs initEvents either after a data migration finishes or in a post
 * to the main thread; initEvents counts launches, seeds dial passwords and may start a database
 * scan. displayFolds queries both lists on background threads and posts message 0 (public) or 1
 * (private) to UpdateFoldersHandler, which hands the results to the adapters. Shared Session and
 * DataSet flags decide when reloads may run and which folder later screens open.
 */
package com.ellelia.vaultypro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.activity.setting.AntiLostNotesActivity;
import com.ellelia.vaultypro.activity.setting.SettingPWDActivity;
import com.ellelia.vaultypro.adapter.FolderListAdapter;
import com.ellelia.vaultypro.adapter.InternalDBAdapter;
import com.ellelia.vaultypro.constants.Constants;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.ImageLoader;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.MigrationUtils;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.ThemeUtils;
import com.ellelia.vaultypro.widget.SwitchbarLayout;
import com.ellelia.vaultypro.widget.TipsView;

public class MainActivity extends AbstractActivity
{
	/**
	 * Intent extra that chooses the starting page; when it is absent the public page is shown.
	 */
	public static final String BUNDLE_KEY_IS_PUBLIC = "bundle_is_public";
	
	@Bind(R.id.adView)
	RelativeLayout mAdLayout;
	
	/**
	 * Found inside the private page when the pager first builds it, not through view binding.
	 */
	RelativeLayout mTipsLayout;
	
	@Bind(R.id.main_switcher)
	SwitchbarLayout mSwitchbar;
	
	@Bind(R.id.viewpager)
	ViewPager mViewPager;
	/**
	 * True starts on page 0 (public), false on page 1 (private).
	 */
	private boolean mIsPublic = true;
	
	/**
	 * The adapters are created in initViews, but the list views are set only when the pager
	 * instantiates each page, which is why displayFolds checks both for null.
	 */
	FolderListAdapter mPrivateAdapter;
	ListView mPrivateListView;
	FolderListAdapter mPublicAdapter;
	ListView mPublicListView;
	MainPageAdapter mPageAdapter = null;
	ImageLoader mImageLoader = null;
	
	/**
	 * Set by the first-load check in initViews and later passed to the scan decision in
	 * initEvents.
	 */
	boolean isAppFirstLoad = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeUtils.setTranslucentStatusBar(this, R.color.matrial_blue);
		
		// bundle
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(BUNDLE_KEY_IS_PUBLIC))
			mIsPublic = bundle.getBoolean(BUNDLE_KEY_IS_PUBLIC);
		
		// data
		saveParamsToSession();
		// Must be set before initViews, which passes mContext to both adapters.
		mContext = this;
		
		mImageLoader = new ImageLoader(this);
		
		// Reads the screen size again from DisplayMetrics, overwriting the values
		// saveParamsToSession stored just before.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Session.screen_width = dm.widthPixels;
		Session.screen_height = dm.heightPixels;
		
		// view
		setContentView(R.layout.vaultype_main_activity);
		ButterKnife.bind(this);
		initViews();
		
		// When migration is needed, initEvents waits until migration completes. The folders are
		// then reloaded, unless the user lacks access or a scan is running.
		if (MigrationUtils.isNeedMigration(mContext))
		{
			attempToMigrateVaulty(new MigrationUtils.OnMigrateListener()
			{
				@Override
				public void onComplete()
				{
					initEvents();
					
					if (Session.isUserAccessible && !Session.executingScanDBActivity)
					{
						displayFolds(2);
					}
				}
			});
		}
		else
		{
			// Posting defers initEvents until onCreate has returned, so the launch count, password
			// defaults and scan check run with the views already in place.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					initEvents();
				}
			});
		}
	}
	
	private void initViews()
	{
		// switchbar
		mSwitchbar.initialize(getString(R.string.main_switch_public), getString(R.string.main_switch_private), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mViewPager.setCurrentItem(0);
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mViewPager.setCurrentItem(1);
			}
		}, mIsPublic, false);
		
		// adapter
		mPublicAdapter = new FolderListAdapter(mContext, null, mImageLoader);
		mPrivateAdapter = new FolderListAdapter(mContext, null, mImageLoader);
		mPageAdapter = new MainPageAdapter();
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
			
			@Override
			public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels)
			{
				// The indicator follows the swipe. On page 0 the offset (0 to 1) moves it
				// proportionally, and on any later page it is pinned at 1.
				mSwitchbar.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (position == 0)
							mSwitchbar.indicatorScroll(positionOffset);
						else
							mSwitchbar.indicatorScroll(1f);
					}
				});
			}
			
			@Override
			public void onPageSelected(int position)
			{
				// Even positions select the left (public) label and odd positions the right; with
				// two pages these are 0 and 1.
				if (position % 2 == 0)
				{
					mSwitchbar.selectLeft();
				}
				else
				{
					mSwitchbar.selectRight();
				}
			}
		});
		mViewPager.setCurrentItem(mIsPublic ? 0 : 1);
		
		// show ads
		new AdsUtils(this).loadAds(mAdLayout);
		
		// check if is first load
		isAppFirstLoad = DBUtil.isAppFirstLoad(getDB());
		// On first load the guide screen opens over this one, tagged with the folder-list page
		// constant.
		if (isAppFirstLoad)
		{
			Intent intent = new Intent();
			intent.putExtra(Constants.PAGE, Constants.FOLD_LIST_PAGE);
			intent.setClass(this, GuideActivity.class);
			startActivity(intent);
		}
	}
	
	private void initEvents()
	{
		// count launches and show the dear-user dialog at the 20th and 200th
		new Thread()
		{
			public void run()
			{
				// The database work runs off the main thread and the dialog is shown back on the
				// UI thread. Only a count of exactly 20 or 200 triggers it, and any failure is
				// only printed.
				try
				{
					InternalDBAdapter db = new InternalDBAdapter(MainActivity.this);
					db.open();
					db.countPlus();
					int count = db.getCount();
					db.close();
					
					if (count == 20 || count == 200)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								showDialog();
							}
						});
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			};
		}.start();
		
		// A fixed default is written only when the stored value is empty, so a value the user set
		// is kept.
		if ("".equals(PreferencesUtil.getDialPhotoSafePassword(mContext)))
		{
			PreferencesUtil.setDialPhotoSafePassword(mContext, "2222");
		}
		
		if ("".equals(PreferencesUtil.getDialCameraPassword(mContext)))
		{
			PreferencesUtil.setDialCameraPassword(mContext, "4444");
		}
		showScanDataBaseActivity(isAppFirstLoad);
	}
	
	private void saveParamsToSession()
	{
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		Session.screen_width = d.getWidth();
		Session.screen_height = d.getHeight();
		Session.density = density;
	}
	
	/**
	 * Starts a background scan when this is the first load or when the media row counts of the two
	 * databases differ, for example 12 against 10; the scan's finish callback reloads the folders.
	 * If either database is null it only logs. It returns false on every path.
	 */
	private boolean showScanDataBaseActivity(boolean isAppFirstLoad)
	{
		boolean result = true;
		// check database
		try
		{
			SQLiteDatabase internaldb = getDB();
			SQLiteDatabase filedb = getFileDB();
			if (internaldb == null || filedb == null)
			{
				if (internaldb == null)
				{
					LogManager.definedLog("showScanDataBaseActivity: internaldb is null ");
				}
				if (filedb == null)
				{
					LogManager.definedLog("showScanDataBaseActivity: filedb is null ");
				}
			}
			else
			{
				int internalDbRowCount = DBUtil.getMediaRowCount(internaldb);
				int fileDbRowCount = DBUtil.getMediaRowCount(filedb);
				
				if (isAppFirstLoad || internalDbRowCount != fileDbRowCount)
				{
					// Set before the thread starts, so onResume and the migration callback skip
					// their own reload while the scan runs.
					Session.executingScanDBActivity = true;
					// execute scan
					ScanDBThread thread = new ScanDBThread(this, isAppFirstLoad, (internalDbRowCount == fileDbRowCount) ? false : result);
					thread.setOnFinishCallback(new Runnable()
					{
						@Override
						public void run()
						{
							displayFolds(2);
						}
					});
					thread.start();
				}
			}
		}
		catch (Exception e)
		{
			LogManager.definedLog(LogManager.getTrace(e));
		}
		
		return false;
	}
	
	private void showDialog()
	{
		// The positive button opens the address held in dearuser_appurl; the negative button only
		// dismisses.
		new AlertDialog.Builder(MainActivity.this).setTitle(R.string.dearuser_title).setMessage(R.string.dearuser_content)
				.setPositiveButton(R.string.dearuser_OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Uri uri = Uri.parse(getResources().getString(R.string.dearuser_appurl));
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}).setNegativeButton(R.string.dearuser_skip, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Marks both cached folder lists dirty when the activity is reused with a new intent.
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The reload is delayed 100 ms and skipped when the user lacks access or a scan is
		// running, since the scan reloads when it finishes.
		if (Session.isUserAccessible && !Session.executingScanDBActivity)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					displayFolds(0);
				}
			}, 100);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// stop image loader
		super.onDestroy();
		if (mPublicAdapter != null)
			mPublicAdapter.stopImageLoader();
		if (mPrivateAdapter != null)
			mPrivateAdapter.stopImageLoader();
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and then kills the whole process; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The public and private lists load on separate threads, each only after the pager has created
	 * its page. The private side is skipped during migration and first picks a tip. An empty
	 * stored password with an unread password tip shows that tip; otherwise an unread anti-lost
	 * tip is shown, or the tips are hidden.
	 */
	private void displayFolds(int type)
	{
		// public
		if (mPublicListView != null && mPublicAdapter != null)
		{
			// load public folder
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The public list is marked dirty before every search started here.
						DataSet.setPublicFoldListDirty(true);
						DataSet.searchPublicFiles(mContentResolver);
						
						// Message 0 tells the handler to refresh the public adapter.
						UpdateFoldersHandler.sendEmptyMessage(0);
					}
					catch (Exception ex)
					{
						LogManager.definedLog("Fail to display public folder!");
						LogManager.definedLog(LogManager.getTrace(ex));
					}
				}
			}).start();
		}
		
		// private
		if (mPrivateListView != null && mPrivateAdapter != null && !Session.IsMigrating)
		{
			// check tips
			if (!"".equals(PreferencesUtil.getPassword(mContext)) || PreferencesUtil.getIsPWDSetTipsRead(mContext))
			{
				if (!PreferencesUtil.getIsAntiLostTipsRead(mContext))
				{
					mPageAdapter.showTips(MainPageAdapter.TIPS_TYPE_SET_ANTILOST);
				}
				else
				{
					mPageAdapter.hideTips();
				}
			}
			else
			{
				mPageAdapter.showTips(MainPageAdapter.TIPS_TYPE_SET_PWD);
			}
			
			// load private folder
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						DataSet.searchPrivateFiles(getDB());
						
						// Message 1 tells the handler to refresh the private adapter.
						UpdateFoldersHandler.sendEmptyMessage(1);
					}
					catch (Exception ex)
					{
						LogManager.definedLog("Fail to display private folder!");
						LogManager.definedLog(LogManager.getTrace(ex));
					}
				}
			}).start();
		}
	}
	
	/**
	 * Created with the activity, so dispatchMessage runs adapter updates on the main thread. A
	 * what of 0 means public, 1 means private, and any other value is ignored.
	 */
	Handler UpdateFoldersHandler = new Handler()
	{
		public void dispatchMessage(Message msg)
		{
			if (msg.what == 0)
			{
				mPublicAdapter.setDataList(DataSet.getPublicFoldList());
			}
			else if (msg.what == 1)
			{
				mPrivateAdapter.setDataList(DataSet.getPrivateFoldList());
			}
		}
	};
	
	/**
	 * Each page is inflated once and cached, so later calls return the same view and the list
	 * views and click listeners are set up a single time.
	 */
	public class MainPageAdapter extends PagerAdapter
	{
		View mPublicView;
		View mPrivateView;
		
		public static final int TIPS_TYPE_SET_PWD = 0;
		public static final int TIPS_TYPE_SET_ANTILOST = 1;
		int mTipsType = -1;
		
		@Override
		public int getCount()
		{
			return 2;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			if (position == 0)
			{
				if (mPublicView == null)
				{
					mPublicView = getLayoutInflater().inflate(R.layout.vaultype_main_pager_item, null);
					// Both pages use the same layout, so the public list is also found under
					// main_private_listview.
					mPublicListView = (ListView) mPublicView.findViewById(R.id.main_private_listview);
					mPublicListView.setAdapter(mPublicAdapter);
					mPublicListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// Records the tapped folder and its position in Session in public mode
							// before PhotoListActivity opens.
							Session.current_public_media_dir_path = ((Folder) mPublicAdapter.getItem(position)).path;
							Session.current_fold_path = Session.current_public_media_dir_path;
							Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
							Session.current_image_position = position;
							startActivity(new Intent(mContext, PhotoListActivity.class));
						}
					});
					container.addView(mPublicView);
				}
				return mPublicView;
			}
			else
			{
				if (mPrivateView == null)
				{
					mPrivateView = getLayoutInflater().inflate(R.layout.vaultype_main_pager_item, null);
					mTipsLayout = (RelativeLayout) mPrivateView.findViewById(R.id.main_tips_layout);
					mPrivateListView = (ListView) mPrivateView.findViewById(R.id.main_private_listview);
					mPrivateListView.setAdapter(mPrivateAdapter);
					mPrivateListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// The private tap sets hidden mode and the folder path but leaves
							// current_image_position unchanged.
							Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_HIDDEN;
							Session.current_fold_path = ((Folder) mPrivateAdapter.getItem(position)).path;
							Session.current_public_media_dir_path = Session.current_fold_path;
							startActivity(new Intent(mContext, PhotoListActivity.class));
						}
					});
					container.addView(mPrivateView);
				}
				return mPrivateView;
			}
		}
		
		public void hideTips()
		{
			mTipsType = -1;
			mTipsLayout.removeAllViewsInLayout();
			mTipsLayout.setVisibility(View.GONE);
		}
		
		public void showTips(int type)
		{
			// A tip is rebuilt only when a type other than mTipsType is requested. The password
			// tip's ignore button marks it read and hides it, while its confirm button marks it
			// read and opens password settings.
			if (type == TIPS_TYPE_SET_PWD && mTipsType != type)
			{
				// show tips
				mTipsLayout.removeAllViewsInLayout();
				View tips = new TipsView(MainActivity.this).setTilte(R.string.tips_pwdset_title).setContent(R.string.tips_pwdset_content)
						.setIgnoreClick(null, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								PreferencesUtil.setIsPWDSetTipsRead(mContext, true);
								hideTips();
							}
						}).setConfirmClick(R.string.tips_pwdset_confirm, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								startActivity(new Intent(mContext, SettingPWDActivity.class));
								PreferencesUtil.setIsPWDSetTipsRead(mContext, true);
							}
						}).getView();
				mTipsLayout.addView(tips);
				mTipsLayout.setVisibility(View.VISIBLE);
			}
			else if (type == TIPS_TYPE_SET_ANTILOST && mTipsType != type)
			{
				// show tips
				mTipsLayout.removeAllViewsInLayout();
				// The anti-lost tip hides its ignore button, and its confirm button only opens the
				// anti-lost notes screen.
				View tips = new TipsView(MainActivity.this).setIgnoreVisible(false).setConfirmClick(null, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						startActivity(new Intent(mContext, AntiLostNotesActivity.class));
					}
				}).getView();
				mTipsLayout.addView(tips);
				mTipsLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Reached through the binder's debouncing listener on the more button.
	 */
	@OnClick(R.id.actionbar_more)
	public void onMenuClick(View v)
	{
		showMoreMenu(v);
	}
}
