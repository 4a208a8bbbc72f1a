/*
 * Launches the system camera for a photo or video and moves the result into the app's private
 * folders. onActivityResult picks a task. LoadTask copies the file named by the returned
 * media-store URI, saves a 60-pixel thumbnail, records the item in the app database and a backup
 * database file, then deletes the media-store entry. LoadBitmapTask stores the small returned
 * bitmap in the same way. The static flag set by startImage or startVideo and the name fields
 * filled by initImageNewFile or initVideoNewFile are the state these steps share.
 */
package com.ellelia.vaultypro.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.Capture;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrivateCameraActivity extends Activity {
	private Context mContext;
	/**
	 * Used as the request code for both capture kinds; onActivityResult does not compare it, so
	 * the media kind comes from flag.
	 */
	private static final int SYSTEMCAPTURE = 0x1;
	private Capture mCapture;
	/**
	 * Set together by initImageNewFile or initVideoNewFile and read later by the tasks,
	 * handlerNewCapture and getDefaultImagePath.
	 */
	private String newFileName;
	private String newFilePath;
	private String oldFileName;

	private ProgressDialog mProgressDialog;

	private SQLiteDatabase db;
	private DataBaseHelper dbHelper;
	
	private SQLiteDatabase filedb;
	
    private Button image_button;
    private Button video_button;
    
	// 1 = image capture, 2 = video capture
	private static int flag;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the quit broadcast finishes this
	 * screen and asks the app to exit.
	 */
	private BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			MyApp.getInstance().exit();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vaultypo_camera);
		
		registerReceiver(mQuitAppReceiver, new IntentFilter(CommonConstants.ACTION_QUIT_APP));
		
		mContext = this;
		initProgressDialog();
		findViews();
		initViews();
	}
	
	@Override
	protected void onResume() {
		 //check sd
		 CommonUtils.checkSDCardAlive(mContext);
		 super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mQuitAppReceiver);
		super.onDestroy();
	}
	
	private void findViews(){
		image_button = (Button)this.findViewById(R.id.image_button);
		video_button = (Button)this.findViewById(R.id.video_button);
	}
	
	private void initViews(){
		image_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startImage();
			}
		});
		
		video_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startVideo();
			}
		});
	}
	private void initImageNewFile(String fileSuffix) {
		// oldFileName is 14 timestamp digits plus the suffix; newFileName appends "--" and the
		// epoch milliseconds, so two captures in the same second still get different private
		// names.
		oldFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + fileSuffix;
		newFileName = oldFileName+ "--"+ System.currentTimeMillis();
		
		newFilePath = CommonConstants.VAULTYPRO_IMAGE_PATH+"/"+newFileName;
		// The private folder must exist before anything writes to newFilePath.
		File f = new File(CommonConstants.VAULTYPRO_IMAGE_PATH);
		if(!f.exists()){
			f.mkdirs();
		}
		
	}
	
	/**
	 * Same naming as initImageNewFile, but under the private video folder.
	 */
	private void initVideoNewFile(String fileSuffix) {
		oldFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + fileSuffix;
		newFileName = oldFileName+ "--"+ System.currentTimeMillis();
		
		newFilePath = CommonConstants.VAULTYPRO_VIDEO_PATH+"/"+newFileName;
		File f = new File(CommonConstants.VAULTYPRO_VIDEO_PATH);
		if(!f.exists()){
			f.mkdirs();
		}
		
	}
	private void startImage(){
		// Set before launching so getCapture and the tasks pick the image columns, decoder and
		// media type.
		flag = 1;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, SYSTEMCAPTURE);
	}
	private void startVideo(){
		flag = 2;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(intent, SYSTEMCAPTURE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with a URI points to a full file in the media store. Without one, only the
		// small bitmap in the "data" extra is available, and LoadBitmapTask handles it.
		if (resultCode == RESULT_OK&&data!=null) {
			Uri uri = data.getData();
			if(uri!=null){
				mCapture = getCapture(uri);
				new LoadTask().execute();
			}else{
				captureBitmap = (Bitmap) data.getExtras().get("data");
		        new LoadBitmapTask().execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Capture getCapture(Uri uri){
    	Capture capture = new Capture();
    	Cursor cursor = null;
    	try {
    		// Column 0 is the file path (DATA) and column 1 the display name; a flag other than 1
    		// or 2 leaves cursor null and returns an empty Capture.
    		switch (flag) {
			case 1:
				cursor = getContentResolver().query(uri,      
                        new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME },       
                        null, null, null);
				break;
			case 2:
				cursor = getContentResolver().query(uri,      
                        new String[] { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME },       
                        null, null, null);
				break;
			}
    		if(cursor!=null&&cursor.getCount()>0){
    			cursor.moveToFirst();
		        // Every row overwrites the same Capture, so with several rows the last one wins.
		        while (!cursor.isAfterLast()){
			        capture.setName(cursor.getString(1));
			        capture.setPath(cursor.getString(0));
			        capture.setUri(uri);
			        cursor.moveToNext();
		        }
    		}
    	}catch(Exception e){
    		// Query errors are only logged, and the possibly empty Capture is still returned.
    		LogManager.definedLog(LogManager.getTrace(e));
    	}finally{
    		if(cursor!=null){
    			cursor.close();
    		}
    	}
    	return capture;
		
    }
    
	private void deleteMediaStore(Uri uri){
		ContentResolver resolver =mContext.getContentResolver();      
		LogManager.definedLog("PrivateCameraActivity deleteMediaStore file:"+uri);      
		resolver.delete(uri, null, null);      
	}
	 
	private String getSuffix(String fileName){
        // A null or empty name falls back to ".jpg"; otherwise the suffix runs from the last dot,
        // e.g. "clip.mp4" gives ".mp4".
        if((fileName==null)||(fileName.length()==0)) return ".jpg";
        return fileName.substring(fileName.lastIndexOf("."),fileName.length());
	}

	private void handlerNewCapture(){
		mCapture.setName(oldFileName);
		String path = mCapture.getPath();
		// Keeps the original folder and adds a month subfolder, so "/x/DCIM/a.jpg" becomes
		// "/x/DCIM/Camera " plus year and month, which then gets oldFileName appended.
		path = path.substring(0,path.lastIndexOf("/")+1)+createFileNameByDate();
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		mCapture.setPath(path+"/"+oldFileName);
	}
	
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
	}

	protected void showProgressDialog(String msg) {
		if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
			mProgressDialog.setMessage(msg);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}
	}

	protected boolean isProcessingDialog() {
		return (mProgressDialog != null && mProgressDialog.isShowing());
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	class LoadTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the new names are ready before any
			// file work; the suffix comes from the capture's display name.
			showProgressDialog(getResources().getString(R.string.process_message));
			switch (flag) {
    		case 1:
    			initImageNewFile(getSuffix(mCapture.getName()));
				break;
    		case 2:
    			initVideoNewFile(getSuffix(mCapture.getName()));
				break;
    		}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				int pixels = 60;
				Bitmap bitmap = null;
				switch (flag) {
				case 1:
					bitmap = FileUtils.decodeFile(mCapture.getPath(),pixels,pixels);
					break;
				case 2:
					// The video id is the URI's last path segment parsed as an int, e.g. a URI
					// ending in "/42" gives 42; a non-numeric segment throws into the catch.
					bitmap = ThumbnailUtils.createVideoThumbnailById(Integer.parseInt(mCapture.getUri().toString().substring(mCapture.getUri().toString().lastIndexOf("/")+1)));
					break;
				}
				ThumbnailUtils.saveVaultyImageThumbnail(bitmap, newFileName);
				// The copy must run before handlerNewCapture, which replaces the capture path this
				// stream reads from.
				FileUtils.CopyStream(new FileInputStream(new File(mCapture.getPath())),new FileOutputStream(new File(newFilePath)));
				handlerNewCapture();
				Media media =null;
				switch (flag) {
				case 1:
					// The record pairs the private copy with the rewritten month-folder path.
					media = CommonUtils.getMediaImage(newFilePath, mCapture.getPath());
					break;
				case 2:
					media = CommonUtils.getMediaVideo(newFilePath, mCapture.getPath());
					break;
				}
				// The same record goes to both databases, and then both are closed; getDB and
				// getFileDB reopen them on the next capture.
				DBUtil.insertMediaToDB(getDB(), media);
				DBUtil.insertMediaToDB(getFileDB(), media);
				DBUtil.closeDB(dbHelper, db);
				DBUtil.closeDB(null, filedb);
				// Runs last, so any earlier exception skips it and the media-store entry stays.
				deleteMediaStore(mCapture.getUri());
			} catch (Exception e) {
				if (isProcessingDialog()){
					dismissProgressDialog();
				}
				LogManager.definedLog(LogManager.getTrace(e));
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isProcessingDialog()){
				dismissProgressDialog();
			}
			super.onPostExecute(result);
		}

	}

	private SQLiteDatabase getDB() {
		// Builds a fresh helper whenever the database was never opened or was closed after a
		// previous save.
		if (db == null || !db.isOpen()) {
			dbHelper = new DataBaseHelper(getApplicationContext(), DataBaseHelper.DATABASE_NAME,
				null, DataBaseHelper.DATABASE_VERSION);
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}
	
	public SQLiteDatabase getFileDB() {
		if(filedb==null||!filedb.isOpen()){
			try{
				String dbPath = CommonConstants.VAULTYPRO_PATH+"/vaultypro_BackupDataBase.db";
				// On failure the error is only logged, so the returned database may be null.
				filedb = SQLiteDatabase.openOrCreateDatabase(FileUtils.openOrCreateFile(CommonConstants.VAULTYPRO_PATH, dbPath),null);
				FileDataBaseHelper.Create(filedb);
			}catch(Exception e){
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
		return filedb;
	}
	
	private String createFileNameByDate() {
		// "Camera " followed by the four-digit year, a dot and the two-digit month.
		return "Camera " +  new SimpleDateFormat("yyyy.MM").format(new Date());
	}
	
	private Bitmap captureBitmap;
	
	class LoadBitmapTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources().getString(R.string.process_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				saveBitmapToPrivate(captureBitmap);
			} catch (Exception e) {
				if (isProcessingDialog()){
					dismissProgressDialog();
				}
				LogManager.definedLog(LogManager.getTrace(e));
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isProcessingDialog()){
				dismissProgressDialog();
			}
			super.onPostExecute(result);
		}

	}
	
	private void saveBitmapToPrivate(Bitmap bitmap){
		try {
			// No source file exists on this path, so the name always ends in ".jpg" and the
			// thumbnail comes from a scaled copy of the bitmap.
			initImageNewFile(".jpg");
			Bitmap b= decodeBitmap(bitmap, 60, 60);
			ThumbnailUtils.saveVaultyImageThumbnail(b, newFileName);
			FileOutputStream outputStream= new FileOutputStream(new File(newFilePath));
			// The full returned bitmap, not the scaled copy, is written to newFilePath.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			// The second path points into a month folder under the system image path, built from
			// oldFileName.
			Media media = CommonUtils.getMediaImage(newFilePath, getDefaultImagePath());
			DBUtil.insertMediaToDB(getDB(), media);
			DBUtil.insertMediaToDB(getFileDB(), media);
			DBUtil.closeDB(dbHelper, db);
			DBUtil.closeDB(null, filedb);
		} catch (Exception e) {
			LogManager.definedLog(LogManager.getTrace(e));
		} 
	}
	
	private String getDefaultImagePath() {
		String path = CommonConstants.SYSTEM_IMAGE_PATH+createFileNameByDate();
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		return path+"/"+oldFileName;
	}
	private Bitmap decodeBitmap(Bitmap bitmap, int dst_width, int dst_height) {
		Bitmap dstBitmap = null; 
		try {
			int bitmap_width = bitmap.getWidth();  
		    int bitmap_height = bitmap.getHeight();  
		    float scale;  
		    // Scales by the longer side so the result fits the target box: 1200x800 with 60 gives
		    // scale 0.05 and a 60x40 bitmap; a square image takes the height branch.
		    if (bitmap_width>bitmap_height){  
		       scale = (float)dst_width/bitmap_width;  
		    }else{  
		       scale = (float)dst_height/bitmap_height;  
		    }  
		    Matrix matrix = new Matrix(); 
		    matrix.setScale(scale, scale); 
		    dstBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_width, bitmap_height, matrix, true);
		}catch(OutOfMemoryError e){
			LogManager.definedLog(LogManager.getTrace(e));
		}
		return dstBitmap;
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back switches Session to public image mode, finishes and kills the whole process; every
        // key, back or not, returns true and is consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
        	finish();
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
		return true;
    }
}
