/*
 * Static getters and setters over the app's private "vaultypro" SharedPreferences. They cover the
 * password, the security question text, the dial-to-enter switches and codes, the migration flag,
 * and the one-time tip flags. Every method first calls ensureInit, which opens the preferences
 * once and caches them in a static field for all later calls. Each setter writes with commit(),
 * which saves to disk before it returns. Each getter returns a fixed default when its key has
 * never been written.
 */
package com.ellelia.vaultypro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	/**
	 * This field is set by the first call from any Context and is shared by every later call. A
	 * Context passed after that is ignored.
	 */
	private static SharedPreferences mSharedPreferences;
	private static final String PASSWORD = "password";
	private static final String QUESTION = "question";
    private static final String MIGRATE_VAULTYPRO_RESULT = "migration_vaultypro_result";
	
    private static void ensureInit(Context context) {
        if (mSharedPreferences == null) {
            // MODE_PRIVATE keeps the file readable only by this app.
            mSharedPreferences = context.getSharedPreferences(
            		"vaultypro", Context.MODE_PRIVATE);
        }
    }
    
    public static String getPassword(Context context) {
        ensureInit(context);
        // Returns an empty string until setPassword has stored a value.
        return mSharedPreferences.getString(PASSWORD, "");
    }

    public static void setPassword(Context context, String pwd) {
        ensureInit(context);
        mSharedPreferences.edit().putString(PASSWORD, pwd).commit();
    }
    
    public static void resetSharedPreferences(Context context){
    	ensureInit(context);
		// Removes every key in the file, not only the password. That includes the question text,
		// the dial switches and codes, the migration flag and the tip flags.
		mSharedPreferences.edit().clear().commit();
    }
    
    public static void setAnswer(Context context, String question, String answer){
    	ensureInit(context);
    	// The stored value is rebuilt from the text already under QUESTION plus the new question
    	// and answer. The result then replaces that key as a whole, which is why getAnswer is read
    	// first.
    	String content = CommonUtils.FormatQuestionAndAnswer(getAnswer(context), question, answer);
    	mSharedPreferences.edit().putString(QUESTION, content).commit();
    }
    
    public static String getAnswer(Context context){
    	ensureInit(context);
        return mSharedPreferences.getString(QUESTION, "");
    }
    
    public static boolean getHideAppIconOrNotOld(Context context){
    	ensureInit(context);
	    // This reads the single legacy key. removeOldHideAppIconOrNot deletes it. The separate
	    // photo and camera switches use the keys with the _1 and _2 suffixes.
	    return mSharedPreferences.getBoolean("setting_dialtoenter_key", false);
    }
    
    public static void removeOldHideAppIconOrNot(Context context){
    	ensureInit(context);
	    mSharedPreferences.edit().remove("setting_dialtoenter_key").commit();
    }
    
    public static boolean getHidePhotoSafeOrNot(Context context){
    	ensureInit(context);
	    return mSharedPreferences.getBoolean("setting_dialtoenter_key_1", false);
    }
    
    public static boolean getHideCameraOrNot(Context context){
    	ensureInit(context);
	    return mSharedPreferences.getBoolean("setting_dialtoenter_key_2", false);
    }
    
    public static void setHidePhotoSafeOrNot(Context context, boolean isChecked){
    	ensureInit(context);
	    mSharedPreferences.edit().putBoolean("setting_dialtoenter_key_1", isChecked).commit();
    }
    
    public static void setHideCameraOrNot(Context context, boolean isChecked){
    	ensureInit(context);
	    mSharedPreferences.edit().putBoolean("setting_dialtoenter_key_2", isChecked).commit();
    }
    
    public static void setDialPhotoSafePassword(Context context, String dialPhotoSafePassword){
    	ensureInit(context);
	    mSharedPreferences.edit().putString("setting_dialtoenter_password_1", dialPhotoSafePassword).commit();
    }
    
    
    public static void setDialCameraPassword(Context context, String dialCameraPassword){
    	ensureInit(context);
	    mSharedPreferences.edit().putString("setting_dialtoenter_password_2", dialCameraPassword).commit();
    }
    
    public static String getDialPhotoSafePassword(Context context){
    	ensureInit(context);
	    // Returns a built-in default code until setDialPhotoSafePassword saves one. The camera
	    // code below works the same way with its own default.
	    return mSharedPreferences.getString("setting_dialtoenter_password_1", "2222");
    }
    
    public static String getDialCameraPassword(Context context){
    	ensureInit(context);
	    return mSharedPreferences.getString("setting_dialtoenter_password_2", "4444");
    }
    
    public static void setMigrationVaultyproResult(Context context, boolean successOrNot){
        ensureInit(context);
        mSharedPreferences.edit().putBoolean(MIGRATE_VAULTYPRO_RESULT, successOrNot).commit();
    }

    public static boolean getMigrationVaultyproResult(Context context){
        ensureInit(context);
        // Returns false while the key is unset. Because of this, storage that has never recorded a
        // migration reads as not yet migrated.
        return mSharedPreferences.getBoolean(MIGRATE_VAULTYPRO_RESULT, false);
    }

    public static boolean getKitkatImageLockWarning(Context context){
        ensureInit(context);
        // Returns false until the warning flag is set. The tip flags below also return false until
        // they are written.
        return mSharedPreferences.getBoolean("setting_kitkat_image_lock", false);
    }

    public static void setKitkatImageLockWarning(Context context, boolean successOrNot){
        ensureInit(context);
        mSharedPreferences.edit().putBoolean("setting_kitkat_image_lock", successOrNot).commit();
    }

    public static boolean getIsPWDSetTipsRead(Context context){
        ensureInit(context);
        return mSharedPreferences.getBoolean("tips_pwdset_read", false);
    }

    public static void setIsPWDSetTipsRead(Context context, boolean isRead){
        ensureInit(context);
        mSharedPreferences.edit().putBoolean("tips_pwdset_read", isRead).commit();
    }

    public static boolean getIsAntiLostTipsRead(Context context){
        ensureInit(context);
        return mSharedPreferences.getBoolean("tips_antilost_read", false);
    }

    public static void setIsAntiLostTipsRead(Context context, boolean isRead){
        ensureInit(context);
        mSharedPreferences.edit().putBoolean("tips_antilost_read", isRead).commit();
    }
}
