/*
 * Computes the physical screen diagonal and does per-activity startup: it starts Crashlytics once,
 * logs the diagonal, then asks for user-rotatable landscape.
 */
package com.melraren.fireteam;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ActivityHelper {
    public static double screenSizeInches(Activity activity) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Each side in inches is pixels divided by that axis's dpi; for example, 1920 px at 480
        // dpi is 4 inches, and with a 3-inch height the diagonal is 5.
        double x = Math.pow(mDisplayMetrics.widthPixels / mDisplayMetrics.xdpi, 2);
        double y = Math.pow(mDisplayMetrics.heightPixels / mDisplayMetrics.ydpi, 2);
        return Math.sqrt(x + y);
    }

    public static void initialize(Activity activity) {
        // The check lets every activity call this without starting Fabric twice.
        if(!Fabric.isInitialized()) {
            Fabric.with(activity.getApplicationContext(), new Crashlytics());
        }
        double screenInches = screenSizeInches(activity);
        Crashlytics.log(Log.DEBUG, Commons.TAG, "Screen inches : " + screenInches);
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }
}
