package carmode;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import zennevik.carhome.CarHome;

/**
 * Turns the system car mode on and off through UiModeManager. Turning it on records
 * startedCarModeTime, which CarHomeUtils.checkCarModeTimeout reads to leave car mode again.
 */
public class CarModeSwitcher {

    public static void setCarMode(Context context, boolean enable) {
        UiModeManager modeManager = (UiModeManager) context.getApplicationContext()
                .getSystemService(Context.UI_MODE_SERVICE);
        if (enable) {
            modeManager.enableCarMode(0);
            // Set whether or not enableCarMode takes effect; the disable branch below only acts
            // while this flag is true.
            CarHome.carModeActive = true;
            // commit() writes before returning, so startedCarModeTime is on disk as soon as car
            // mode is on.
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                    .putLong("startedCarModeTime", SystemClock.elapsedRealtime()).commit();
        } else if (CarHome.carModeActive) {
            // Only a car mode this app started is turned off here.
            modeManager.disableCarMode(0);
            CarHome.carModeActive = false;
        }
    }

    /**
     * The activity of another app that holds the car-dock default, or null when this app, the
     * system chooser ("android") or nothing would be started in car mode.
     */
    public static ActivityInfo getOtherCarDockDefault(Context context) {
        // With several car-dock apps and no default, MATCH_DEFAULT_ONLY resolves to the system
        // chooser, whose package is "android".
        Intent carDockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_CAR_DOCK);
        ResolveInfo info = context.getPackageManager().resolveActivity(carDockIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo.packageName.equals(context.getPackageName())
                || info.activityInfo.packageName.equals("android")) {
            return null;
        }
        return info.activityInfo;
    }
}
