/*
 * Static helpers for screen width and height, status bar height and dp-to-pixel conversion. Each
 * one reads from the given Context's window service or resources. Width and height come from the
 * default display's metrics. They stay 0 when getSystemService returns no WindowManager, because a
 * new DisplayMetrics starts with zero fields.
 */
package com.ellelia.vaultypro.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Don't let anyone instantiate this class.
     */
    private ScreenUtils() {
        // Throwing here also stops the class from being created through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Get screen width
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * Get screen height
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * Get status height
     */
    public static int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            // Reads the status bar dimension id by reflection on the platform's internal resource
            // class. Any failure along the way is caught and printed, and -1 is returned.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer
                    .parseInt(clazz.getField("status_bar_height")
                            .get(object).toString());
            statusHeight = context.getResources()
                    .getDimensionPixelSize(height);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Get statusbar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the dimension by name in the framework package. An id of 0 means the dimension
        // was not found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * DP to PX
     */
    public static float dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The result is not rounded. For example, a density of 2.0 turns 16 dp into 32.0 px, and a
        // density of 1.5 turns 7 dp into 10.5 px.
        return dp * density;
    }

}
