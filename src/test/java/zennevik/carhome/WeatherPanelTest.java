/*
 * Checks the weather panel against a local HTTP server run from stubs/weather/server.py, which is
 * started once for the class on a free port and stopped afterwards. start() clears static location
 * state, writes the preferences the panel reads and launches CarHome. drive() then delivers a
 * location fix through CarHome's location callback and advances time so the panel fetches.
 * settle() waits for the panel's background load and its redraw before any text is read. The
 * second test points the panel at a port with nothing listening, to reach its error state.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WeatherPanel;

import com.google.android.gms.location.LocationResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.carhome.support.LocationCallbackHandler;

/**
 * The weather panel in the middle slot, fed by the weather stand-in (stubs/weather/server.py).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPanelTest {
    /**
     * Shared by every test in the class; it is set up in startStandIn and destroyed in
     * stopStandIn.
     */
    static Process server;
    static int port;

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed when this method
        // returns, so the number is only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        port = freePort();
        // The script's stderr is discarded, while stdout stays readable so the next line can wait
        // on it.
        server = new ProcessBuilder("python3", "stubs/weather/server.py", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // its first line says it is listening
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
    }

    static ActivityController<CarHome> start(String weatherUrl, boolean celsius) throws Exception {
        // Both lastLocation fields are static and outlive a test, so they are cleared to stop an
        // earlier fix from deciding which place is shown.
        WeatherPanel.lastLocation = null;
        LocationCallbackHandler.lastLocation = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("widget_tempDisplay", 5).putString("weatherUrl", weatherUrl)
                .putBoolean("celcius", celsius).commit();
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup();
        ShadowLooper.idleMainLooper();
        settle(panel(controller));
        return controller;
    }

    static WeatherPanel panel(ActivityController<CarHome> controller) {
        // The cast fails if the preferences above did not put a WeatherPanel into tempDisplay.
        return (WeatherPanel) controller.get().tempDisplay.getWidget();
    }

    /** Waits for the panel's load task and its redraw. */
    static void settle(WeatherPanel panel) throws Exception {
        if (panel.loadTask != null) {
            // Waits at most 10 s for the background fetch; if it takes longer, get throws a
            // TimeoutException and the test fails.
            panel.loadTask.get(10, TimeUnit.SECONDS);
        }
        // The load task's result is applied on the main thread, so the looper is drained after it
        // finishes.
        ShadowLooper.idleMainLooper();
    }

    /** A fix through the fused-location callback, then the panel's 30 s check. */
    static void drive(ActivityController<CarHome> controller, double latitude, double longitude) throws Exception {
        CarHome home = controller.get();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        home.locationHandler.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // The callback's work is queued on CarHome's worker thread, so that looper is drained
        // before time moves on.
        shadowOf(home.workerThread.getLooper()).idle();
        // Advancing 30 s lets the panel's periodic check see the new fix and start a load.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        settle(panel(controller));
    }

    static String texts(WeatherPanel panel) {
        // Produces "label temperature high/low", for example "Oslo 12° 15°/7°".
        return panel.labelView.getText() + " " + panel.temperatureView.getText() + " "
                + panel.highView.getText() + "/" + panel.lowView.getText();
    }

    @Test
    public void showsTheNearestPlaceForEachFixInTheChosenUnits() throws Exception {
        ActivityController<CarHome> controller = start("http://127.0.0.1:" + port, true);
        drive(controller, 59.95, 10.70); // near Oslo
        WeatherPanel panel = panel(controller);
        assertEquals("Oslo 12\u00B0 15\u00B0/7\u00B0", texts(panel));
        assertEquals("partlycloudy", panel.iconName);
        assertNotNull(panel.iconView.getDrawable());
        assertEquals(View.VISIBLE, panel.iconView.getVisibility());
        // The value is read from a static field, so it reflects the most recent load.
        assertEquals(1012.5, WeatherPanel.correction, 0.01); // the altimeter's sea-level reference

        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("celcius", false).commit();
        // The Fahrenheit choice is only picked up when the activity is recreated, which builds a
        // new panel; panel(controller) is fetched again below for that reason.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The second fix is 300 km from the first, and the panel then shows the Bergen entry with
        // Fahrenheit figures.
        drive(controller, 60.30, 5.40); // near Bergen, 300 km away
        panel = panel(controller);
        assertEquals("Bergen 48\u00B0 52\u00B0/43\u00B0", texts(panel));
        assertEquals("rain", panel.iconName);
    }

    @Test
    public void serverDownShowsDataUnavailable() throws Exception {
        // A fresh free port has no server behind it, so the fetch fails to connect.
        ActivityController<CarHome> controller = start("http://127.0.0.1:" + freePort(), false);
        drive(controller, 59.95, 10.70);
        WeatherPanel panel = panel(controller);
        assertEquals("Data Unavailable", panel.labelView.getText().toString());
        assertEquals(View.VISIBLE, panel.errorView.getVisibility());
        // On failure the error view replaces the temperature; the temperature is INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, panel.temperatureView.getVisibility());
    }
}
