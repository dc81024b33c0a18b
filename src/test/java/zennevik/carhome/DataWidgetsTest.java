/*
 * Tests for the data widgets in CarHome's grid slots and the data feeding them. Widgets are chosen
 * as a user would, by a long press and a pick in InternalWidgetPicker. Location fixes go through
 * locationHandler and the worker thread, and other tests use sensor events, a battery broadcast,
 * the trip computer's element picker and the clock. pick, drive and fix are shared helpers. Tests
 * that check trip figures first clear CarHomeUtils' static fields, which otherwise carry values
 * over from earlier tests in the same JVM.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Altimeter;
import android.view.BatteryPanel;
import android.view.Clock;
import android.view.Compass;
import android.view.MotionEvent;
import android.view.Speedometer;
import android.view.TripComputerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;


import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import app.carhome.callbacks.ColorableDisplay;
import app.carhome.support.CarHomeUtils;
import zennevik.widgethost.InternalWidgetPicker;
import zennevik.widgethost.WidgetGridPanel;

@RunWith(RobolectricTestRunner.class)
public class DataWidgetsTest {

    /** A long press on the slot, then the widget at position in the picker. */
    static ColorableDisplay pick(CarHome home, WidgetGridPanel slot, int position) {
        long down = SystemClock.uptimeMillis();
        // The down event starts at the current uptime, and the second of idling lets the
        // long-press timeout fire and start the picker.
        slot.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Request code 302 marks the slot's widget request, and the test fails here if the long
        // press started anything else.
        assertEquals(302, request.requestCode);
        InternalWidgetPicker picker = Robolectric.buildActivity(InternalWidgetPicker.class, request.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(position);
        // The picker's own result code and intent are fed back, so CarHome handles a real pick;
        // idling then lets the slot swap its widget.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        return slot.getWidget();
    }

    static void drive(CarHome home, Location fix) {
        // The result is handed straight to the handler. Both loopers are idled, the worker's
        // first, so the fix is processed before the views are read.
        home.locationHandler.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        shadowOf(home.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    static Location fix(double latitude, long time, double altitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(10);
        fix.setAccuracy(5);
        // 10 m/s × 2.2369 ≈ 22.4 mph, which shows as "22". A bearing of 90 points east.
        fix.setSpeed(10); // 22 mph
        fix.setBearing(90);
        fix.setAltitude(altitude);
        fix.setTime(time);
        return fix;
    }

    @Test
    public void pickedWidgetAppearsInTheLongPressedSlotAndStaysThere() {
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup();
        CarHome home = controller.get();
        assertTrue(pick(home, home.tempDisplay, 1) instanceof Compass);
        // The choice is stored per slot, so a recreated activity puts the compass back in the same
        // slot.
        CarHome recreated = controller.recreate().get();
        assertTrue(recreated.tempDisplay.getWidget() instanceof Compass);
    }

    @Test
    public void fixesMoveSpeedCourseAltitudeAndTripFigures() {
        CarHomeUtils.bestLocation = null;
        CarHomeUtils.distance = 0;
        // Granted before start so the location path is active from creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        CarHome home = CarHomeTest.start();
        Speedometer speedometer = (Speedometer) home.fuelDisplay.getWidget();
        Compass compass = (Compass) pick(home, home.tempDisplay, 1);
        Altimeter altimeter = (Altimeter) pick(home, home.batteryDisplay, 3);

        // fixes 1 km apart along the meridian, 100 s apart
        drive(home, fix(60.0, 1000000, 100));
        // At latitude 60, 0.0089932° is about 1 km along the meridian.
        drive(home, fix(60.0089932, 1100000, 110));
        assertEquals("22", speedometer.speedView.getText().toString());
        assertEquals("090", compass.headingText.getText().toString());
        assertEquals(home.getString(R.string.east), compass.directionText.getText().toString());
        // 110 / 0.3048 = 360.9 ft, rounded to 361.
        assertEquals("361", altimeter.altitudeText.getText().toString()); // 110 m in feet
        drive(home, fix(60.0179864, 1200000, 120));
        // Two 1 km legs give 2 km, and 2 / 1.609 = 1.24 miles, shown as "1.2".
        assertEquals("1.2", CarHomeUtils.statValues[2]); // odometer, 2 km in miles
        // 120 / 0.3048 = 393.7 ft, shown as "394".
        assertEquals("394", CarHomeUtils.statValues[7]); // altitude, 120 m in feet
    }

    @Test
    public void tripAveragesBeforeAnyMovingTimeOrAFullSecond() {
        CarHomeUtils.bestLocation = null;
        CarHomeUtils.distance = 0;
        CarHomeUtils.startTime = 0;
        CarHomeUtils.movingTime = 0;
        // startTime and movingTime are cleared too, so the averages start from the two fixes below
        // alone.
        CarHome home = CarHomeTest.start();
        Location standing = fix(60.0, 1000000, 100);
        // At speed 0 no moving time builds up, which is the case the first average must handle.
        standing.setSpeed(0);
        drive(home, standing);
        Location rolled = fix(60.0000899, 1000500, 100); // 10 m on, half a second later
        rolled.setSpeed(0);
        drive(home, rolled);
        assertEquals("0.0", CarHomeUtils.statValues[4]); // average while moving: no moving time yet
        // The elapsed 500 ms is less than a whole second, yet the average uses it. About 10.02 m /
        // 0.5 s ≈ 20.0 m/s ≈ 44.8 mph.
        assertEquals("44.8", CarHomeUtils.statValues[10]); // overall average, 10 m in half a second, in mph
    }

    @Test
    public void newTrackStaysOnTheLocationBarWhileFixesCome() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("enableMediaData", true).commit();
        CarHome home = CarHomeTest.start();
        // The music metadata broadcast carries the artist and track the location bar should show.
        home.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Road Band").putExtra("track", "Long Drive"));
        ShadowLooper.idleMainLooper();
        drive(home, fix(60.0, 1000000, 100));
        assertEquals("Long Drive", home.infoPanel.location1.getText().toString());
        // A second fix one second later must not replace the track with location text.
        drive(home, fix(60.0, 1001000, 100));
        assertEquals("Long Drive", home.infoPanel.location1.getText().toString());
        assertEquals("Road Band", home.infoPanel.location2.getText().toString());
    }

    @Test
    public void pressureEventMovesTheAltimeter() {
        CarHome home = CarHomeTest.start();
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // The sensor is added before the altimeter is picked, so it already exists when the widget
        // is set up.
        shadowOf(sensors).addSensor(pressure);
        Altimeter altimeter = (Altimeter) pick(home, home.batteryDisplay, 3);
        // 900 hPa is about 3242 ft above standard sea level
        SensorEvent event = SensorEventBuilder.newBuilder(pressure, new float[] {900f}).setTimestamp(1000000000L).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        ShadowLooper.idleMainLooper();
        // The figure is grouped with a comma once it passes a thousand.
        assertEquals("3,242", altimeter.altitudeText.getText().toString());
    }

    @Test
    public void orientationEventTurnsTheCompass() {
        CarHome home = CarHomeTest.start();
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        Compass compass = (Compass) pick(home, home.tempDisplay, 1);
        SensorEvent event = SensorEventBuilder.newBuilder(orientation, new float[] {180f, 0f, 0f}).build();
        // the heading is the average of the last four readings
        for (int i = 0; i < 4; i++) {
            // The same 180° event is sent four times, filling the set of readings that are
            // averaged.
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("180", compass.headingText.getText().toString());
        assertEquals(home.getString(R.string.south), compass.directionText.getText().toString());
        // facing north, the readings fall on both sides of 0
        for (int i = 0; i < 4; i++) {
            // Readings alternate between 358° and 2°. A plain mean gives (358 + 2 + 358 + 2) / 4 =
            // 180, which is south, so north shows the average wraps around 0°.
            float reading = i % 2 == 0 ? 358f : 2f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {reading, 0f, 0f}).build());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.north), compass.directionText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedGraphDrawsTheLastSpeedsAsAVisibleLine() throws InterruptedException {
        CarHome home = CarHomeTest.start();
        Speedometer speedometer = (Speedometer) home.fuelDisplay.getWidget();
        // The graph places each speed by the whole seconds since it came
        for (int mph = 30; mph <= 70; mph += 20) {
            // No pause before the first fix and a second before each later one, so the 30, 50 and
            // 70 mph points land on different whole seconds.
            Thread.sleep(mph > 30 ? 1000 : 0);
            Location fix = fix(60.0, 0, 0);
            // mph is turned into metres per second because Location takes its speed in m/s.
            fix.setSpeed(mph / 2.2369363f);
            drive(home, fix);
        }
        // The host's clock, which the graph (in package android.view) reads, set to the machine's
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Bitmap screen = StartCarHome.draw(home);
        View figures = (View) speedometer.speedView.getParent();
        int[] graph = new int[2];
        int[] digits = new int[2];
        speedometer.graph.getLocationInWindow(graph);
        figures.getLocationInWindow(digits);
        int bright = 0;
        // Under the speed figures and above the bottom edge, where a zero scale puts every point
        int top = Math.max(graph[1], digits[1] + figures.getHeight());
        // Stops 10 px above the graph's bottom edge, where points at zero would lie.
        for (int y = top; y < graph[1] + speedometer.graph.getHeight() - 10; y++) {
            for (int x = graph[0]; x < graph[0] + speedometer.graph.getWidth(); x++) {
                // A pixel counts when its blue channel passes 0x80, and more than 20 of them show
                // that a line was drawn.
                if (Color.blue(screen.getPixel(x, y)) > 0x80) {
                    bright++;
                }
            }
        }
        assertTrue(bright > 20);
    }

    @Test
    public void batteryBroadcastChangesTheBatteryPanel() {
        CarHome home = CarHomeTest.start();
        BatteryPanel panel = (BatteryPanel) home.batteryDisplay.getWidget();
        home.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // Thirty seconds of idling lets any delayed panel update run.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("57%", panel.percentText.getText().toString());
        assertEquals("4.12v", panel.voltageText.getText().toString());
        assertEquals("88.2\u00B0", panel.tempText.getText().toString()); // 31.2 degrees C
        // 0 is View.VISIBLE, so a plugged charger shows the charge icon.
        assertEquals(0, panel.chargeIcon.getVisibility());
    }

    @Test
    public void tripElementShowsTheFigurePickedForIt() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt(CarHome.CENTER_PAGE_PREF, 3).commit();
        CarHome home = CarHomeTest.start();
        TripComputerView trip = (TripComputerView) home.infoPanelController.tripComputerRef.get();
        trip.tripElement4.performClick();
        // The element click adds the picker fragment, and executing pending transactions makes it
        // findable at once.
        home.getFragmentManager().executePendingTransactions();
        PickTripElementFragment picker = (PickTripElementFragment) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        RadioGroup group = (RadioGroup) ((ViewGroup) picker.getView()).getChildAt(0);
        ((RadioButton) group.getChildAt(3)).performClick(); // Max Speed, type 3
        // The choice is stored under the element's own key, here "element4" with type 3.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(home).getInt("element4", 0));
        assertEquals("Max Speed", trip.tripElement4.labelView.getText().toString());
    }

    @Test
    public void clockShowsTheTime() {
        Calendar morning = Calendar.getInstance();
        morning.set(2026, Calendar.DECEMBER, 12, 7, 43);
        // Robolectric's clock is set to 7:43 before start, so the clock widget shows that time as
        // soon as it is first drawn.
        SystemClock.setCurrentTimeMillis(morning.getTimeInMillis());
        CarHome home = CarHomeTest.start();
        Clock clock = (Clock) home.tempDisplay.getWidget();
        assertEquals("7:43", clock.timeView.getText().toString());
        // replaced by another widget, the clock no longer watches the system settings
        pick(home, home.tempDisplay, 1);
        // After the clock is replaced, its settings observer is gone from Settings.System, so it
        // stops watching once it leaves the slot.
        assertFalse(shadowOf(home.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).contains(clock.settingsObserver));
    }
}
