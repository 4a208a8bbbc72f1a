/*
 * Gives an activity a translucent status bar tinted with a colour resource and, on Lollipop and
 * later, pushes the content view down by the status bar height so it is not drawn under the bar.
 * The height comes from the system dimension, then a density table, then an app dimension.
 */
package com.ellelia.vaultypro.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ellelia.vaultypro.R;

public class ThemeUtils {

    @TargetApi(19)
    public static void setTranslucentStatusBar(Activity activity, int color) {
        // Does nothing below KitKat, where FLAG_TRANSLUCENT_STATUS does not exist.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintColor(activity.getResources().getColor(color));
            tintManager.setStatusBarTintEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View layout = activity.findViewById(android.R.id.content);
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = getStatusbarHeight(activity);
                if(statusBarHeight == 0) {
                    statusBarHeight = (int)activity.getResources().getDimension(R.dimen.transulcent_margin_top);
                }
                if(layout!=null && statusBarHeight>0){
                    // Only the top padding is replaced, so calling this twice sets the same value
                    // rather than adding to it.
                    layout.setPadding(layout.getPaddingLeft(), statusBarHeight, layout.getPaddingRight(), layout.getPaddingBottom());
                }
            }
        }
    }


    /**
     * Returns pixels; the system dimension is preferred, and the table is used only when that
     * lookup fails or yields zero.
     */
    private static int getStatusbarHeight(Activity activity) {
        int statusBarHeight = 0;

        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
           statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        if(statusBarHeight <= 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The table scales 24dp by density, so 24 × 120/160 = 18 at low, up to 24 × 640/160 =
            // 96 at xxxhigh; any other density gives 0, which the caller replaces with its own
            // dimension.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: //120
                    statusBarHeight = 18;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: //160
                    statusBarHeight = 24;
                    break;
                case DisplayMetrics.DENSITY_HIGH: //240
                    statusBarHeight = 36;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: //320
                    statusBarHeight = 48;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: //480
                    statusBarHeight = 72;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: //640
                    statusBarHeight = 96;
                    break;
                default:
                    statusBarHeight = 0;
                    break;
            }
        }

        return statusBarHeight;
    }

}
