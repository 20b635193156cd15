/*
 * Adjusts an Activity's status bar: it can lay content under a transparent bar, hide the bar for a
 * splash screen, switch the icon colour, and set fitsSystemWindows on the layout root. A screen
 * that calls both setRootViewFitsSystemWindows and setTranslucentStatus, as the print screen does,
 * gets a window drawn behind the bar with a root view padded below it.
 */
package com.ixderex.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    // fitsSystemWindows on the first child of the content root
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // android.R.id.content is the frame that holds the setContentView layout, so this must run
        // after setContentView; otherwise child 0 is null and nothing changes.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }

    // content under a transparent status bar
    public static void setTranslucentStatus(Activity activity) {
        setStatus(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // full screen: the status bar is hidden too
    public static void setSplashTranslucentStatus(Activity activity) {
        setStatus(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private static void setStatus(Activity activity, int flags) {
        Window window = activity.getWindow();
        // setSystemUiVisibility replaces every flag, so it also clears a light-status-bar flag set
        // earlier; call setStatusBarDarkTheme after this.
        window.getDecorView().setSystemUiVisibility(flags);
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores setStatusBarColor, and the
        // transparent colour would not apply.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // dark = dark icons (Android 6+); false = light icons
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Reads the current flags and changes only the light-status-bar bit, so the layout
            // flags set by setStatus stay in place.
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
