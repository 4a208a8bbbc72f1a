/*
 * Holds app-wide settings: scale factors, pixel size limits, a log file name, page keys and two
 * tag strings. The numeric fields are static but not final, so a change made at run time is seen
 * by every reader.
 */
package com.ellelia.vaultypro.constants;

public class Constants {

	public static float maxScaleWidth = 0.47f;
	public static float maxScale500 = 0.32f;
	public static float maxScale350 = 0.13f;
	public static float maxScale1000 = 0.8f;
	public static float maxScale1500 = 1.5f;

	public static int heightLimit350 = 350;
	public static int widthLimit350 = 350;
	public static int heightLimit1000 = 1500;
	public static int widthLimit1000 = 1500;

	public final static String LOG_FILE = "PhotoSafe.log";

	public static final String PAGE = "page";
	public static final String FOLD_LIST_PAGE = "fold_list_page";
	public static final String SETTING_PAGE = "setting_page";

	public final static String UPDATE_PRIVATE_MEDIA_TO_DBS = "UPDATE_PRIVATE_MEDIA_TO_DBS";
	public final static String INSERT_USER_INFO_TO_DATABASE = "INSERT_USER_INFO_TO_DATABASE";

}
