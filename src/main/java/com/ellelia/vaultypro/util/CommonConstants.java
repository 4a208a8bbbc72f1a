/*
 * Holds app-wide constants, chiefly the folder layout under the external storage root. Static
 * fields initialize in textual order, so getSdcardpath fills sdcard_path first and every path
 * below builds on that value. The derived paths are final strings fixed when the class loads, so
 * assigning sdcard_path later changes none of them.
 */
package com.ellelia.vaultypro.util;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class CommonConstants {
public static final 	String APP_NAME=				"vaultypro";
public static final		int		MEDIA_REQUEST_CODE=		1;
public static final 	int		MEDIA_RESULT_CODE_NO_MEDIA=		10;
public static final		int		CHECK_SD_CARD_DELAY_TIME=		3000;
public static final		String	LOST_AND_FOUND_FOLDER_NAME = "lost+found";
public static final 	int SETTING_ORIGINAL_PASSWORD_MODEL  = 1;
public static final 	int SETTING_NEW_PASSWORD_MODEL  = 2;
public static final 	int SETTING_AGAIN_PASSWORD_MODEL = 3;
public static final		String NUM_0="0";
public static final		String NUM_1="1";
public static final		String NUM_2="2";
public static final		String NUM_3="3";
public static final		String NUM_4="4";
public static final		String NUM_5="5";
public static final		String NUM_6="6";
public static final		String NUM_7="7";
public static final		String NUM_8="8";
public static final		String NUM_9="9";
public static	String sdcard_path =	getSdcardpath();
public static	final String OLD_VAULTYPRO_PATH = sdcard_path + "/vaultypro";
/**
 * For a root of /storage/emulated/0 this is /storage/emulated/0/.photosafe, and
 * VAULTYPRO_IMAGE_PATH becomes /storage/emulated/0/.photosafe/camera/images.
 */
public static	final String VAULTYPRO_MIGRATION_TO_PATH  =  sdcard_path+"/.photosafe";

public static	final String VAULTYPRO_PATH = 	VAULTYPRO_MIGRATION_TO_PATH+"/camera";
public static	final String VAULTYPRO_IMAGE_PATH = VAULTYPRO_PATH+"/images";
public static	final String VAULTYPRO_VIDEO_PATH = VAULTYPRO_PATH+"/videos";
public static	final String VAULTY_MEDIA_SUFFIX=".txt";
public static	final String VAULTY_MEDIA_SUFFIX_2="--";

public	static	final Uri 	STORAGE_URI =Uri.parse("content://media/external/images/media");
public  static	final Uri   THUMB_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
public static final String 	VAULTYPRO_IMAGE_THUMBNAIL_PATH = VAULTYPRO_IMAGE_PATH+"/.nomedia";
public static final int LOGO_SIZE=60;
public static final int GRID_LOGO_SIZE=120;

public static final int IMAGE_VIEW=1;
public static final int VIDEO_VIEW=2;

/*LogFile*/
public static final String VAULTYPRO_LOGFILE_PATH = VAULTYPRO_MIGRATION_TO_PATH+"/PhotoSafe.log";


/*Video*/
public static final Uri   VIDEO_STORAGE_URI = Uri.parse("content://media/external/video/media");
public static final String MIMETYPE_IMAGE = "image";
public static final String MIMETYPE_VIDEO = "video";
public static final float IMAGE_SCALING = 1.25f;

public static final String IS_APP_FIRST_LOAD = "is_app_first_load";
public static final String LOST_AND_FOUND_PATH = sdcard_path+"/DCIM/lost+found";
/**
 * Unlike the other folder paths this one ends with a slash, so a file name can be appended
 * directly.
 */
public static String SYSTEM_IMAGE_PATH = sdcard_path+"/DCIM/Camera/";
public static String MEDIA_DETAIL_PAGER_VIEWTAG="media_view_tag";
public static int currentModel;

public static final String VAULTYPRO_PERSONAL_INFO_PATH = VAULTYPRO_PATH + "/personal_info";
public static final String VAULTYPRO_PERSONAL_INFO_FILE_NAME ="userinfo.cfg"; 
public static final String VAULTYPRO_PERSONAL_INFO_FILE_NAME_DEPRECATED ="userinfo.cfg.deprecated"; 
public static final String VAULTYPRO_PERSONAL_INFO_SEPARATOR_1 = "&V&";
public static final String VAULTYPRO_PERSONAL_INFO_SEPARATOR_2 = "#V#";

public static final String ACTION_QUIT_APP = "action_quit_app";

/**
 * Get current external sdcard path
 * 
 * */
public static String getSdcardpath(){
    // No mount state is checked; the /mnt/sdcard fallback is used only for a null or empty result.
    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    if (sdPath == null || sdPath.length() <= 0)
    {
    	return "/mnt/sdcard";
    }
    return sdPath;
}
}
