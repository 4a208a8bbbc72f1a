/*
 * Manages a media list screen that works in two modes held in Session.IMAGE_SOURCE_MODE: public
 * device images, or hidden files in the current private folder. Subclasses render the list and
 * report the selected positions, and this class runs the actions on that selection. Each action
 * runs as an AsyncTask that shows progress, changes files and databases in the background, then
 * reloads the list, or leaves the screen when the list is empty. Lock and unlock work through the
 * static tempList and tempIndex. When the activity pauses mid-run they are flagged to stop, and
 * the search that runs on resume restarts them from the saved index.
 */
package com.ellelia.vaultypro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelia.vaultypro.adapter.MediaMenuItemAdapter;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.Appsession;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.MediaScanner;
import com.ellelia.vaultypro.util.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for list and grid media screens; subclasses must supply displayMediasList,
 * resetAdapter and getChoosenItems, whose positions index into mediaList.
 */
public abstract class AbstractMediaActivity extends AbstractActivity {

	protected LayoutInflater inflater;
	protected ImageView media_grid_background,media_list_background;
	protected PopupWindow window;
	protected Button btn_go_public, btn_go_hidden;
	protected ImageButton btn_delete_image, btn_lock_or_unlock;
	protected TextView copy, move, delete;
	private Button btn_create;
	private ListView listView;

	private String path;
	
	private EditText folder_edit;
	private MediaMenuItemAdapter adapter;
	
	/**
	 * Folder choices shown in the copy, move or restore picker; displayFolds refills it each time
	 * the picker opens, and isExistFolderName checks new names against it.
	 */
	private List<Folder> foldList = new ArrayList<Folder>();
	
	/**
	 * Current folder's media, in sorted order; every task reads it through the positions returned
	 * by getChoosenItems, so it must not be replaced between selecting and acting.
	 */
	protected List<Media> mediaList = new ArrayList<Media>();

	protected LockImageTask mLockImageTask;
	protected UnlockImageTask mUnlockImageTask;

	protected DeleteImageTask mDeleteImageTask;
	protected SearchMediaTask mSearchMediaTask;

	protected CopyTask mCopyTask;
	protected MoveTask mMoveTask;

	/**
	 * Snapshot of the media to lock or unlock; being static, it outlives this activity instance,
	 * so a run stopped by onPause can be continued later from the same list.
	 */
	static List<Media> tempList = new ArrayList<Media>();
	/**
	 * Index of the next tempList entry to process; the lock and unlock tasks advance it before
	 * each file, so a restarted task skips files already handled.
	 */
	static int tempIndex = 0;
	
	/**
	 * Kept in a field so the scan callback can reach it to disconnect once the scan completes.
	 */
	protected MediaScanner scanner;
	
	/**
	 * Filled by UnlockImageTask with one MIME type per restored file, in restore order.
	 */
	protected String[] mimeTypes;
	
    /**
     * Creates the inflater used by displayMenu; subclasses must call this before loading views.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
    }
    
	/**
	 * Every time the screen returns to the foreground it marks the list page as current and
	 * reloads the media, which also restarts any lock or unlock that onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Session.curPage= Session.LIST_PAGE;
		search();
	}
	
	/**
	 * Dismisses the popup and cancels the search; a running lock or unlock is not cancelled but
	 * flagged to stop at its next loop check, and the activity is registered with Appsession.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		closeWindow();
		stopTasks();
		if(isLockProcessing){
			isPauseLock = true;
			Appsession.addActivityToManager(AbstractMediaActivity.this);

		}else if(isUnLockProcessing){
			isPauseUnLock = true;
			Appsession.addActivityToManager(AbstractMediaActivity.this);

		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Drops the scanner reference so the scan callback no longer points at a live scanner from
	 * this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanner = null;
	}

	/**
	 * Sets up the tab buttons and action buttons for the current mode; called from
	 * SearchMediaTask.onPreExecute, so it runs again on every reload.
	 */
	protected void loadViews(){
		// In public mode the lock button hides the selection and the delete button deletes
		// directly; in hidden mode the lock button restores it and the delete button opens the
		// copy, move and delete menu.
		switch(Session.IMAGE_SOURCE_MODE){
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			btn_go_public.setEnabled(false);
			btn_go_hidden.setEnabled(true);
			btn_go_public.setTextColor(mResources.getColor(R.color.banner_blue));
			btn_go_hidden.setTextColor(mResources.getColor(R.color.white));
			btn_go_public.setBackgroundResource(R.drawable.bg_tab_1);
			btn_go_hidden.setBackgroundResource(R.drawable.bg_tab_2);
			btn_delete_image.setBackgroundResource(R.drawable.btn_delete);

			// Switching to the hidden tab changes the global mode first, so the next screen opens
			// in hidden mode.
			btn_go_hidden.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_HIDDEN;
					startActivity(new Intent(mContext, FoldHideListActivity.class));
					finish();
				}
			});
			
			btn_lock_or_unlock.setBackgroundResource(R.drawable.btn_lock);
			btn_lock_or_unlock.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if(hasChoosenItem(R.string.media_list_lock_images_text)){
	            		// Space is checked file by file before the lock starts; when a file is too
	            		// large, the no-space dialog shows the size stored in spaceNeeded.
	            		if(checkAvaiableSpace())
	            			doLockOrUnLockSelection(DIALOG_DELETE_HIDE);
	            		else
	            			showDialog(DIALOG_NO_SDCARDSPACE); 
	            	}
	            }
	        });

			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			btn_go_public.setEnabled(true);
			btn_go_hidden.setEnabled(false);
			btn_go_public.setTextColor(mResources.getColor(R.color.white));
			btn_go_hidden.setTextColor(mResources.getColor(R.color.banner_blue));
			btn_go_public.setBackgroundResource(R.drawable.bg_tab_2);
			btn_go_hidden.setBackgroundResource(R.drawable.bg_tab_1);
			btn_delete_image.setBackgroundResource(R.drawable.btn_menu);

			btn_go_public.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
					
					DialToEnter.startMain(AbstractMediaActivity.this);
					finish();
				}
			});
			
			btn_lock_or_unlock.setBackgroundResource(R.drawable.btn_unlock);
			btn_lock_or_unlock.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if(hasChoosenItem(R.string.media_list_unlock_images_text)){
	            		if(checkAvaiableSpace())
	            			doLockOrUnLockSelection(DIALOG_DELETE_RESTORE);
	            		else
	            			showDialog(DIALOG_NO_SDCARDSPACE);
	            	}
	            }
	        });
			break;
		}
		// Shared by both modes; the tracking event is sent on every click, even when nothing is
		// selected.
		btn_delete_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(hasChoosenItem(R.string.media_list_delete_images_text)){
            		switch(Session.IMAGE_SOURCE_MODE){
            		case Session.IMAGE_SOURCE_MODE_PUBLIC:
            			deleteDialog = new Dialog(mContext);
            			deleteDialog.setContentView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE));
            			deleteDialog.show();
            			break;
            			
            		case Session.IMAGE_SOURCE_MODE_HIDDEN:
            			// A second click on the menu button closes an open popup instead of
            			// stacking another one.
            			if(window!=null&&window.isShowing()){
            				window.dismiss();
            			}else{
            				displayMenu();
            			}
            			break;
            		}
            	}
            	MyApp.getInstance().sendTrackEvent("list_action", "button_click", "Delete");
            }
        });
	}
	
	/**
	 * Shows the copy, move and delete popup above the menu button; the -210 offset is scaled by
	 * screen density, so it is in density-independent units.
	 */
	private void displayMenu() {
		View view = inflater.inflate(R.layout.vaultypro_media_list_menu, null);
		copy = (TextView) view.findViewById(R.id.copy);
		move = (TextView) view.findViewById(R.id.move);
		delete = (TextView) view.findViewById(R.id.delete);
		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.showAsDropDown(btn_delete_image,0, (int)(density * -210.0F));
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
    			deleteDialog.setContentView(getDeleteDialogView(Session.IMAGE_SOURCE_MODE));
    			deleteDialog.show();
			}
		});
		
		// The background views act as full-screen overlays, so a tap outside the popup closes it
		// through closeWindow.
		if(media_list_background!=null){
			media_list_background.setVisibility(View.VISIBLE);
			media_list_background.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					closeWindow();
				}
			});
		}
		if(media_grid_background!=null){
			media_grid_background.setVisibility(View.VISIBLE);
			media_grid_background.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					closeWindow();
				}
			});
		}
	}
	
	/**
	 * Hides the tap-to-dismiss overlays together with the popup; does nothing when no popup is
	 * showing, so calling it on pause or before every dialog is harmless.
	 */
	private void closeWindow(){
		if(window!=null&&window.isShowing()){
			if(media_list_background!=null){
				media_list_background.setVisibility(View.GONE);
			}
			if(media_grid_background!=null){
				media_grid_background.setVisibility(View.GONE);
			}
			window.dismiss();
			window.dismiss();
		}
	}
	
	/**
	 * action selects what OK does: 1 copy, 2 move, 3 restore into an external-storage folder.
	 */
	private void showMenuDialog(final int action){
		// Opens a folder picker whose folder list depends on the action, with a button to add a
		// new folder, and runs the chosen action when OK is pressed.
		closeWindow();
		View view = getLayoutInflater().inflate(R.layout.vaultypro_media_dialog,    
                null);  
		adapter = new MediaMenuItemAdapter(view,this);
		listView = (ListView) view.findViewById(R.id.folderlist);
		btn_create = (Button) view.findViewById(R.id.createFolder);
		// Must run before adapter.setFoldList, because displayFolds replaces foldList with a new
		// list object.
		displayFolds(action);
		adapter.setFoldList(foldList);
		listView.setAdapter(adapter);
		btn_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
	            View createFoldView = getLayoutInflater().inflate(R.layout.vaultypro_media_createfolder_dialog, null);
                
	            folder_edit = (EditText) createFoldView.findViewById(R.id.folder_edit);

	            new AlertDialog.Builder(mContext)
	            .setTitle(getResources().getString(R.string.media_create_title))
	            .setIcon(android.R.drawable.ic_dialog_info)
	                .setView(createFoldView)
	                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	                            
	                    public void onClick(DialogInterface dialog, int which) {
				    		// An empty name shows a hint toast, and a name already listed shows a
				    		// duplicate toast; in both cases the create dialog stays open.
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
	                })
	            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	            .show();
			}
		});
		
		new AlertDialog.Builder(mContext)
		.setView(view)
        	.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {          	
        		public void onClick(DialogInterface dialog, int which) {
        			// OK without a selected folder shows a toast and keeps the picker open.
        			Folder curFolder = adapter.getCurFolder();
        			if(curFolder != null){
        				// A folder added with createFolder exists only in memory until it is
        				// chosen here; it is created on disk just before the copy or move writes
        				// into it.
        				if(path!=null&&!"".equals(path)){
        					if(curFolder.path.equals(path)){
        						File file = new File(path);
        						if(!file.exists()){
        							file.mkdirs();
        						}
        					}
        				}
            			// The copy and move tasks read curFolder as their target, so it must be
            			// set before they start.
            			setCurFolder(curFolder);
        				switch (action) {
						case 1://copy
							doDeleteDialogSelection(DIALOG_COPY);
							break;
						case 2://move
							doDeleteDialogSelection(DIALOG_MOVE);
							break;
						case 3://restore
							// Restore builds a fresh tempList from the current selection and
							// points each file at the chosen folder while keeping its file name.
							// For example, a.jpg restored into Pictures gets the path
							// Pictures/a.jpg. It then starts the unlock task directly, without a
							// second permission check.
							tempList.clear();
							tempIndex = 0;
							for(Integer position : getChoosenItems()){
								Media media = mediaList.get(position);
								media.setPath(new File(curFolder.path,new File(media.getPath()).getName()).getPath());
								tempList.add(mediaList.get(position));;
							}
							mUnlockImageTask = new UnlockImageTask();
							mUnlockImageTask.execute((Void)null);
							break;
						default:
							break;
						}
        				dialog.dismiss();
        			}else{
        				Toast.makeText(mContext, R.string.judge_radio_check, Toast.LENGTH_SHORT).show();
        			}
        		}
        	})
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
            .show();
	}
	
	/**
	 * Case-insensitive match, so "Trip" is rejected when "trip" is already listed.
	 */
	private boolean isExistFolderName(String folderName){
		for (Folder cat : foldList) {
			if ((cat.name).toLowerCase().equals(folderName.toLowerCase())) {
				return true;
			}				
		}
		return false;
	}
	
	/**
	 * Adds the new folder to the picker's adapter and marks the private folder list dirty; the
	 * folder path is also kept in path, which the OK handler compares against.
	 */
	private void createFolder(){
		path = "/mnt/sdcard/DCIM/" + folder_edit.getText().toString() ;
		Folder folder = new Folder();
    	folder.path = path;
    	folder.name = folder_edit.getText().toString();
    	adapter.addFold(folder);
    	adapter.notifyDataSetChanged();
    	DataSet.setPrivateFoldListDirty(true);
	}
	
	/**
	 * Copy and move (actions 1 and 2) choose among private folders, reloaded through DataSet from
	 * the database.
	 */
	private void displayFolds(int action){
		if(action!=3){
			DataSet.searchPrivateFiles(getDB());
			foldList = DataSet.getPrivateFoldList();
		}else{
			// For restore, the choices are the top-level directories of the primary external
			// storage, in a list of their own.
			foldList = new ArrayList<Folder>();
			File file = Environment.getExternalStorageDirectory();
			File[] files = file.listFiles();
			for(int j=0;files!=null && j<files.length;j++){
				File fil = files[j];
				if(fil.isDirectory()){
					Folder fold = new Folder();
					fold.name = fil.getName();
					fold.path = fil.getPath();
					foldList.add(fold);
				}
			}
		}
	}
	
	/**
	 * Starts a new SearchMediaTask each time; stopTasks only cancels the most recent one.
	 */
	protected void search(){
		mSearchMediaTask = new SearchMediaTask();
		mSearchMediaTask.execute((Void)null);
	}
	
	/**
	 * Runs on the background thread of SearchMediaTask and after each action. Public mode queries
	 * the content resolver and sorts the result. Hidden mode reloads private folders and takes the
	 * media of Session.current_fold_path, or an empty list when that folder no longer exists.
	 */
	private void setMediasList(){
		switch(Session.IMAGE_SOURCE_MODE){
		case Session.IMAGE_SOURCE_MODE_PUBLIC:
			mediaList = CommonUtils.getPublicImages(mContentResolver);
			CommonUtils.sortMediaList(mediaList,Session.MediaOrderType);
			break;
		case Session.IMAGE_SOURCE_MODE_HIDDEN:
			
			DataSet.searchPrivateFiles(getDB());
			if(DataSet.getPrivateFolder(Session.current_fold_path) == null)
			{
				setMediaList(new ArrayList<Media>());
			}else{
				setMediaList(DataSet.getPrivateFolder(Session.current_fold_path).medias);
			}
			break;
		}
	}
	
	/**
	 * Returns true when at least one item is selected; otherwise shows the no-selection toast and
	 * returns false, so no action runs.
	 */
	private boolean hasChoosenItem(int actionTextId){
		if(getChoosenItems() != null && getChoosenItems().size() != 0){
			return true;
		}
		
		Toast.makeText(mContext,
				mResources.getString(R.string.media_list_no_choosen_item_1) +
				mResources.getString(R.string.media_list_no_choosen_item_2) , Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * Called on the UI thread after mediaList has been reloaded.
	 */
	protected abstract void displayMediasList();
	protected abstract void resetAdapter();
	/**
	 * Must return positions that are valid indexes into mediaList.
	 */
	protected abstract List<Integer> getChoosenItems();
	/**
	 * Positive button of the delete confirmation dialog; it starts the same delete task as
	 * DIALOG_DELETE_OK.
	 */
	@Override
	protected DialogInterface.OnClickListener getDeletePositiveListener(){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeleteImageTask = new DeleteImageTask();
    			mDeleteImageTask.execute((Void)null);	
			}
		};
	}
	
	/**
	 * Maps a dialog result id to its task. Lock and unlock go through the attempt methods, which
	 * use tempList as it stands and do not rebuild it from the selection.
	 */
	@Override
	public void doDeleteDialogSelection(int id) {
		switch (id) {
		case DIALOG_DELETE_OK://delete
			mDeleteImageTask = new DeleteImageTask();
			mDeleteImageTask.execute((Void)null);	
			break;
		case DIALOG_DELETE_HIDE://lock
			attemplockImage();
			break;
		case DIALOG_DELETE_RESTORE://unlock
			attempUnlockImage();
			break;
		case DIALOG_COPY://copy
			mCopyTask = new CopyTask();
			mCopyTask.execute((Void)null);	
			break;
		case DIALOG_MOVE://move
			mMoveTask = new MoveTask();
			mMoveTask.execute((Void)null);	
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A child screen that reports it has no media left closes this screen too.
		if(requestCode==CommonConstants.MEDIA_REQUEST_CODE&&resultCode==CommonConstants.MEDIA_RESULT_CODE_NO_MEDIA){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignored while a lock is running. Only the first file in tempList decides whether storage
	 * access has to be checked.
	 */
	protected void attemplockImage(){
		if(isLockProcessing)
    		return;
		
		if(tempList != null && tempList.size() != 0){
			String path = tempList.get(0).getPath();
			
			// Without access to secondary external storage the original file is kept
			boolean secondaryFile = false;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				secondaryFile = FileUtils.isSecondaryExternalStorageFile(path);
			}
			// On KitKat and later, a secondary-storage file without granted access needs the
			// user's confirmation first; the task then runs with isDel false.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 
					secondaryFile && !CommonUtils.checkStorageAccess(getDB(),path))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.kitkat_extstorage_del_warn))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mLockImageTask = new LockImageTask(false);
								mLockImageTask.execute((Void)null);
							}
						});
				builder.show();
			}else{
				// Any other case starts the lock with isDel true.
				mLockImageTask = new LockImageTask(true);
				mLockImageTask.execute((Void)null);
			}
		}
	}

    /**
     * The MediaScanner instance is stored before scan() is called, and its completion callback
     * disconnects it; any failure is only logged.
     */
    protected void scanMedia(Context context, String path, String[] mimeType){
		try{
			 scanner = new MediaScanner(context,
					new MediaScanner.ScanCallback(){
						@Override
						public void completeScan() {
									scanner.disconnect();
						}
				 },
				 new String[]{path},mimeType);
			 
			 scanner.scan();
		}catch(Exception e){
			 e.printStackTrace();
			 LogManager.definedLog(LogManager.getTrace(e));
		}
	}
        
	/**
	 * Closes the progress dialog and cancels the search task; lock and unlock tasks are handled
	 * through the pause flags set in onPause.
	 */
	private void stopTasks(){
		dismissProgressDialogLockOrUnlock();
		
		if(mSearchMediaTask!=null){
			if(!mSearchMediaTask.isCancelled()){
				mSearchMediaTask.cancel(true);
				mSearchMediaTask = null;
			}
		}
	}
	
	/**
	 * Refreshes the list off the UI thread: the views and spinner are set up first, mediaList is
	 * loaded in the background, and the list is drawn afterwards.
	 */
	protected class SearchMediaTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			pb_loading.setVisibility(View.VISIBLE);
			loadViews();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			setMediasList();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			displayMediasList();
			pb_loading.setVisibility(View.GONE);
			
			// Picks up a lock or unlock that onPause flagged. The flag is cleared before the task
			// restarts, otherwise the new task's loop would stop at once. The task continues from
			// tempIndex.
			if(isPauseLock){
				isPauseLock = false;
				doDeleteDialogSelection(DIALOG_DELETE_HIDE);
			} else if(isPauseUnLock){
				isPauseUnLock = false;
				doDeleteDialogSelection(DIALOG_DELETE_RESTORE);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes the selected items: public media through the content resolver, hidden media as the
	 * vault file, its thumbnail and its rows in both databases.
	 */
	protected class DeleteImageTask extends AsyncTask<Void, Void, StringBuffer>{

		@Override
		protected void onPreExecute() {
			try{
			Session.isProcessing = true;
			showProgressDialogByTotal(mResources.getString(R.string.media_list_is_deleting), getChoosenItems().size());
			}catch(Exception e){
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
		@Override
		protected StringBuffer doInBackground(Void... params) {
			try{
			if(isCancelled())
				return null;
			switch(Session.IMAGE_SOURCE_MODE){
			case Session.IMAGE_SOURCE_MODE_PUBLIC:
				DataSet.setPublicFoldListDirty(true);
				for(Integer position : getChoosenItems()){
					LogManager.definedLog("AbstractMediaActivity DeleteImageTask delete public file:" + mediaList.get(position).getUri());
					// Deletes the media row by its content URI, and one progress step is counted
					// per item.
					mContentResolver.delete(mediaList.get(position).getUri(), null, null);
					incrementProcess(1);
				}
				
				break;
			case Session.IMAGE_SOURCE_MODE_HIDDEN:
				DataSet.setPrivateFoldListDirty(true);
				
				for(Integer position : getChoosenItems()){
					File file = new File(mediaList.get(position).getVaultyPath());
					LogManager.definedLog("AbstractMediaActivity DeleteImageTask delete hidden file:" + mediaList.get(position).getVaultyPath());

					if(file.exists()){
						file.delete();
					}
					
					// The thumbnail has the same file name as the vault file; the substring keeps
					// the leading slash, so "x/abc" becomes THUMBNAIL_PATH + "/abc".
					File thumb_file = new File(CommonConstants.VAULTYPRO_IMAGE_THUMBNAIL_PATH + mediaList.get(position).getVaultyPath().substring(mediaList.get(position).getVaultyPath().lastIndexOf("/")));
					if(thumb_file.exists()){
						thumb_file.delete();
					}
					
					// The same vault path is removed from both the main database and the file
					// database.
					DBUtil.deleteMediaFromDB(getDB(), mediaList.get(position).getVaultyPath());
					DBUtil.deleteMediaFromDB(getFileDB(), mediaList.get(position).getVaultyPath());
					incrementProcess(1);
				}
				
				break;
			
			default:
				break;
			}
			}catch(Exception e){
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			try{
			setMediasList();
			
			// When nothing is left, hidden mode returns to the folder list and public mode goes
			// back to the main screen, and this activity finishes.
			if(mediaList == null || mediaList.size() == 0){
				if(Session.IMAGE_SOURCE_MODE==Session.IMAGE_SOURCE_MODE_HIDDEN){
					startActivity(new Intent(mContext, FoldHideListActivity.class));
					finish();
					
				}else{
					DialToEnter.startMain(AbstractMediaActivity.this);
					finish();
				}
				
			}else{
				displayMediasList();
			}
				Session.isProcessing = false;
			dismissProgressDialogLockOrUnlock();

			}catch(Exception e){
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Copies each selected item into curFolder, one progress step per item. A failed item shows a
	 * toast and the loop moves on to the next item.
	 */
	protected class CopyTask extends AsyncTask<Void, Void, StringBuffer>{

		@Override
		protected void onPreExecute() {
			try{
			Session.isProcessing = true;
			showProgressDialogByTotal(mResources.getString(R.string.media_list_is_copying), getChoosenItems().size());
			}catch(Exception e){
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
		@Override
		protected StringBuffer doInBackground(Void... params) {
			try{
			if(isCancelled())
				return null;
			DataSet.setPrivateFoldListDirty(true);
			for(Integer position : getChoosenItems()){
				boolean success = CommonUtils.copyMedia(getDB(),getFileDB(),mediaList.get(position),curFolder);
				incrementProcess(1);
				// Runs on the background thread, so the failure message goes through
				// toastOnUiThread.
				if(!success){
					final String message = getResources().getString(R.string.wrong_url_2)+" Copy " + mediaList.get(position).getPath()+" to"+curFolder.path;
					toastOnUiThread(message);
				}
			}
			
			}catch(Exception e){
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			try{
			dismissProgressDialogLockOrUnlock();
			setMediasList();
			
			// An empty list here opens the hidden folder list, whatever the current mode is.
			if(mediaList == null || mediaList.size() == 0){
				startActivity(new Intent(mContext, FoldHideListActivity.class));
				finish();
			}else{
				displayMediasList();
			}
				Session.isProcessing = false;
			}catch(Exception e){
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

	}
	
	/**
	 * Same flow as CopyTask but uses moveMedia, so the moved items leave the current folder and
	 * the list shrinks after the reload.
	 */
	protected class MoveTask extends AsyncTask<Void, Void, StringBuffer>{

		@Override
		protected void onPreExecute() {
			try{
			Session.isProcessing = true;
			showProgressDialogByTotal(mResources.getString(R.string.media_list_is_moving), getChoosenItems().size());
			}catch(Exception e){
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
		@Override
		protected StringBuffer doInBackground(Void... params) {
			try{
			if(isCancelled())
				return null;
			DataSet.setPrivateFoldListDirty(true);
			for(Integer position : getChoosenItems()){
				boolean success = CommonUtils.moveMedia(getDB(),getFileDB(),mediaList.get(position),curFolder);
				incrementProcess(1);
				if(!success){
					final String message = getResources().getString(R.string.wrong_url_2)+" Move " + mediaList.get(position).getPath()+" to"+curFolder.path;
					toastOnUiThread(message);
				}
			}
			
			}catch(Exception e){
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			try{
			dismissProgressDialogLockOrUnlock();
			setMediasList();
			
			if(mediaList == null || mediaList.size() == 0){
				startActivity(new Intent(mContext, FoldHideListActivity.class));
				finish();
			}else{
				displayMediasList();
			}
				Session.isProcessing = false;
			}catch(Exception e){
				e.printStackTrace();
				Session.isProcessing = false;
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}

	}
	
	/**
	 * Sorts the given list in place by Session.MediaOrderType before it becomes mediaList, so
	 * callers give up their own order.
	 */
	public void setMediaList(List<Media> newMediaList){
		CommonUtils.sortMediaList(newMediaList,Session.MediaOrderType);
		mediaList = newMediaList;
	}

	/**
	 * Compares each selected file on its own against free space minus a 1 MB reserve; file sizes
	 * are not added up.
	 */
	public boolean checkAvaiableSpace(){
		// keep 1 MB (1024 * 1024 bytes) in reserve
		long freeSpaceLimit = FileUtils.getSDCardFreeSpace() - 1048576;
		
		for(Integer position : getChoosenItems()){
			Media media = mediaList.get(position);
			File file = new File(media.getFilePath());
			
			if (file.length() > freeSpaceLimit){
				LogManager.definedLog("No enough space to lock/unlock " + "File " + media.getFilePath());
				// Size in whole megabytes, rounded up by one. For example, 5,500,000 bytes /
				// 1,048,576 = 5 in long division, plus 1 gives "6MB.".
				spaceNeeded = file.length() / 1048576 + 1 + "MB.";
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void doLockOrUnLockSelection(int action){
		switch(action){
		case DIALOG_DELETE_HIDE://lock
			// Copies the selected media into tempList and restarts at index 0, so a new lock never
			// resumes an older run.
			tempList.clear();
			tempIndex = 0;
			for(Integer position : getChoosenItems()){
				tempList.add(mediaList.get(position));
			}
			attemplockImage();
			MyApp.getInstance().sendTrackEvent("list_action", "button_click", "Lock");
			break;
			
		case DIALOG_DELETE_RESTORE://unlock
		// Same snapshot for unlock; the permission check and the task work from tempList, not from
		// the selection.
		tempList.clear();
		tempIndex = 0;
		for(Integer position : getChoosenItems()){
			tempList.add(mediaList.get(position));
		}
			attempUnlockImage();	
		
		MyApp.getInstance().sendTrackEvent("list_action", "button_click", "UnLock");
			break;
		
		default:
			break;
		}
	}
        
	/**
	 * Checks every file in tempList, and one file without access is enough to show the warning
	 * instead of starting the task.
	 */
	protected void attempUnlockImage(){	
			
		 boolean isPermissionGived = true;
		// KitKat or greater: restoring to secondary external storage needs granted access
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				
			for(Media medTemp : tempList)
			{
				String path = medTemp.getPath();
				if(FileUtils.isSecondaryExternalStorageFile(path) && !CommonUtils.checkStorageAccess(getDB(),path))
				{
					isPermissionGived = false;
					break;
				}
			}
		}
		
		if(isPermissionGived){
		
			mUnlockImageTask = new UnlockImageTask();
			mUnlockImageTask.execute((Void)null);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.kitkat_extstorage_warin_dialog_title))
			.setMessage(getString(R.string.kitkat_extstorage_warin_dialog_message))
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK from the warning opens the restore picker. There the user picks a
					// top-level folder of primary external storage, and the files are restored
					// into it.
					showMenuDialog(3);
				}
			});;
			builder.show();		
		}
	}

	/**
	 * Hides the files in tempList from tempIndex onward. It stops at the first error or when the
	 * pause flag is set, and onPostExecute reports the result.
	 */
	protected class LockImageTask extends AsyncTask<Void, Void, StringBuffer>{

		/**
		 * Passed on to CommonUtils.hideMedia; false when the user confirmed the storage warning in
		 * attemplockImage.
		 */
		boolean isDel;
		
		public LockImageTask(boolean isDel){
			this.isDel=isDel;
		}
		protected void onPreExecute() {
			try{
			isLockProcessing = true;
			Session.isProcessing = true;
			LogManager.definedLog("LockImageTask onPreExecute.....");
			// The total counts only the files still to do. For example, with 10 files and 4 done
			// before a pause, the restarted dialog shows 6.
			showProgressDialogByTotal(mResources.getString(R.string.media_list_is_hiding), tempList.size()-tempIndex);
			}catch(Exception e){
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
		};

		@Override
		protected StringBuffer doInBackground(Void... params) {
			
			StringBuffer buffer = new StringBuffer();
			int current = 0;
			try{
			LogManager.definedLog("LockImageTask doInBackground.....");
			buffer.append(mResources.getString(R.string.media_list_lock_images_text));
			
			// tempIndex is checked against the pause flag before it advances, so the file that was
			// about to be processed is retried after resume.
			for(current = 0; tempIndex < tempList.size();current++){
				Media media = tempList.get(tempIndex);
				LogManager.definedLog("LockImageTask image path:" + media.getPath() + " image current/total:" + (tempIndex+1) + "/" + tempList.size() + ".....");
				if(isPauseLock)
					break;
				tempIndex++;
				// A non-null return is an error hint; it is added to the result and stops the
				// loop, and the files after it stay in tempList.
				String hint = CommonUtils.hideMedia((Activity)mContext,getDB(),getFileDB(),media, dbHelper,isDel);
				if(hint!=null){
					buffer.append("("+hint+")");
					break;
				}
				incrementProcess(1);
			}
			LogManager.definedLog("LockImageTask write database to file.....");
			
			}catch(Exception e){
				Session.isProcessing = false;
				e.printStackTrace();
				// On an exception the position is added to the result. For example, a failure on
				// the third of 10 files adds " 3/10".
				buffer.append(" ").append(current + 1).append("/").append(tempList.size());
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return buffer;
		}
		
		
		@Override
		protected void onPostExecute(StringBuffer result) {
			try{
			isLockProcessing = false;
			dismissProgressDialogLockOrUnlock();
			// A paused task skips the toast and reload, because the search on resume restarts it
			// and refreshes the list.
			if(!isPauseLock){
				LogManager.definedLog("LockImageTask onPostExecute.....");
				// The result equals the bare lock text only when nothing was added to it, which
				// means every file was hidden without a hint or exception.
				if(mResources.getString(R.string.media_list_lock_images_text).equals(result.toString())){
					Toast.makeText(mContext , mResources.getString(R.string.media_hide_success) , Toast.LENGTH_SHORT).show();
				}else{
					result.append(" " + mResources.getString(R.string.failure));
					Toast.makeText(mContext , result.toString(), Toast.LENGTH_SHORT).show();
				}
				setMediasList();
				if(mediaList == null || mediaList.size() == 0){
					DialToEnter.startMain(AbstractMediaActivity.this);
					finish();
				}else{
					displayMediasList();
				}	
			}
			Session.isProcessing = false;
			}catch(Exception e){
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Restores the files in tempList from tempIndex onward. Unlike locking, it keeps going past
	 * files that return a hint and collects every hint in the result.
	 */
	protected class UnlockImageTask extends AsyncTask<Void, Void, StringBuffer>{

		protected void onPreExecute() {
			try{
			isUnLockProcessing = true;
			Session.isProcessing = true;
			LogManager.definedLog("UnlockImageTask onPreExecute.....");
			// As with locking, the total counts only the files left from tempIndex.
			showProgressDialogByTotal(mResources.getString(R.string.media_list_is_restoring), tempList.size()-tempIndex);
			}catch(Exception e){
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
		};

		@Override
		protected StringBuffer doInBackground(Void... params) {
			
			StringBuffer buffer = new StringBuffer();
			int current = 0;
			try
			{
				buffer.append(mResources.getString(R.string.media_list_unlock_images_text));
				mimeTypes = new String[tempList.size()];
			
				int j =0;
				
				LogManager.definedLog("UnlockImageTask start.....");
				
				// The loop also stops when the next vault file cannot be reached, the activity
				// paused, or external storage is unmounted. In those cases the remaining files
				// stay in tempList and no error is added.
				for(current = 0;tempIndex<tempList.size() && isPathAccessible(tempList.get(tempIndex).getVaultyPath()) && !isPauseUnLock && isExternalSotrageMounted(); )
				{
					Media media = tempList.get(tempIndex);
					tempIndex++;
					String path = media.getPath();
					LogManager.definedLog("UnlockImageTask image path:" + path + " image current/total:" + (current+1) + "/" + tempList.size() + ".....");
					mimeTypes[j] = media.getMimeType();
					// Restores the file to media.getPath(), which the restore picker may have
					// pointed at a new folder.
					String hint = CommonUtils.restoreOriginalMedia(mContext ,getDB(),getFileDB(),media, dbHelper);
					
					// Asks the system media scanner to index the restored file so it shows in
					// public media queries.
					Uri contentUri = Uri.parse("file://" + media.getPath());

					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
					sendBroadcast(mediaScanIntent);
									

				if(hint!=null){
					buffer.append("("+hint+")");
				}
				current++;
				j++;
				incrementProcess(1);
			}
				
			
			LogManager.definedLog("UnlockImageTask end.....");
			LogManager.definedLog("UnlockImageTask write database to file start.....");	
			LogManager.definedLog("UnlockImageTask write database to file end.....");

			}catch(Exception e){
				Session.isProcessing = false;
				e.printStackTrace();
				buffer.append(" ").append(current + 1).append("/").append(tempList.size());
				LogManager.definedLog(LogManager.getTrace(e));
			}
			return buffer;
		}
		
		
		@Override
		protected void onPostExecute(StringBuffer result) {
			try{
			isUnLockProcessing = false;
			// Skipped when paused, for the same reason as in LockImageTask; the resumed search
			// restarts the task.
			if(!isPauseUnLock){
				// A result equal to the bare unlock text means no file returned a hint and no
				// exception occurred.
				if(mResources.getString(R.string.media_list_unlock_images_text).equals(result.toString()))
					Toast.makeText(mContext , mResources.getString(R.string.media_restore_success) , Toast.LENGTH_SHORT).show();
				
				else{
					result.append(" " + mResources.getString(R.string.failure));

					Toast.makeText(mContext , result.toString(), Toast.LENGTH_SHORT).show();
				}
				setMediasList();
				dismissProgressDialogLockOrUnlock();
	
				if(mediaList == null || mediaList.size() == 0){
					startActivity(new Intent(mContext, FoldHideListActivity.class));
					finish();
				}else{
					displayMediasList();
				}
			}
			Session.isProcessing = false;
			
			LogManager.definedLog("UnlockImageTask onPostExecute.....");
			}catch(Exception e){
				Session.isProcessing = false;
				e.printStackTrace();
				LogManager.definedLog(LogManager.getTrace(e));
			}
			super.onPostExecute(result);
		}
	}

}
