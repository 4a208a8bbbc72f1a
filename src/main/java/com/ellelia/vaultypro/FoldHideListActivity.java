/*
 * Shows the private folders stored in the app database, and sends a tap on a folder to the media
 * list in hidden mode through static Session fields. On create it reads the launching intent,
 * wires the views, checks whether the user must unlock, and bumps a launch counter that opens a
 * rating dialog at exactly 4. Every resume reloads private files from the database and rebuilds
 * the adapter. A new intent marks both folder lists dirty, re-checks the lock, stores screen
 * metrics in Session and, for share actions, saves the shared media into Session.sharedMediaList.
 * The share code reads the action and extras fields, so those fields must be refreshed before it
 * runs.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellelia.vaultypro.adapter.FoldHideListItemAdapter;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 私密文件夹列表界面
 * 
 */

public class FoldHideListActivity extends AbstractActivity{
	
	/**
	 * Replaced on every displayFolds call; item click positions index into this list, so it must
	 * be the same list the adapter was given.
	 */
	private List<Folder> mFoldList = new ArrayList<Folder>();
	private ListView lv_files;
	private FoldHideListItemAdapter mFoldHideListItemAdapter;
	private Button btn_go_hidden;
	private Button btn_go_public;
	
	private Intent intent ;
	private Bundle extras ;
	private String action ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is set before super.onCreate runs, and later steps such as incerceptUser depend
		// on it.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaultypro_fold_list_activity);
		// This adapter is replaced by displayFolds on each resume.
		mFoldHideListItemAdapter = new FoldHideListItemAdapter(this);
		
		intent = getIntent();
		extras = intent.getExtras();
		action = intent.getAction();
		
		findViews();
		initViews();
		initSettingView();
		incerceptUser(intent); //判断用户是否解锁
		
		// The counter is increased on every creation, then read back.
		InternalDBAdapter myDb = new InternalDBAdapter(this);
		myDb.open();
		myDb.countPlus();
		int n = myDb.getCount();
		myDb.close();
		// The dialog appears only when the stored count is exactly 4; any value below or above
		// skips it.
		if(n==4) showDialog();//提示用户给我们一个赞
	}
	
	
	/**
	 * 提示用户给我们一个赞
	 */
	private void showDialog() {
		// 弹出框，让用户给出评价
		AlertDialog d = new AlertDialog.Builder(this)
				.setTitle(R.string.dearuser_title)
				.setMessage(R.string.dearuser_content)
				.setPositiveButton(R.string.dearuser_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//转到app store
						         Uri uri = Uri.parse(getResources().getString(R.string.dearuser_appurl));
						         // ACTION_VIEW on the URL from resources lets the system choose
						         // which app opens it.
						         startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
						})
				.setNegativeButton(R.string.dearuser_skip,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel
								dialog.dismiss();
							}
						}).create();
		d.show();
	}
	
	
	
	/**
	 * 标记文件夹列表需刷新，判断用户是否解锁，并把屏幕参数和分享的文件存到session
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Both lists are marked dirty so that the next load rebuilds them from storage instead of
		// reusing cached folders.
		DataSet.setPublicFoldListDirty(true);
		DataSet.setPrivateFoldListDirty(true);
		
		super.onNewIntent(intent);
		// the share intake reads the action and extras of the newest intent
		setIntent(intent);
		// The fields are updated as well as the parameter because saveShareMedia reads action and
		// extras from these fields.
		this.intent = intent;
		extras = intent.getExtras();
		action = intent.getAction();
		incerceptUser(intent);
		
		saveParamsToSession();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		displayFolds();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
	    // The null check is needed because this method clears the field; displayFolds creates a
	    // new adapter on the next resume.
	    if (mFoldHideListItemAdapter != null) { 
	    	mFoldHideListItemAdapter.clearCache();
	    	mFoldHideListItemAdapter = null;
	    }
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	
	/**
	 * 获取各个控件句柄
	 */
	private void findViews(){
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		
		btn_go_hidden = (Button)findViewById(R.id.btn_go_hidden);
		btn_go_public = (Button)findViewById(R.id.btn_go_public);
		
		lv_files = (ListView) findViewById(R.id.lv_files);
		
		//广告	
		RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
		AdsUtils utils = new AdsUtils(this);
		utils.loadAds(adView);
	}
	
	
	/**
	 * 初始化各个控件
	 */
	private void initViews(){
		
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				
				//从列表视图跳转到媒体列表Activity
				Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_HIDDEN;
				// The tapped folder path is stored as both the current fold path and the public
				// media dir path, so the media list works on that one folder.
				Session.current_fold_path = mFoldList.get(position).path;
				Session.current_public_media_dir_path = Session.current_fold_path;
				Intent intent = new Intent(mContext,MediaListActivity.class);
				startActivity(intent);
				
			}
		});
		
	     
	     // Only in hidden mode is the public tab enabled and given a click handler; in other modes
	     // both buttons keep their layout defaults.
	     if(Session.IMAGE_SOURCE_MODE == Session.IMAGE_SOURCE_MODE_HIDDEN){
	    	 btn_go_public.setEnabled(true);
	    	 btn_go_hidden.setEnabled(false);
	    	 btn_go_public.setTextColor(mResources.getColor(R.color.white));
	    	 btn_go_hidden.setTextColor(mResources.getColor(R.color.banner_blue));
	    	 btn_go_public.setBackgroundResource(R.drawable.bg_tab_2);
	    	 btn_go_hidden.setBackgroundResource(R.drawable.bg_tab_1);
	    	 btn_go_public.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
						// The mode is switched to public before the main screen starts, then this
						// list finishes so it leaves the back stack.
						DialToEnter.startMain(FoldHideListActivity.this);
						finish();
					}
				});
	     }
	}
	

	/**
	 * 显示文件夹列表
	 */
	private void displayFolds(){
		// The search refreshes the shared data from the database before the private folder list is
		// read.
		DataSet.searchPrivateFiles(getDB());
		mFoldList = DataSet.getPrivateFoldList();
		
		mFoldHideListItemAdapter = new FoldHideListItemAdapter(this);
		mFoldHideListItemAdapter.setFoldList(mFoldList);
		
		lv_files.setAdapter(mFoldHideListItemAdapter);
	}
	
	
	/**
	 * 判断用户是否解锁
	 * 
	 * @param intent
	 */
	private void incerceptUser(Intent intent) {
		// An empty stored password means no lock is set, so access is granted. Otherwise access is
		// granted only if the password was entered this session, and if not, the unlock screen is
		// started.
		if ("".equals(PreferencesUtil.getPassword(mContext)) || Session.IsPasswordEntered) {
			Session.isUserAccessible = true;
		} else {
			Session.isUserAccessible = false;
			startActivity(new Intent(mContext, AntiVirusProActivity.class));
		}
	}
	
	
	
	/**
	 * 把屏幕参数和分享的文件存到session
	 */
	private void saveParamsToSession(){
		Display display = getWindowManager().getDefaultDisplay(); 
		// Raw display width and height in pixels are kept in Session for other screens.
		Session.screen_width = display.getWidth();
		Session.screen_height = display.getHeight();
		Session.density = density;
		
		saveShareMedia();
		
	}



	/**
	 * 保存分享的文件
	 */
	private void saveShareMedia() {
		
		if(Intent.ACTION_SEND.equals(action)){
            // A single shared stream becomes a one-item list; if saving it fails, a toast is shown
            // and the earlier list is left as it was.
            if (extras.containsKey(Intent.EXTRA_STREAM)){
            	Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
            	
            	Media media = CommonUtils.saveSharedMedia(this, uri);
            	if(media!=null){
            		Session.sharedMediaList = new ArrayList<Media>();
            		Session.sharedMediaList.add(media);
            	}else{
            		Toast.makeText(mContext, R.string.wrong_url, Toast.LENGTH_SHORT).show();
            	}
            }
		}else if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
			 if (extras.containsKey(Intent.EXTRA_STREAM)){
				 ArrayList<Uri> uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
				 
				 // A new list replaces any earlier one, even if every item later fails.
				 Session.sharedMediaList = new ArrayList<Media>();
				 
				 boolean isError = false;
				 
				 for(Uri uri : uris){
					 String realType = null;
					 try{
						 // A getType failure marks the batch as errored; realType stays null and
						 // the item is skipped.
						 realType = mContentResolver.getType(uri);
					 }catch (Exception e) {
						e.printStackTrace();
						LogManager.definedLog(LogManager.getTrace(e));
						
						if(!isError){
							isError = true;
						}
					}
					 // Items whose type cannot be resolved are skipped without a message of their
					 // own.
					 if(realType==null){
						 continue;
					 }
					 
					 Media media = CommonUtils.saveSharedMedia(this, uri);
					 if(media != null){
						 Session.sharedMediaList.add(media);
					 }
				 }
				 // One toast covers the whole batch, whether one or many items failed.
				 if(isError){
					 Toast.makeText(mContext, R.string.wrong_url_2, Toast.LENGTH_SHORT).show();
				 }
			 }
		}
		
	}
	
	
}
