/*
 * Drives Car Home's start and exit triggers end to end under Robolectric. Triggers covered:
 * Bluetooth connection of a chosen device, external power, the car dock, the background service's
 * notification and overlay button, and the volume and Bluetooth settings applied on start and
 * exit. Each test sends real broadcasts or builds the activity and service, then idles the main
 * looper so posted and delayed work runs. Finally it checks started activities and services,
 * notifications, the UI mode and whether CarHome is finishing.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/**
 * Issue 11: Car Home starts and exits with Bluetooth, power and the dock, the background service
 * with its notification and overlay button, and the settings applied on start and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartExitTest {
    /**
     * Bluetooth address of the test car; the same string is the preference key that marks this
     * device as chosen for auto-start.
     */
    static final String CAR = "00:11:22:33:44:55";
    final Application app = ApplicationProvider.getApplicationContext();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void pastFirstRun() {
        // Marks the first-run steps as already done before every test, so each test starts from a
        // configured app.
        prefs.edit().putBoolean("PermissionsRequested", true).putBoolean("eula.accepted", true).putInt("version", 1).commit();
    }

    /**
     * Builds CarHome through create, start and resume, then runs pending main-looper work. The
     * assertion catches a start that closed itself straight away.
     */
    static CarHome start(Intent intent) {
        CarHome home = Robolectric.buildActivity(CarHome.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(home.isFinishing());
        return home;
    }

    /**
     * Carries the test car as EXTRA_DEVICE, the way the platform's ACL broadcasts identify the
     * remote device.
     */
    Intent acl(String action) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    /**
     * Broadcast receivers run on the main looper, so idling it makes them finish before the caller
     * asserts.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenCarConnectingStartsCarHomeAndDisconnectingClosesItAfterTheTimeout() {
        prefs.edit().putBoolean(CAR, true).putString("btTimeout", "3000").commit();
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
        // From API 29 the start goes through the auto-start notification.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5000);
        // The notification's content intent is a PendingIntent; its shadow exposes the wrapped
        // Intent, so the test can start CarHome as a tap on the notification would.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CarHome.class.getName(), launch.getComponent().getClassName());
        CarHome home = start(launch);

        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        // With btTimeout at 3000 ms, 2900 ms after the disconnect must leave the activity open and
        // the next 100 ms must close it, pinning the delay to its boundary.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(home.isFinishing());
    }

    @Test
    public void powerStartsCarHomeWhileTheCarIsConnectedAndPowerLossClosesIt() {
        prefs.edit().putBoolean("carModeWithBTPower", true).commit();
        // Records the car as connected without a connect broadcast, so power alone is the trigger
        // under test.
        BtReceiver.saveBtConnectionState(app, true);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Unlike the Bluetooth case, this start is checked as a direct activity launch rather than
        // through a notification.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(CarHome.class.getName(), launch.getComponent().getClassName());
        CarHome home = start(launch);
        // The notification listener starting is no power loss
        send(new Intent("zennevik.action.NotificationServiceStarted").setPackage(app.getPackageName()));
        // Half a second gives any delayed exit time to run; the activity must still be open
        // afterwards.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(home.isFinishing());

        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(home.isFinishing());
    }

    @Test
    public void dismissingTheAutoStartNotificationCancelsIt() {
        prefs.edit().putBoolean(CAR, true).commit();
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(5000));
        // Explicit intent to BtReceiver carrying the dismiss action; notification 5000 must be
        // gone afterwards.
        send(new Intent("zennevik.action.DismissAutostartNotification").setClass(app, BtReceiver.class));
        assertNull(shadowOf(notifications).getNotification(5000));
    }

    @Test
    public void dockingEntersCarModeAndUndockingLeavesIt() {
        prefs.edit().putBoolean("carModeWithDOCK", true).putBoolean("carMode", true).commit();
        UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // With carModeWithDOCK and carMode set, a car dock event must start CarHome and switch the
        // UiModeManager to car mode; undocking must reverse both.
        send(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        CarHome home = start(shadowOf(app).getNextStartedActivity());
        assertEquals(Configuration.UI_MODE_TYPE_CAR, uiMode.getCurrentModeType());

        send(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        assertTrue(home.isFinishing());
        assertEquals(Configuration.UI_MODE_TYPE_NORMAL, uiMode.getCurrentModeType());
    }

    @Test
    public void serviceNotificationExitEndsTheApp() {
        prefs.edit().putBoolean("globalSettings", true).commit();
        // With globalSettings on, starting CarHome also starts ChuService; the test builds the
        // service from that recorded start intent.
        CarHome home = start(CarHomeTest.LAUNCHER);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ChuService service = Robolectric.buildService(ChuService.class, serviceIntent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // 1010 is the id the service's foreground notification is posted under.
        assertEquals(1010, shadowOf(service).getLastForegroundNotificationId());

        // Inflating the notification's RemoteViews into a real view tree lets the test click the
        // Exit text. That click must finish CarHome and stop ChuService.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        views.findViewById(R.id.txtExit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertEquals(ChuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void overlayButtonShowsWhenEnabledAndATapReturnsToCarHome() {
        prefs.edit().putBoolean("overlayEnabled", true).commit();
        // The overlay permission is granted, so isOverlayEnabled holds on API 23 and up, where
        // Settings.canDrawOverlays is checked.
        ShadowSettings.setCanDrawOverlays(true);
        ChuService service = Robolectric.buildService(ChuService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        View button = service.overlayButton.buttonView;
        // A parent shows the button view was added to the window.
        assertNotNull(button.getParent());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, not a drag. The tap must
        // launch CarHome and remove the button, leaving buttonView null.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(CarHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(service.overlayButton.buttonView);
    }

    @Test
    public void aStoppedServiceLeavesNoOverlayButtonWhenTheNextOneStarts() {
        prefs.edit().putBoolean("overlayEnabled", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // The first service is destroyed before the second starts; its button must not stay
        // attached once the new service shows its own.
        ChuService first = Robolectric.buildService(ChuService.class).create().startCommand(0, 1).destroy().get();
        Robolectric.buildService(ChuService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertNull(first.overlayButton.buttonView);
    }

    @Test
    public void startSetsTheVolumeAndExitTurnsBluetoothOff() {
        prefs.edit().putBoolean("setVolume", true).putInt("volume", 5).putBoolean("bluetoothOffExit", true).commit();
        // Turning Bluetooth off needs BLUETOOTH_CONNECT on newer API levels, so it is granted up
        // front.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts enabled, so the exit has something to turn off.
        adapter.enable();
        CarHome home = start(CarHomeTest.LAUNCHER);
        // The stored volume of 5 must already be on the music stream once CarHome has started.
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // No looper idle follows, so the adapter must already be off when exitApp returns.
        home.exitApp();
        assertFalse(adapter.isEnabled());
    }
}
