/*
 * Holds state for the whole process in static fields. These cover access and password flags, the
 * current folder paths and shared media list, screen metrics, view rotation and matrix, page and
 * image position, image source mode and sort order. The values last only as long as the process
 * does.
 */
package com.ellelia.vaultypro.util;

import android.graphics.Matrix;

import com.ellelia.vaultypro.model.Media;

import java.util.List;

public class Session {

	public static boolean isUserAccessible = true;

	/**
	 * The constant groups reuse the same numbers. FILE_MODE_PUBLIC and DETAIL_PAGE are both 3, so
	 * compare a value only against constants from its own group.
	 */
	public static final int FILE_MODE_PUBLIC = 3;
	public static final int FILE_MODE_PRIVATE = 4;

	public static String current_fold_path = "";
	public static String current_public_media_dir_path = "";

	public static List<Media> sharedMediaList;

	public static final int DETAIL_PAGE = 3;

	public static final int LIST_PAGE = 2;

	public static boolean executingScanDBActivity = false;

	public static final int IMAGE_SOURCE_MODE_PUBLIC = 1;
	public static final int IMAGE_SOURCE_MODE_HIDDEN = 2;


	public static int screen_width;
	public static int screen_height;
	public static float density;

	public static boolean isProcessing = false;

	public static int rotate;
	public static Matrix savedMatrix;

	public static boolean IsPasswordEntered = false;

	/**
	 * True while a migration of the old vault folder runs, so a second one does not start.
	 */
	public static boolean IsMigrating = false;

	public static int curPage=0;

	public static int current_image_position;

	/**
	 * Starts at IMAGE_SOURCE_MODE_PUBLIC. The other mode in the same group is
	 * IMAGE_SOURCE_MODE_HIDDEN.
	 */
	public static int IMAGE_SOURCE_MODE = IMAGE_SOURCE_MODE_PUBLIC;

	public static final int MEDIA_ORDER_BY_NAME = 0;
	public static final int MEDIA_ORDER_BY_DATE = 1;

	/**
	 * Starts at MEDIA_ORDER_BY_NAME. The other order in the same group is MEDIA_ORDER_BY_DATE.
	 */
	public static int MediaOrderType = MEDIA_ORDER_BY_NAME;
}
