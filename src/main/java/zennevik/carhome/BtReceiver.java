/*
 * Reacts to Bluetooth connection broadcasts for selected devices, meaning a true boolean
 * preference keyed by the device address, and to a notification-dismiss action. A disconnect
 * records the state in the "runtime" preferences. It then either shuts car mode down at once when
 * no usable CarHome exists, or has an ExitHandler send message 137 after the btTimeout delay. A
 * connect records the state, cancels any pending exit and can require external power. It then
 * notifies the running CarHome or starts one: directly before Android 10, or through a
 * notification from Android 10 on.
 */
package zennevik.carhome;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import carmode.CarModeSwitcher;

import androidx.core.content.ContextCompat;

import app.carhome.support.CarHomeUtils;

import app.listener.ErrorReporter;

import zennevik.overlaybutton.OverlaySettingsActivity;

public class BtReceiver extends BroadcastReceiver {
    /**
     * Static so that a later connect can cancel an exit scheduled by an earlier disconnect.
     */
    public static ExitHandler handler;
    public final String tag = "CarHome";

    /**
     * Stores the connection flag with an elapsedRealtime() stamp. commit() writes synchronously,
     * so the values are saved before the receiver returns.
     */
    public static void saveBtConnectionState(Context context, boolean connected) {
        SharedPreferences runtimePrefs = context.getSharedPreferences("runtime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = runtimePrefs.edit();
        editor.putBoolean("btDeviceConnected", connected);
        editor.putLong("btDeviceConnectedTime", SystemClock.elapsedRealtime());
        editor.commit();
    }

    public void onReceive(Context context, Intent intent) {
        BluetoothDevice dev = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // The dismiss-notification action carries no device; other broadcasts without one are
        // ignored.
        if (intent.getAction().equals("zennevik.action.DismissAutostartNotification")) {
            CarHomeUtils.cancelAutoStartNotification(context);
            return;
        }
        if (dev != null) {
            String address = dev.getAddress();

            SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Refreshes the static logging flag from settings before the logToFile() calls below.
            CarHome.debugLogging = settingsPrefs.getBoolean("enableLogging", false);

            CarHomeUtils.logToFile("BT Event: " + intent.getAction() + " - " + address);
            Log.d(tag, "BtReceiver action: " + intent.getAction());
            Log.d(tag, "BtReceiver key: " + address);

            // Both the disconnect and the disconnect-requested actions count as a disconnect.
            boolean btDisconnected = intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED") || intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");

            if (btDisconnected) {
                boolean startWithBt = settingsPrefs.getBoolean("startWithBt", true);

                // Unselected devices, or startWithBt turned off, fall through to the connect check
                // below, which does nothing for a disconnect action.
                if (startWithBt && settingsPrefs.getBoolean(address, false)) {
                    saveBtConnectionState(context.getApplicationContext(), false);
                    // The setting defaults to "0", which means no automatic exit, and a
                    // non-numeric value leaves 1. Example: "5000" posts message 137 after 5000 ms.
                    String btTimeoutSetting = settingsPrefs.getString("btTimeout", "0");
                    int btTimeout = 1;
                    try {
                        btTimeout = Integer.parseInt(btTimeoutSetting);
                    } catch (NumberFormatException nfe) {

                    }
                    if (btTimeout != 0) {
                        CarHomeUtils.logToFile("BT Disconnected Closing App delay: " + btTimeout);
                        CarHome carhome = null;
                        if (CarHome.instanceRef != null) {
                            try {
                                carhome = CarHome.instanceRef.get();
                            } catch (NullPointerException npe) {
                                carhome = null;
                            }
                        }

                        // With no running, unfinished CarHome there is nothing to wait for, so car
                        // mode is torn down immediately.
                        if (carhome == null || carhome.isFinishing() || carhome.closing) {
                            CarHomeUtils.cancelAutoStartNotification(context);
                            CarHome.exitCarHome(context.getApplicationContext());
                            CarModeSwitcher.setCarMode(context.getApplicationContext(), false);
                            CarHomeUtils.finishCarMode(context.getApplicationContext());
                            return;
                        } else {
                            // An existing handler has every earlier pending exit cleared, so only
                            // one is queued. The first time, the handler is created on the
                            // application context.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            } else {
                                handler = new ExitHandler(context.getApplicationContext());
                            }
                            handler.sendEmptyMessageDelayed(137, btTimeout);
                        }
                    }
                    // When startWithBt is on, every disconnect of a selected device ends here,
                    // whatever the timeout.
                    return;
                }
            }

            if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                boolean startWithBt = settingsPrefs.getBoolean("startWithBt", true);
                if (startWithBt) {
                    boolean deviceSelected = settingsPrefs.getBoolean(address, false);

                    if (deviceSelected) {
                        Log.d(tag, "Selected BT Device Connected");
                        CarHomeUtils.logToFile("Selected BT Device Connected");
                        saveBtConnectionState(context.getApplicationContext(), true);

                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        // carModeWithBTPower continues only if the sticky battery broadcast
                        // reports a plugged source. Registering a null receiver just reads that
                        // sticky intent, and a missing intent counts as unplugged.
                        boolean onlyWhenPlugged = settingsPrefs.getBoolean("carModeWithBTPower", false);
                        if (onlyWhenPlugged) {
                            CarHomeUtils.logToFile("Only Start When Powered is ON");
                            Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                            int status = 0;
                            if (batteryStatus != null) {
                                status = batteryStatus.getIntExtra("plugged", 0);
                            }
                            if (status <= 0) { //not charging so no need to continue
                                CarHomeUtils.logToFile("BT Connected, but Not Charging - NOT STARTING CHU");
                                return;
                            }
                        }

                        CarHome carhome = null;
                        if (CarHome.instanceRef != null) {
                            try {
                                carhome = CarHome.instanceRef.get();
                            } catch (NullPointerException npe) {
                                carhome = null;
                            }
                        }
                        // A paused CarHome is handled like a missing one, so it is relaunched or
                        // notified rather than called directly.
                        if (carhome == null || carhome.isFinishing() || carhome.closing || carhome.paused) {
                            CarHomeUtils.logToFile("BT Connected starting CHU (charging not considered)");
							Log.d(tag, "BT Connected starting CHU (charging not considered)");
                            // Before Android 10 the activity is launched straight from the
                            // receiver. From Android 10, where background activity starts are
                            // restricted, a notification is shown instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                Intent bInt = new Intent("android.intent.action.MAIN");
                                bInt.setComponent(new ComponentName("zennevik.carhome", "zennevik.carhome.CarHome"));
                                // FLAG_ACTIVITY_NEW_TASK is required when
                                // starting an activity from a receiver context.
                                bInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                bInt.putExtra("StartFromBT", true);
                                context.getApplicationContext().startActivity(bInt);
                            } else {
                                Log.d(tag, "BtReceiver Showing Notification");
                                // Below Android 14, and only with the overlay enabled, ChuService
                                // is also started, as a foreground service from Android 8. A
                                // failure there is reported and does not stop the notification.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && OverlaySettingsActivity.isOverlayEnabled(context.getApplicationContext())) {
                                    Log.d(tag, "BtReceiver SStarting Service - Overlay Enabled");
                                    Intent serviceIntent = new Intent(context, ChuService.class);
                                    serviceIntent.putExtra("showNotification", true);
                                    serviceIntent.putExtra("globalSettings", false);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            ContextCompat.startForegroundService(context, serviceIntent);
                                        } else {
                                            context.startService(serviceIntent);
                                        }
                                    } catch (Exception e) {
                                        ErrorReporter.getInstance().recordException(e);
                                        ErrorReporter.getInstance().log("BtReceiver" + " Failed Starting Service");
                                    }
                                }
                                Log.d(tag, "BtReceiver Showing AutoStartNotification");
                                try {
                                    // Notification errors are logged and reported instead of
                                    // escaping the receiver.
                                    CarHomeUtils.showAutoStartNotification(context);
                                } catch (Exception e) {
                                    Log.e(tag, "BtReceiver" + " Failed Showing AutoStartNotification", e);
                                    ErrorReporter.getInstance().recordException(e);
                                    ErrorReporter.getInstance().log("BtReceiver" + " Failed Showing AutoStartNotification");
                                }
                            }
                        } else {
                            CarHomeUtils.logToFile("CarHome  - selectedBtDeviceConnected");
                            // A running CarHome is marked connected and handles the connection
                            // itself.
                            carhome.btConnected = true;
                            carhome.onSelectedBtDeviceConnected();
                        }
                    }
                }
            }
        }
    }
}
