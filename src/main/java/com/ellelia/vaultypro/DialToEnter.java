/*
 * Handles a broadcast carrying a dialed phone number and launches an activity when that number
 * matches a stored password. The main password or the photo-safe dial password opens
 * FoldListActivity, or FoldListActivityFake when the photo safe is hidden. The camera dial
 * password opens PrivateCameraActivity or its Fake variant, according to the camera hide flag. For
 * a matched number the broadcast is aborted and its result data nulled before the launch. Static
 * helpers toggle the FoldListActivity and PrivateCameraActivity components and start the main list
 * screen.
 */
package com.ellelia.vaultypro;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ellelia.vaultypro.camera.PrivateCameraActivity;
import com.ellelia.vaultypro.camera.PrivateCameraActivityFake;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.PreferencesUtil;

public class DialToEnter extends BroadcastReceiver {
	/**
	 * Static flag set to true when the main password was dialed; nothing in this receiver resets
	 * it.
	 */
	public static boolean isComingFromDialPin;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent==null){
			return;
		}
		
		
		//数据的升级  老版本是可以隐藏应用图标的   新版本没有图标可以隐藏    现在如果是老版本隐藏了应用图标  升级时那么就要把两个都置为隐藏的
		if(PreferencesUtil.getHideAppIconOrNotOld(context)){
			PreferencesUtil.setHidePhotoSafeOrNot(context, true);
			PreferencesUtil.setHideCameraOrNot(context, true);
			PreferencesUtil.removeOldHideAppIconOrNot(context);
		}
		
		
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		
		// A missing or empty number ends handling here, after the migration step.
		if(TextUtils.isEmpty(number)){
			return;
		}
		
		
		
		
		
		
		// The photo-safe branch is tested first, so a number that also equals the camera password
		// opens the photo safe.
		if(number.equals(PreferencesUtil.getPassword(context))||number.equals(PreferencesUtil.getDialPhotoSafePassword(context))){
			// The component is enabled before the launch because startActivity cannot start a
			// disabled activity component.
			enablePhotoShortCut(context);
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if(PreferencesUtil.getHidePhotoSafeOrNot(context)){
				
				mainIntent.setClass(context, FoldListActivityFake.class);				
			}else{
				mainIntent.setClass(context, FoldListActivity.class);
			}
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only the main password marks the intent with action "XXX" and sets the flag; the
			// photo-safe dial password keeps ACTION_MAIN.
			if (number.equals(PreferencesUtil.getPassword(context))) {
				mainIntent.setAction("XXX");
				isComingFromDialPin=true;
			}
			abortBroadcast();
			setResultData(null);//这样可以结束打电话
			context.startActivity(mainIntent);
			
			// After the launch, the component is disabled again if the photo safe is hidden.
			if(PreferencesUtil.getHidePhotoSafeOrNot(context)){
				disablePhotoShorCut(context);
			}else{
				enablePhotoShortCut(context);
			}

		}else if(number.equals(PreferencesUtil.getDialCameraPassword(context))){
			// Any exception in the camera branch is logged and swallowed, so the receiver does not
			// crash.
			try{
			enableCameraShortCut(context);
			Intent mainIntentCamera = new Intent(Intent.ACTION_MAIN);
			mainIntentCamera.addCategory(Intent.CATEGORY_LAUNCHER);
			if(PreferencesUtil.getHideCameraOrNot(context)){
				
				mainIntentCamera.setClass(context, PrivateCameraActivityFake.class);				
			}else{
				mainIntentCamera.setClass(context, PrivateCameraActivity.class);
			}
			mainIntentCamera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (number.equals(PreferencesUtil.getPassword(context))) {
				mainIntentCamera.setAction("XXX");
				isComingFromDialPin=true;
			}
			abortBroadcast();
			setResultData(null);//这样可以结束打电话
			context.startActivity(mainIntentCamera);
			if(PreferencesUtil.getHideCameraOrNot(context)){
				disableCameraShorCut(context);
			}else{
				enableCameraShortCut(context);
			}
			}catch (Exception e) {
				LogManager.definedLog(LogManager.getTrace(e));
			}
		}
		
		
	}

	
	
	    /**
	     * The four toggles pass DONT_KILL_APP so that changing a component's state does not kill
	     * the running process.
	     */
	    public static void enablePhotoShortCut(Context mContext){
		String pkg = mContext.getPackageName();
		String cls = FoldListActivity.class.getName();
		ComponentName componentName = new ComponentName(pkg, cls);		
		mContext.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
	   }
	    
	    public static void enableCameraShortCut(Context mContext){
			String pkg = mContext.getPackageName();
			String cls = PrivateCameraActivity.class.getName();
			ComponentName componentName = new ComponentName(pkg, cls);		
			mContext.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
	    
	    public static void disablePhotoShorCut(Context mContext){
			String pkg = mContext.getPackageName();
			String cls = FoldListActivity.class.getName();
			ComponentName componentName = new ComponentName(pkg, cls);		
			mContext.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			
		}
	    
	    public static void disableCameraShorCut(Context mContext){
			String pkg = mContext.getPackageName();
			String cls = PrivateCameraActivity.class.getName();
			ComponentName componentName = new ComponentName(pkg, cls);		
			mContext.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			
		}
	    
	    /**
	     * Picks the Fake variant when the photo safe is hidden; CLEAR_TOP removes any activities
	     * above an existing instance of the target.
	     */
	    public static void startMain(Context mContext){
	    	Intent lastMain;
			if (PreferencesUtil.getHidePhotoSafeOrNot(mContext)) {
				lastMain = new Intent(mContext,
						FoldListActivityFake.class);				
			} else {
				
				lastMain = new Intent(mContext,
						FoldListActivity.class);
			}	    	
	    	lastMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(lastMain);
	    }
	    
	    
	    /**
	     * Same target choice as startMain, still keyed on the photo-safe flag, but with
	     * ACTION_VIEW set on the intent.
	     */
	    public static void startMainForCamera(Context mContext){
	    	Intent lastMain;
			if (PreferencesUtil.getHidePhotoSafeOrNot(mContext)) {
				lastMain = new Intent(mContext,
						FoldListActivityFake.class);				
			} else {
				
				lastMain = new Intent(mContext,
						FoldListActivity.class);
			}
			lastMain.setAction(Intent.ACTION_VIEW);
	    	lastMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(lastMain);
	    }
	    
	    /**
	     * Always targets FoldListActivityFake, using the caller's action and CLEAR_TOP.
	     */
	    public  static void startMain(Context context,String action){
	    	Intent privacyIntent = new Intent(context, FoldListActivityFake.class);
	   		privacyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   		privacyIntent.setAction(action);
	   		context.startActivity(privacyIntent);
	    }
	    

	
	
}
