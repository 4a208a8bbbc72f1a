/*
 * Lists media and runs lock, unlock, delete, copy and move on the selection as background tasks.
 * Media comes from the public image store in public mode, or from the current private folder in
 * DataSet in hidden mode. Subclasses draw mediaList and return the selected positions from
 * getChoosenItems, which index into it. Lock and unlock drain the static tempList from tempIndex,
 * so both must be refilled and reset before either task starts. After each task, setMediasList
 * reloads mediaList; the activity then redraws, or finishes when the list is empty.
 */
package com.ellelia.vaultypro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ellelia.vaultypro.DialToEnter;
import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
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
import com.ellelia.vaultypro.util.MediaScanner.ScanCallback;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.ThreadUitls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaActivity extends AbstractActivity {
	/**
	 * The list on screen. Positions from getChoosenItems index into it, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	protected List<Media> mediaList = new ArrayList<Media>();
	protected SearchMediaTask mSearchMediaTask;
	protected DeleteImageTask mDeleteImageTask;
	protected LockImageTask mLockImageTask;
	protected UnlockImageTask mUnlockImageTask;
	/**
	 * Folders offered by the copy, move and restore picker. displayFolds reassigns it on each
	 * picker, and the duplicate-name check and the row-click bound both read it.
	 */
	private  List<Folder> foldList=new ArrayList<Folder>();
    
	
	/**
	 * Queue of media for LockImageTask and UnlockImageTask, with tempIndex as the next item to
	 * process. Both are static, so they are shared by every instance, and each new run overwrites
	 * them.
	 */
	static List<Media> tempList = new ArrayList<Media>();
	static int tempIndex = 0;
	
	protected LayoutInflater inflater;                                 //for MUL_SELECT   PopupMenu
    /**
     * Popup holding the copy, move and delete buttons. displayMenu creates it and closeWindow
     * dismisses it.
     */
    protected PopupWindow window;
    private MediaMenuItemAdapter adapter;
    private EditText folder_edit;
    
    protected ImageView media_list_background;
    protected ImageView media_grid_background;
    private ListView listView;
    /**
     * Path of the folder last typed in createFolder. The copy and move confirm makes that
     * directory on disk only when it is the chosen target.
     */
    private String path;
	protected CopyTask mCopyTask;
	protected MoveTask mMoveTask;
	protected FloatingActionButton mLockBtn;
	protected ImageButton mEditBtn;
	protected Button copy;
	protected Button move;
	protected Button delete;
	protected MediaScanner scanner;
	/**
	 * Filled by UnlockImageTask with one MIME type per restored item, indexed by the count
	 * restored in that run.
	 */
	protected String[] mimeTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);  
	}

	@Override
	protected void onResume() {
		super.onResume();
		Session.curPage = Session.LIST_PAGE;
		if (!isSearchProcessing && !isLockProcessing && !isUnLockProcessing) {
			isSearchProcessing = true;
			search();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(scanner!=null){
			scanner=null;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(!isSearchProcessing && !isLockProcessing && !isUnLockProcessing){
			super.onBackPressed();
		}
	}

	/**
	 * Needs mLockBtn and mEditBtn assigned by the subclass first. The mode picks the lock icon and
	 * hide action (public) or the unlock icon and restore action (hidden). Other modes leave the
	 * lock button untouched.
	 */
	protected void loadViews() {
		switch (Session.IMAGE_SOURCE_MODE) {
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			mLockBtn.setImageResource(R.drawable.img_lock_icon);
			mLockBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks run in order: busy, then an empty selection (which shows a toast),
					// then free space. A space failure shows the no-space dialog instead of
					// starting work.
					if (!isMediaInProgressing() && hasChoosenItem(R.string.media_list_lock_images_text)) {
						if(checkAvaiableSpace()){
							doLockOrUnLockSelection(DIALOG_DELETE_HIDE);
						}else{
							showDialog(DIALOG_NO_SDCARDSPACE);
						}
					}
					
				}
			});
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			mLockBtn.setImageResource(R.drawable.img_unlock_icon);
			mLockBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isMediaInProgressing() && hasChoosenItem(R.string.media_list_unlock_images_text)) {
						if(checkAvaiableSpace()){
							doLockOrUnLockSelection(DIALOG_DELETE_RESTORE);
						}else{
							showDialog(DIALOG_NO_SDCARDSPACE);
						}
					}
					
				}
			});
			break;
		}
		// In public mode the edit button opens the delete dialog directly. In hidden mode it
		// toggles the copy/move/delete popup. The tracking event is sent on every click while not
		// busy, even when nothing is selected.
		mEditBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isMediaInProgressing()) {
					if (hasChoosenItem(R.string.media_list_delete_images_text)) {
						switch (Session.IMAGE_SOURCE_MODE) {
						case Session.IMAGE_SOURCE_MODE_PUBLIC:
							deleteDialog = new AlertDialog.Builder(mContext).setView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE, mEditBtn)).create();
							deleteDialog.show();
							break;
						
						case Session.IMAGE_SOURCE_MODE_HIDDEN:
							if(window != null && window.isShowing()){
                                window.dismiss() ;
                            }else{
                                displayMenu();
                            }
							break;
						}
					}
					MyApp.getInstance().sendTrackEvent("list_action", "button_click", "Delete");
				}
			}
		});
	}
	
	/**
	 * The popup is anchored to the edit button and shifted up by 210 density-scaled pixels, so
	 * with density 2 it sits 420 px higher. The list and grid background images are shown so that
	 * a tap outside the popup closes it through closeWindow.
	 */
	private void displayMenu(){
		View menuView = inflater.inflate(R.layout.vaultypro_media_list_menu, null);
		copy=(Button)menuView.findViewById(R.id.copy);
        move = (Button) menuView.findViewById(R.id.move);
    	delete=(Button)menuView.findViewById(R.id.delete);
    	window = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
    	window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_background_light));
    	window.showAsDropDown(mEditBtn,0,(int)(-210*density));
    	copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuDialog(1);	
			}
		});
        move.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			    showMenuDialog(2);
			}
        });
        delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the delete dialog opens, so the backgrounds are
				// hidden again.
				closeWindow();
				deleteDialog = new AlertDialog.Builder(mContext).setView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE, mEditBtn)).create();
				deleteDialog.show();
			}
		});
        if(media_list_background != null){
        	media_list_background.setVisibility(View.VISIBLE);
        	media_list_background.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeWindow();
				}
			});
        }
        if(media_grid_background != null){
        	media_grid_background.setVisibility(View.VISIBLE);
        	media_grid_background.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeWindow();
				}
			});
        }
	}
	
	/**
	 * The backgrounds are hidden only while the popup is showing, so a second call does nothing.
	 */
	private void closeWindow(){
		if(window != null && window.isShowing()){
			if(media_list_background != null){
				media_list_background.setVisibility(View.GONE);
			}
			if(media_grid_background != null){
				media_grid_background.setVisibility(View.GONE);
			}
        	window.dismiss();
		}
	}
	     
	    /**
	     * selection 1 copies, 2 moves and 3 restores the selection into a chosen folder. The
	     * picker's adapter shares foldList, and the dialog's OK reads the adapter's current
	     * folder.
	     */
	    private void showMenuDialog(final int selection){
	    	closeWindow();
	    	final View customView = getLayoutInflater().inflate(R.layout.vaultypro_media_dialog, null);
	    	adapter = new MediaMenuItemAdapter(customView,this);
	        listView = (ListView)customView.findViewById(R.id.folderlist);
	        displayFolds(selection);
	        adapter.setFoldList(foldList);
	        listView.setAdapter(adapter);
	        /*CreateFolder*/
	        listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Any row past the folder entries opens the create-folder dialog. An empty
					// name or a name already in foldList gives a toast; otherwise createFolder
					// adds the entry.
					if(position>=foldList.size()){   
						final View customView=getLayoutInflater().inflate(R.layout.vaultypro_media_createfolder_dialog, null);
						folder_edit=(EditText) customView.findViewById(R.id.folder_edit);
						new AlertDialog.Builder(mContext)
		                .setTitle(getResources().getString(R.string.media_create_title))
		                .setIcon(android.R.drawable.ic_dialog_info)
		                .setView(customView).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(!"".equals(folder_edit.getText().toString())){
                                if(isExistFolderName(folder_edit.getText().toString())){
                                	Toast.makeText(mContext, R.string.repeat_file_name, Toast.LENGTH_SHORT).show();
                                }else{
                                	createFolder();
									dialog.dismiss();
                                }	
							}
							else{
								Toast.makeText(mContext, R.string.create_new_file_judge, Toast.LENGTH_SHORT).show();
							}	
						}})
							.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				}
			});
		    new AlertDialog.Builder(mContext)
         .setTitle(selection==1? R.string.media_list_copy : R.string.media_list_move)
         .setView(customView).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
 		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A null folder means none was picked, so only a toast is shown.
			Folder curFolder=adapter.getCurFolder();
				if(curFolder!=null){
					// createFolder only adds an entry to the adapter, so the typed folder's
					// directory is made here, once it is actually chosen as the target.
					if(path!=null&&!"".equals(path)&&curFolder.path.equals(path)){
					File file=new File(path);
							if(!file.exists()){
								file.mkdirs();
							}
					}
					// The stored folder becomes the curFolder that CopyTask and MoveTask write to,
					// so it must be set before dispatching.
					setCurFolder(curFolder);
					switch (selection) {
					case 1:	
						doDeleteDialogSelection(DIALOG_COPY);					
						break;
					case 2:
						doDeleteDialogSelection(DIALOG_MOVE);					
						break;
					// Rebuilds tempList from the selection and points each media at the chosen
					// folder with its old file name; for example, /a/b/x.jpg picked into
					// /storage/Pictures becomes /storage/Pictures/x.jpg. This changes the Media
					// objects held in mediaList, and then UnlockImageTask starts without
					// attempUnlockImage's storage check.
					case 3:
						tempList.clear();
						tempIndex = 0;
						for(Integer i : getChoosenItems()) {
							Media media=mediaList.get(i);
							String  path=media.getPath();
							File newRestoreFile=new File(curFolder.path,(new File(path)).getName());
							media.setPath(newRestoreFile.getPath());
							tempList.add(mediaList.get(i));
						}
						mUnlockImageTask = new UnlockImageTask();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							mUnlockImageTask.executeOnExecutor(ThreadUitls.getExecutor());
						}else{
							mUnlockImageTask.execute();
						}
					break;
					}
					dialog.dismiss();
					mEditBtn.setImageResource(R.drawable.img_edit);						
				}else{
					Toast.makeText(mContext, R.string.judge_radio_check, Toast.LENGTH_SHORT).show();
				}
			
		}})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	    }).show();
	    }
	    
	    /**
	     * Comparison ignores case through toLowerCase, so "Photos" matches an existing "photos".
	     */
	    private boolean isExistFolderName(String foldname){
	    	for (Folder folder : foldList) {
				if(folder.name.toLowerCase().equals(foldname.toLowerCase())){
					return true;				
				}
			}
	    	return false;
	    }
	    
	    /**
	     * Builds the path under a fixed DCIM prefix and adds the folder to the picker only;
	     * nothing is created on disk here. It also flags DataSet's private folder list as dirty.
	     */
	    private void createFolder(){
	    		path="/mnt/sdcard/DCIM/"+folder_edit.getText().toString();		
		     	Folder folder=new Folder();
		        folder.path=path;
		        folder.name=folder_edit.getText().toString();
		        adapter.addFold(folder);
		        adapter.notifyDataSetChanged();
		        DataSet.setPrivateFoldListDirty(true);
	    }
		
        /*display*/
		private void displayFolds(int selection){
			// Copy and move reload the private folders from the database and take DataSet's own
			// list. Restore (3) lists each top-level directory of external storage whose name does
			// not start with a dot.
			if(selection != 3){
		     DataSet.searchPrivateFiles(getDB());
		     foldList=DataSet.getPrivateFoldList();
			}else{
				// a list of its own: the copy/move pickers may have left the shared private list here
				foldList=new ArrayList<Folder>();
				File rootInterStorage = Environment.getExternalStorageDirectory();
        		File[] subFiles = rootInterStorage.listFiles();
        		for(int i=0; i < subFiles.length; i++){
        			File subfile = subFiles[i];
        			if(subfile.isDirectory() && !subfile.getName().startsWith(".")){
        				final Folder f = new Folder();
        				f.name = subfile.getName();
        				f.path = subfile.getPath();
        				foldList.add(f);
        			}
        		}
			}
	     }
	     
	
	/**
	 * Each search gets a new task, since an AsyncTask can run only once. From Honeycomb on it runs
	 * on the ThreadUitls executor.
	 */
	protected void search() {
		mSearchMediaTask = new SearchMediaTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSearchMediaTask.executeOnExecutor(ThreadUitls.getExecutor());
		} else {
			mSearchMediaTask.execute();
		}
	}

	/**
	 * Runs on a worker thread from SearchMediaTask and on the UI thread from the other tasks'
	 * onPostExecute. Public mode queries the content resolver and sorts the result. Hidden mode
	 * refreshes DataSet and takes the current folder's media, or an empty list when that folder no
	 * longer exists. An exception is logged and leaves mediaList as it was.
	 */
	private void setMediasList() {
		try {
			switch (Session.IMAGE_SOURCE_MODE) {
			
			case Session.IMAGE_SOURCE_MODE_PUBLIC:
				mediaList.clear();
				mediaList.addAll(CommonUtils.getPublicImages(mContentResolver));
				CommonUtils.sortMediaList(mediaList, Session.MediaOrderType);
				break;
			
			case Session.IMAGE_SOURCE_MODE_HIDDEN:
				DataSet.searchPrivateFiles(getDB());
				if(DataSet.getPrivateFolder(Session.current_fold_path)==null){
					setMediaList(new ArrayList<Media>());
				}else{
				setMediaList(DataSet.getPrivateFolder(Session.current_fold_path).medias);
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("SetMediaList", ex.getMessage());
		}
	}
	
	/**
	 * Returns true when at least one item is selected; otherwise it shows a toast joined from two
	 * strings and returns false.
	 */
	private boolean hasChoosenItem(int id) {
		boolean result = false;
		if (getChoosenItems() == null || getChoosenItems().size() == 0) {
			String msg = mResources.getString(R.string.media_list_no_choosen_item_1) + mResources.getString(R.string.media_list_no_choosen_item_2);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Confirming the delete dialog starts a new DeleteImageTask.
	 */
	@Override
	protected DialogInterface.OnClickListener getDeletePositiveListener() {
		return new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeleteImageTask = new DeleteImageTask();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					mDeleteImageTask.executeOnExecutor(ThreadUitls.getExecutor());
				}else{
					mDeleteImageTask.execute();
				}
			}
		};
	}

	/**
	 * Dispatches the dialog result to delete, hide, restore, copy or move. Whatever the case, the
	 * edit button goes back to its plain icon afterwards.
	 */
	@Override
	public void doDeleteDialogSelection(int selection) {
		switch (selection) {
		case DIALOG_DELETE_OK:
			mDeleteImageTask = new DeleteImageTask();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mDeleteImageTask.executeOnExecutor(ThreadUitls.getExecutor());
			}else{
				mDeleteImageTask.execute();
			}
			break;

		case DIALOG_DELETE_HIDE:
			attemplockImage();
			break;
			
		case DIALOG_DELETE_RESTORE:
			attempUnlockImage();
			break;
		case DIALOG_COPY:
			mCopyTask = new CopyTask();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mCopyTask.executeOnExecutor(ThreadUitls.getExecutor());
			}else{
				mCopyTask.execute();
			}
			break;
		case DIALOG_MOVE:
			mMoveTask = new MoveTask();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mMoveTask.executeOnExecutor(ThreadUitls.getExecutor());
			}else{
				mMoveTask.execute();
			}
			break;
		}
		mEditBtn.setImageResource(R.drawable.img_edit);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// A child screen that reports no media left closes this list as well.
		if (requestCode == CommonConstants.MEDIA_REQUEST_CODE) {
			if (resultCode == CommonConstants.MEDIA_RESULT_CODE_NO_MEDIA) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Only the first queued item decides the path. From KitKat on, if that file is outside the
	 * first external storage and the database has no storage-access record for it, a warning comes
	 * first and the lock runs with isDel false. Otherwise it runs at once with isDel true. An
	 * empty queue or a lock already running does nothing.
	 */
	protected void attemplockImage() {
		if (!isLockProcessing && tempList != null && tempList.size() != 0) {
			Media media = tempList.get(0);
			final String originalFile = media.getPath();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !FileUtils.isFirstExternalStorageFile(originalFile) && !CommonUtils.checkStorageAccess(getDB(), originalFile)) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        		alertbox.setMessage(getString(R.string.kitkat_extstorage_del_warn)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				mLockImageTask = new LockImageTask(false);
    					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    						mLockImageTask.executeOnExecutor(ThreadUitls.getExecutor());
    					}else{
    						mLockImageTask.execute();
    					}
        			}
        		});
        		alertbox.show();
			} else {
				mLockImageTask = new LockImageTask(true);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					mLockImageTask.executeOnExecutor(ThreadUitls.getExecutor());
				}else{
					mLockImageTask.execute();
				}
			}
		}
	}
	
	/**
	 * The callback disconnects through the scanner field, so the field must still hold this
	 * scanner when the scan completes.
	 */
	protected void scanMedia(Context context, String path, String[] mimeTypes) {
		try{
			scanner = new MediaScanner(context, new ScanCallback() {
	            @Override
	            public void completeScan() {
	            	scanner.disconnect();
	            }
	        }, new String[] {path}, mimeTypes);
	        scanner.scan();
		}catch(Exception e) {
			e.printStackTrace();
			LogManager.definedLog(LogManager.getTrace(e));
		}
	}
	
	/**
	 * Hides tempList items from tempIndex onward. isDel is handed to CommonUtils.hideMedia for
	 * every item.
	 */
	protected class LockImageTask extends AsyncTask<Void, Void, StringBuffer> {
		boolean isDel;
		
		public LockImageTask(boolean isDel) {
			this.isDel = isDel;
		}

		@Override
		protected void onPreExecute() {
			// The progress total counts only the items left, so tempList.size() - tempIndex is 4
			// when 2 of 6 are done.
			try {
				isLockProcessing = true;
				Session.isProcessing = true;
				LogManager.definedLog("LockImageTask onPreExecute.....");
				showProgressDialogByTotal(mResources.getString(R.string.media_list_is_hiding), tempList.size() - tempIndex);
			} catch(Exception e) {
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			StringBuffer sb = new StringBuffer();
			int current = 0;
			try {
				LogManager.definedLog("LockImageTask doInBackground.....");
				sb.append(mResources.getString(R.string.media_list_lock_images_text));
				// tempIndex moves past each item before it is hidden, so an item that fails is not
				// tried again. A non-null name from hideMedia marks a failure and ends the loop.
				while (tempIndex < tempList.size()) {
					Media media = tempList.get(tempIndex);
					LogManager.definedLog("LockImageTask image path:" + media.getPath() + " image current/total:" + (tempIndex + 1) + "/" + tempList.size() + ".....");
					tempIndex++;
					String name = CommonUtils.hideMedia((Activity) mContext, getDB(), getFileDB(), media, dbHelper, isDel);
					if (name != null) {
						sb.append("(" + name + ")");
						break;
					}
					current++;
					incrementProcess(1);
				}
				LogManager.definedLog("LockImageTask write database to file.....");
			} catch(Exception e) {
				// An exception appends the 1-based position within this run and the queue size;
				// failing on the third item of 5 appends " 3/5".
				Session.isProcessing = false;
				e.printStackTrace();
				sb.append(" ");
				sb.append(current + 1);
				sb.append("/");
				sb.append(tempList.size());
				LogManager.definedLog(LogManager.getTrace(e));
			}

			return sb;
		}
		
		@Override
		protected void onCancelled() {
			isLockProcessing = false;
			dismissProgressDialogLockOrUnlock();
			Session.isProcessing = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(StringBuffer sb) {
			try {
				isLockProcessing = false;
				dismissProgressDialogLockOrUnlock();
				LogManager.definedLog("LockImageTask onPostExecute.....");
				// A result equal to the bare prefix means nothing was appended, which is success.
				// Any name or count added in doInBackground turns it into a failure toast.
				if (!mResources.getString(R.string.media_list_lock_images_text).equals(sb.toString())) {
					sb.append(" " + mResources.getString(R.string.failure));
					Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, mResources.getString(R.string.media_hide_success), Toast.LENGTH_SHORT).show();
				}

				// The list is reloaded because hidden items have left it. The activity finishes
				// when nothing is left to show.
				setMediasList();
				if (mediaList == null || mediaList.size() == 0) {
					finish();
				} else {
					displayMediasList();
				}
				Session.isProcessing = false;
			} catch(Exception e) {
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
			super.onPostExecute(sb);
		}
	}

	/**
	 * Restores tempList items from tempIndex onward, in the same pattern as LockImageTask, but a
	 * failed restore does not stop the loop.
	 */
	protected class UnlockImageTask extends AsyncTask<Void, Void, StringBuffer> {

		@Override
		protected void onPreExecute() {
			try {
				isUnLockProcessing = true;
				Session.isProcessing = true;
				LogManager.definedLog("UnlockImageTask onPreExecute.....");
				showProgressDialogByTotal(mResources.getString(R.string.media_list_is_restoring), tempList.size() - tempIndex);
			} catch(Exception e) {
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			StringBuffer sb = new StringBuffer();
			int current = 0;
			try {
				sb.append(mResources.getString(R.string.media_list_unlock_images_text));
				// Sized to the whole queue. The array is indexed by current, which starts at 0 in
				// each run, so a resumed run fills it from the start.
				mimeTypes = new String[tempList.size()];
				LogManager.definedLog("UnlockImageTask start.....");
				while (tempIndex < tempList.size()) {
					Media media = tempList.get(tempIndex);
					//if path not exsist: failed, don't continue
	        		boolean hasPermission = isPathAccessible(media.getVaultyPath());
					// An inaccessible vault path or unmounted storage stops the loop without
					// advancing tempIndex, so that item stays pending and its name is recorded as
					// a failure. A restore that returns a name is recorded as a failure, but the
					// loop carries on.
					if(hasPermission && isExternalSotrageMounted()){
						tempIndex++;
						LogManager.definedLog("UnlockImageTask image path:" + media.getPath() + " image current/total:" + (current + 1) + "/" + tempList.size() + ".....");
						mimeTypes[current] = media.getMimeType();
						String name = CommonUtils.restoreOriginalMedia(mContext, getDB(), getFileDB(), media, dbHelper);
						if (name != null) {
							sb.append("(" + name + ")");
						}
						current++;
						incrementProcess(1);
					}else{
						// Records the failed item by file name, the text after the last '/';
						// /x/y/photo.jpg is recorded as "(photo.jpg)".
						sb.append("(" + media.getPath().substring(media.getPath().lastIndexOf("/") + 1) + ")");
						break;
					}
				}
				LogManager.definedLog("UnlockImageTask end.....");
				LogManager.definedLog("UnlockImageTask write database to file start.....");
				LogManager.definedLog("UnlockImageTask write database to file end.....");
				
			} catch(Exception e) {
				Session.isProcessing = false;
				e.printStackTrace();
				sb.append(" ");
				sb.append(current + 1);
				sb.append("/");
				sb.append(tempList.size());
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return sb;
		}
		
		@Override
		protected void onCancelled() {
			isUnLockProcessing = false;
			dismissProgressDialogLockOrUnlock();
			Session.isProcessing = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(StringBuffer sb) {
			try {
				isUnLockProcessing = false;
				// The same rule as the lock task: any appended text means at least one failure.
				// Unlike the lock task, the progress dialog closes only after the list reloads.
				if (!mResources.getString(R.string.media_list_unlock_images_text).equals(sb.toString())) {
					sb.append(" " + mResources.getString(R.string.failure));
					Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, mResources.getString(R.string.media_restore_success), Toast.LENGTH_SHORT).show();
				}
				setMediasList();
				dismissProgressDialogLockOrUnlock();
				if (mediaList == null || mediaList.size() == 0) {
					finish();
				} else {
					displayMediasList();
				}
				Session.isProcessing = false;
				LogManager.definedLog("UnlockImageTask onPostExecute.....");
			} catch(Exception e) {
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
			super.onPostExecute(sb);
		}
	}

	/**
	 * Deletes the selected positions of mediaList. Only Session.isProcessing is raised, so
	 * isMediaInProgressing does not see this task.
	 */
	protected class DeleteImageTask extends AsyncTask<Void, Void, StringBuffer> {

		@Override
		protected void onPreExecute() {
			try {
				Session.isProcessing = true;
				showProgressDialogByTotal(mResources.getString(R.string.media_list_is_deleting), getChoosenItems().size());
			} catch(Exception e) {
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			try {
				if (!isCancelled()) {
					// Public mode deletes each row through the content resolver by its URI. Hidden
					// mode deletes the vault file, the same-named thumbnail and the rows in both
					// databases keyed by the vault path. Each mode first flags its DataSet folder
					// list as dirty.
					switch (Session.IMAGE_SOURCE_MODE) {
					case Session.IMAGE_SOURCE_MODE_PUBLIC:
						DataSet.setPublicFoldListDirty(true);
						for (Integer i : getChoosenItems()) {
							LogManager.definedLog("AbstractMediaActivity DeleteImageTask delete public file:" + mediaList.get(i).getUri());
							mContentResolver.delete(mediaList.get(i).getUri(), null, null);
							incrementProcess(1);
						}
						break;
					case Session.IMAGE_SOURCE_MODE_HIDDEN:
						DataSet.setPrivateFoldListDirty(true);
						for (Integer i : getChoosenItems()) {
							String path = mediaList.get(i).getVaultyPath();
							final File file = new File(path);
							LogManager.definedLog("AbstractMediaActivity DeleteImageTask delete hidden file:" + path);
							if (file.exists()) {
								file.delete();
							}
							// The substring keeps the leading '/', so the vault path /v/abc.dat
							// maps to the thumbnail directory + "/abc.dat".
							File thumbFile = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + path.substring(path.lastIndexOf("/")));
							if(thumbFile.exists()){
								thumbFile.delete();
							}
							DBUtil.deleteMediaFromDB(getDB(), path);
							DBUtil.deleteMediaFromDB(getFileDB(), path);
							incrementProcess(1);
						}
						break;
					}
				}
			} catch(Exception e) {
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(StringBuffer sb) {
			try {
				setMediasList();
				if (mediaList == null || mediaList.size() == 0) {
					if (Session.IMAGE_SOURCE_MODE == Session.IMAGE_SOURCE_MODE_HIDDEN) {
						finish();
					} else {
						DialToEnter.startMain(AbstractMediaActivity.this);
						finish();
					}
				} else {
					displayMediasList();
				}
				Session.isProcessing = false;
				dismissProgressDialogLockOrUnlock();
			} catch(Exception e) {
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			super.onPostExecute(sb);
		}
	}
	
	/**
	 * Loads mediaList off the UI thread and then shows it, or finishes when there is nothing to
	 * show.
	 */
	protected class SearchMediaTask extends AsyncTask<Void, Void,Void> {

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			pb_loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			setMediasList();
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			isSearchProcessing = false;
			pb_loading.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// If the flag was cleared before this ran, only the spinner is hidden and the new list
			// is not drawn.
			if(!isSearchProcessing){
				pb_loading.setVisibility(View.GONE);
			}else{
				isSearchProcessing = false;
				if(mediaList == null || mediaList.isEmpty() || mediaList.size() == 0){
					finish();
				}else{
					displayMediasList();
					pb_loading.setVisibility(View.GONE);
					super.onPostExecute(result);
				}
			}
		}
	}
	/*Copy Files*/
	protected class CopyTask extends AsyncTask<Void, Void, StringBuffer>  {

		/**
		 * CopyTask copies each selected media into curFolder, which showMenuDialog sets before
		 * starting it. A false result from copyMedia posts a toast naming the file and the target,
		 * and the loop continues.
		 */
		@Override
		protected void onPreExecute() {
			try {
				Session.isProcessing = true;
				showProgressDialogByTotal(mResources.getString(R.string.media_list_is_copying), getChoosenItems().size());
			} catch(Exception e) {
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			try {
				if (!isCancelled()) {
					DataSet.setPrivateFoldListDirty(true);
					for (Integer i : getChoosenItems()) {
						boolean flag=CommonUtils.copyMedia(getDB(),getFileDB(),mediaList.get(i),curFolder);
						// Progress advances before the result is checked, so a failed copy still
						// counts toward the total.
						incrementProcess(1);
						if(!flag){
							final String message = getResources().getString(R.string.wrong_url_2)+" Copy "+mediaList.get(i).getPath()
									+" to"+curFolder.path;
							toastOnUiThread(message);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}
		
		

		@Override
		protected void onPostExecute(StringBuffer result) {
			try {
				dismissProgressDialogLockOrUnlock();
				setMediasList();
				if (mediaList == null || mediaList.size() == 0) {
					finish();
				} else {
					displayMediasList();
				}
				Session.isProcessing = false;
			} catch(Exception e) {
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
			
	}
	/*Move Files*/
	protected class MoveTask extends AsyncTask<Void, Void, StringBuffer>  {

		/**
		 * MoveTask moves each selected media into curFolder, following CopyTask step for step but
		 * using moveMedia. A failure shows a toast and the loop continues.
		 */
		@Override
		protected void onPreExecute() {
			try {
				Session.isProcessing = true;
				showProgressDialogByTotal(mResources.getString(R.string.media_list_is_moving), getChoosenItems().size());
			} catch(Exception e) {
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

		@Override
		protected StringBuffer doInBackground(Void... params) {
			try {
				if (!isCancelled()) {
					DataSet.setPrivateFoldListDirty(true);
					for (Integer i : getChoosenItems()) {
						boolean flag=CommonUtils.moveMedia(getDB(),getFileDB(),mediaList.get(i),curFolder);
						incrementProcess(1);
						if(!flag){
							final String message = getResources().getString(R.string.wrong_url_2)+" Move "+mediaList.get(i).getPath()
									+" to"+curFolder.path;
							toastOnUiThread(message);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(StringBuffer sb) {
			try {
				dismissProgressDialogLockOrUnlock();
				setMediasList();
				if (mediaList == null || mediaList.size() == 0) {
					finish();
				} else {
					displayMediasList();
				}
				Session.isProcessing = false;
			} catch(Exception e) {
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			
		}

		
			
	}
	/**
	 * The search is cancelled with interrupt. Lock and unlock are cancelled without interrupt, so
	 * the item in progress can finish, and their onCancelled resets the flags. Each cancel happens
	 * only while its flag is set, and the task reference is then dropped.
	 */
	private void stopTasks() {
		dismissProgressDialogLockOrUnlock();
		if (isSearchProcessing) {
			if (mSearchMediaTask != null && !mSearchMediaTask.isCancelled()) {
				mSearchMediaTask.cancel(true);
				mSearchMediaTask = null;
			}
		}
		
		if (isLockProcessing) {
			if (mLockImageTask != null && !mLockImageTask.isCancelled()) {
				mLockImageTask.cancel(false);
				mLockImageTask = null;
			}
		}

		if (isUnLockProcessing) {
			if (mUnlockImageTask != null && !mUnlockImageTask.isCancelled()) {
				mUnlockImageTask.cancel(false);
				mUnlockImageTask = null;
			}
		}
	}

	/**
	 * displayMediasList must draw mediaList, and getChoosenItems must return valid positions in
	 * it, because every task indexes mediaList with them.
	 */
	protected abstract void displayMediasList();
	protected abstract void resetAdapter();
	protected abstract List<Integer> getChoosenItems();
	
	/**
	 * The list is sorted by Session.MediaOrderType first. mediaList is then cleared and refilled,
	 * so references to it held elsewhere stay valid.
	 */
	public void setMediaList(List<Media> mediaList) {
		CommonUtils.sortMediaList(mediaList, Session.MediaOrderType);
		this.mediaList.clear();
		this.mediaList.addAll(mediaList);
	}
	
	/**
	 * Description: Check if there is enough space to lock/unlock the selected files.
	 * */
	public boolean checkAvaiableSpace() {
		// One MiB of free space is held back. Each file is compared on its own rather than summed,
		// so two 3 MiB files pass with 5 MiB free. On a failure spaceNeeded is whole MiB plus one:
		// a 5,500,000-byte file gives "6MB.".
		long availableSpaceOnSDcard = FileUtils.getSDCardFreeSpace() - 1 * 1024 * 1024;
		for (Integer i : getChoosenItems()) {
			Media media = mediaList.get(i);
			final File file = new File(media.getFilePath());
			if (file.length() > availableSpaceOnSDcard){
				LogManager.definedLog("No enough space to lock/unlock File " + media.getFilePath());
				spaceNeeded = (file.length()/(1024*1024) + 1) + "MB.";
				return false;
			}
		}
		return true;
	}
	/**
	 * Both branches copy the selection into tempList and reset tempIndex to 0 before starting,
	 * which the lock and unlock tasks rely on.
	 */
	@Override
	public void doLockOrUnLockSelection(int selection) {
		switch (selection) {
		case DIALOG_DELETE_HIDE:
			tempList.clear();
			tempIndex = 0;
			for (Integer i : getChoosenItems()) {
				tempList.add(mediaList.get(i));
			}
			attemplockImage();
			MyApp.getInstance().sendTrackEvent("list_action", "button_click", "Lock");
			break;
		case DIALOG_DELETE_RESTORE:
			tempList.clear();
			tempIndex = 0;
			for (Integer i : getChoosenItems()) {
				tempList.add(mediaList.get(i));
			}
			attempUnlockImage();
			MyApp.getInstance().sendTrackEvent("list_action", "button_click", "UnLock");
			break;
		}
	}
	
	protected void attempUnlockImage() {
		// From KitKat on, a single item that is outside the first external storage and unknown to
		// the database sends the whole queue to the folder picker (showMenuDialog(3)). Cancelling
		// the warning does nothing and leaves tempList filled.
		boolean isRestoreDirectly = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for(Media media : tempList) {
				final String originalFile = media.getPath();
				//only check the ones that not on external storage and path not exist in DB
				if (!FileUtils.isFirstExternalStorageFile(originalFile) && !CommonUtils.checkStorageAccess(getDB(), originalFile)) {
					isRestoreDirectly = false;
					break;
				}
			}
		}
		if (isRestoreDirectly) {
			mUnlockImageTask = new UnlockImageTask();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mUnlockImageTask.executeOnExecutor(ThreadUitls.getExecutor());
			}else{
				mUnlockImageTask.execute();
			}
		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this); 
    		alertbox.setTitle(getString(R.string.kitkat_extstorage_warin_dialog_title))
    		.setMessage(getString(R.string.kitkat_extstorage_warin_dialog_message))
    		.setNegativeButton(android.R.string.cancel,
		    		new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    }
		    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	showMenuDialog(3);
		        }
		    });
    		alertbox.show(); 
		}
	}
	
	/**
	 * Only search, lock and unlock count as busy; delete, copy and move do not block new actions.
	 */
	protected boolean isMediaInProgressing() {
		return isSearchProcessing || isLockProcessing || isUnLockProcessing;
	}
			
}
