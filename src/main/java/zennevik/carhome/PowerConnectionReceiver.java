/*
 * Turns broadcast actions into a charging flag and acts on changes in it. Each call reads the
 * previous flag from the "runtime" preferences, works out the new one from the action, saves it,
 * and then checks the Bluetooth connection state stored there too. When "carModeWithBTPower" and
 * "startWithBt" are both on and the flag changed while a device counts as connected, plugging in
 * starts or notifies CarHome. Unplugging either exits car mode at once or posts a delayed exit on
 * the static exitHandler, which an EXIT broadcast or a later power connection can replace or
 * cancel.
 */
package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import carmode.CarModeSwitcher;

import app.carhome.support.CarHomeUtils;

public class PowerConnectionReceiver extends BroadcastReceiver
{
    /**
     * Static, so one handler is shared by every receiver instance. It is created only when first
     * needed, and callers clear its queue before posting, so only the latest exit message stays
     * pending.
     */
    public static ExitHandler exitHandler = null;

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The logging flag is refreshed on every broadcast, so a change to the preference takes
        // effect at the next event.
        CarHome.debugLogging = prefs.getBoolean("enableLogging", false);

        String action = intent.getAction();
        boolean oldCharging = false;

        SharedPreferences runtimePrefs = context.getSharedPreferences("runtime",Context.MODE_PRIVATE);
        // The value saved by the previous broadcast. It is compared at the change check further
        // down to detect a switch between charging and not charging.
        oldCharging = runtimePrefs.getBoolean("charging", false);


        boolean isCharging;

        if (action.equals("zennevik.action.NotificationServiceStarted")) {

            // The start signal is passed on only within five minutes of uptime (1000*60*5 = 300000
            // ms) after an access request was recorded. For example, a request at uptime 100000 is
            // forwarded until 400000. A stored time of 0 or less means no request and forwards
            // nothing.
            if (((CarHomeApplication)context.getApplicationContext()).notificationAccessRequestTime > 0
                    && SystemClock.uptimeMillis() < ((CarHomeApplication)context.getApplicationContext()).notificationAccessRequestTime + (1000 * 60 * 5)) {
                Intent in = new Intent(context.getApplicationContext(), NotificationAccessActivity.class);
                in.putExtra("serviceStarted", true);
                in.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(in);
            }

            // Not a power event: the stored charging state stays as it was.
            isCharging = oldCharging;


        } else if (action.equals("zennevik.action.EXIT")) {

            // Any pending message is dropped, then message 137 is queued with no delay. The exit
            // therefore runs from the handler's queue after onReceive returns.
            if (exitHandler != null) {
                exitHandler.removeCallbacksAndMessages(null);
            } else {
                exitHandler = new ExitHandler(context.getApplicationContext());
            }

            exitHandler.sendEmptyMessageDelayed(137, 0);
            isCharging = oldCharging;


        } else if (action.equals(android.content.Intent.ACTION_POWER_CONNECTED)) {

            // Power coming back cancels a pending delayed exit, for example one posted by an
            // unplug less than 500 ms earlier.
            if (exitHandler != null) {
                exitHandler.removeCallbacksAndMessages(null);
            }
            isCharging = true;


        } else if (action.equals(android.content.Intent.ACTION_POWER_DISCONNECTED)) {
            isCharging = false;
        } else {
            // Any other action counts as not charging.
            isCharging = false;
        }



        SharedPreferences.Editor editor = context.getSharedPreferences("runtime",Context.MODE_PRIVATE).edit();
        editor.putBoolean("charging", isCharging);
        // commit() writes synchronously, so the saved value is in place before the checks below
        // run.
        editor.commit();
        CarHomeUtils.logToFile("PowerConnectionReceiver - IsCharging: " + isCharging);

        boolean startOnPower = prefs.getBoolean("carModeWithBTPower", false);
        boolean startOnBt = prefs.getBoolean("startWithBt", true);
        CarHome carHome;
        boolean isconnected;

        // carHome ends up null when there is no stored reference. get() may also yield null, and
        // the checks below treat that the same as a missing activity.
        if (CarHome.instanceRef != null) {
            try {
                carHome = CarHome.instanceRef.get();
            } catch (NullPointerException e) {
                carHome = null;
            }
        } else {
            carHome = null;
        }

        isconnected = context.getApplicationContext().getSharedPreferences("runtime",Context.MODE_PRIVATE).getBoolean("btDeviceConnected", false);

        if (isconnected) {
            // A missing timestamp reads as -1, which makes the age check below reset the state.
            long connectedTime = context.getApplicationContext().getSharedPreferences("runtime", Context.MODE_PRIVATE).getLong("btDeviceConnectedTime", -1);
            long currentTime = SystemClock.elapsedRealtime();

            // If more than 8 hours have passed or the stored time lies in the future,
            //  reset the connected state to false
            if (currentTime - connectedTime > 1000 * 60 * 60 * 8 || connectedTime > currentTime) {
                BtReceiver.saveBtConnectionState(context, false);
                isconnected = false;
            }
        }


        CarHomeUtils.logToFile("PowerConnectionReceiver - startOnPower: " + startOnPower);
        CarHomeUtils.logToFile("PowerConnectionReceiver - startOnBt: " + startOnBt);
        CarHomeUtils.logToFile("PowerConnectionReceiver - oldCharging: " + oldCharging);
        CarHomeUtils.logToFile("PowerConnectionReceiver - IsCharging: " + isCharging);
        CarHomeUtils.logToFile("PowerConnectionReceiver - Device Connected: " + isconnected);

        // Nothing happens unless the charging flag changed. Repeated broadcasts with the same
        // state never get past this test. NotificationServiceStarted and EXIT never do either,
        // because they reuse oldCharging.
        if (startOnPower && startOnBt && oldCharging != isCharging) {
            if (isCharging && isconnected) {
                // A missing, finishing, closing or stopped activity is launched fresh with the
                // StartFromBT extra. A running one gets btConnected set and its callback invoked.
                if (carHome == null || carHome.isFinishing() || carHome.closing || carHome.stopped) {
                    CarHomeUtils.logToFile("PowerConnectionReceiver - Starting CHU");

                    Intent i = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("zennevik.carhome", "zennevik.carhome.CarHome");
                    i.setComponent(cn);
                    i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("StartFromBT", true);

                    context.getApplicationContext().startActivity(i);
                } else {
                    CarHomeUtils.logToFile("CarHome  - selectedBtDeviceConnected");
                    carHome.btConnected = true;
                    carHome.onSelectedBtDeviceConnected();
                }
            } else if (!isCharging && isconnected) {
                // Unlike the start branch, this test does not check stopped, so a stopped but live
                // activity takes the delayed path.
                if (carHome == null || carHome.isFinishing() || carHome.closing) {
                    CarHome.exitCarHome(context.getApplicationContext());
                    CarModeSwitcher.setCarMode(context.getApplicationContext(), false);
                    CarHomeUtils.checkCarModeTimeout(context.getApplicationContext());
                } else {
                    if (exitHandler != null) {
                        exitHandler.removeCallbacksAndMessages(null);
                    } else {
                        exitHandler = new ExitHandler(context.getApplicationContext());
                    }

                    // The 500 ms delay leaves room for the power-connected branch to cancel the
                    // exit if power returns.
                    exitHandler.sendEmptyMessageDelayed(137, 500);
                }
            }
        }
        CarHomeUtils.logToFile("PowerConnectionReceiver - IsCharging: " + isCharging);
    }
}
