/*
 * Watches car-mode and dock broadcasts, but acts only when the default car dock handler is this
 * app, the system, a handler named "none", or one of three resolvers matched by label. Each dock
 * or car-mode entry stores the elapsed-realtime time under lastDockTime, and each undock or
 * car-mode exit stores it under lastUnDockTime, all in the default shared preferences. Leaving car
 * mode or undocking shuts the app down, through the live CarHome instance when one is reachable
 * and through static helpers otherwise. A car dock event with carModeWithDOCK set launches CarHome
 * directly.
 */
package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import carmode.CarModeSwitcher;

import app.carhome.support.CarHomeUtils;

public class UndockReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Registering in CarHome replays the last (sticky) dock event, which is no dock change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        String defaultLaunchPkg;
        String defaultLaunchAppLabel;
        Intent carDockIntent = new Intent("android.intent.action.MAIN");
        carDockIntent.addCategory("android.intent.category.CAR_DOCK");
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY resolves to the handler that
        // would really launch, which may be the system chooser rather than a specific app.
        ActivityInfo info = packageManager.resolveActivity(carDockIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        defaultLaunchPkg = info.packageName;
        defaultLaunchAppLabel = info.applicationInfo.loadLabel(packageManager).toString();
        // Only react when this app (or no real app) is the default car dock handler
        if (defaultLaunchPkg == null || defaultLaunchPkg.equalsIgnoreCase(context.getPackageName()) || defaultLaunchPkg.equalsIgnoreCase("android") || defaultLaunchPkg.equalsIgnoreCase("none") || (defaultLaunchAppLabel != null && defaultLaunchAppLabel.toUpperCase().contains("CYANOGENMOD")) || (defaultLaunchAppLabel != null && defaultLaunchAppLabel.toUpperCase().contains("HWRESOLVER")) || (defaultLaunchAppLabel != null && defaultLaunchAppLabel.toUpperCase().contains("HUAWEI SHARE"))) {
            CarHome ch = null;
            // ch stays null when no CarHome reference is stored or its activity is gone, which
            // picks the static shutdown path further down.
            if (CarHome.instanceRef != null) {
                try {
                    ch = CarHome.instanceRef.get();
                } catch (NullPointerException e) {
                    ch = null;
                }
            }
            // The two car-mode actions are handled first; any other action is treated as a dock
            // event and read through its dock-state extra.
            if (intent.getAction().equals("android.app.action.EXIT_CAR_MODE")) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // elapsedRealtime counts from boot, so these stored times can only be compared
                // within the same boot.
                editor.putLong("lastUnDockTime", SystemClock.elapsedRealtime());
                // commit writes synchronously, so the undock time is saved before shutdown begins.
                editor.commit();
                if (ch != null) {
                    ch.exitApp();
                } else {
                    // With no live instance, shutdown runs through static calls: exit CarHome,
                    // turn car mode off, then run the car-mode timeout check.
                    CarHome.exitCarHome(context);
                    CarModeSwitcher.setCarMode(context, false);
                    CarHomeUtils.checkCarModeTimeout(context);
                }
            } else if (intent.getAction().equals("android.app.action.ENTER_CAR_MODE")) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putLong("lastDockTime", SystemClock.elapsedRealtime());
                editor.commit();
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean logging = prefs.getBoolean("enableLogging", false);
                // A missing extra gives -1, which matches neither branch below, so nothing more
                // happens.
                int dockState = intent.getIntExtra("android.intent.extra.DOCK_STATE", -1);
                Intent appLaunch;
                if (dockState == Intent.EXTRA_DOCK_STATE_CAR) {
                    if (logging) {
                        CarHomeUtils.logToFile("Dock_State_Car");
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("lastDockTime", SystemClock.elapsedRealtime());
                    editor.commit();
                    // Docking alone only records the time; CarHome is started only when the
                    // carModeWithDOCK preference is on.
                    if (prefs.getBoolean("carModeWithDOCK", false)) {
                        try {
                            if (logging) {
                                CarHomeUtils.logToFile("UndockReceiver force car dock mode");
                            }
                            appLaunch = new Intent("android.intent.action.MAIN");
                            // The explicit component targets CarHome by package and class name,
                            // without going through the default car dock handler.
                            appLaunch.setComponent(new ComponentName("zennevik.carhome", "zennevik.carhome.CarHome"));
                            // FLAG_ACTIVITY_NEW_TASK is required because a receiver
                            // context has no activity task to start into.
                            appLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(appLaunch);
                        } catch (Exception e) {
                            if (logging) {
                                CarHomeUtils.logException(e);
                            }
                        }
                    }
                } else if (dockState == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("lastUnDockTime", SystemClock.elapsedRealtime());
                    editor.commit();
                    if (ch != null) {
                        // This branch logs on the static CarHome.debugLogging flag, not on the
                        // preference read above.
                        if (CarHome.debugLogging) {
                            CarHomeUtils.logToFile("UndockReceiver calling exitApp(false)");
                        }
                        ch.exitApp();
                    } else {
                        CarHome.exitCarHome(context);
                        CarModeSwitcher.setCarMode(context, false);
                        CarHomeUtils.checkCarModeTimeout(context);
                    }
                }
            }
        }
    }
}
