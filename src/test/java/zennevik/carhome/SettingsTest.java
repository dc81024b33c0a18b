/*
 * Checks that changes made in the settings screens reach the running CarHome. The tests cover
 * units, the speed alarm, the trip computer page, the GPS prompt, and reset, which restores the
 * default shortcuts. Settings activities are built from the intent CarHome itself started, so they
 * see the same extras a real launch would. findSpeedometer searches the window's view tree, and
 * drive pushes a fix carrying only a speed through CarHome's location handler. All tests share the
 * default preferences, so each one writes the values it needs before CarHome starts.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Speedometer;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.carhome.support.ShortcutEntry;
import app.carhome.support.ShortcutStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * An explicit launcher intent, so CarHome starts as it would from the home screen.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("zennevik.carhome", "zennevik.carhome.CarHome");

    /**
     * Searches depth-first in child order and returns the first Speedometer found, or null when
     * the tree has none.
     */
    static Speedometer findSpeedometer(View view) {
        if (view instanceof Speedometer) {
            return (Speedometer) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Speedometer found = findSpeedometer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the speed is set on the fix. The handler receives it as a real location update, and the
     * main looper is drained so the display updates before the caller asserts.
     */
    static void drive(CarHome home, float metersPerSecond) {
        Location fix = new Location("fused");
        fix.setSpeed(metersPerSecond);
        home.locationHandler.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unitsChangedInTheSettingsShowOnTheHomeScreen() {
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, LAUNCHER).setup();
        CarHome home = controller.get();
        home.onMenuItemClick(new RoboMenuItem(R.id.menu_settings));
        ActivityController<PowerPreferences> settings =
                Robolectric.buildActivity(PowerPreferences.class, shadowOf(home).getNextStartedActivity()).setup();
        PowerPreferences prefs = settings.get();
        // Clicking the kph preference switches the speed unit to km/h.
        prefs.findPreference("kph").performClick(prefs.getPreferenceScreen());
        prefs.finish();
        // The settings activity is taken down to destroy, then the looper is drained, so CarHome
        // reacts to settings closing.
        settings.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        CarHome reloaded = controller.get();
        // get() now returns another instance, so CarHome recreated itself after the settings
        // change. The new instance's speedometer must show the new unit.
        assertNotSame(home, reloaded);
        assertEquals("km/h", findSpeedometer(reloaded.getWindow().getDecorView()).labelView.getText().toString());
    }

    @Test
    public void speedAlarmBlinksAndSpeaksOnlyAboveTheLimit() {
        CarHome home = Robolectric.buildActivity(CarHome.class, LAUNCHER).setup().get();
        ShadowLooper.idleMainLooper();
        home.fourthPanelIcon.performClick();
        // The fourth panel icon starts LocationPreferences for a result with request code 202. The
        // same intent is used later to hand the result back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(202, request.requestCode);
        LocationPreferences alerts = Robolectric.buildActivity(LocationPreferences.class, request.intent).setup().get();
        // The speed category is the screen's second entry. Its first preference opens the speed
        // alarm dialog.
        PreferenceCategory speedCategory = (PreferenceCategory) alerts.getPreferenceScreen().getPreference(1);
        speedCategory.getPreference(0).performClick(alerts.getPreferenceScreen());
        alerts.getFragmentManager().executePendingTransactions();
        SpeedAlarmFragment dialog = (SpeedAlarmFragment) alerts.getFragmentManager().findFragmentByTag("fragment_edit_name");
        dialog.alarmSwitch.setChecked(true);
        dialog.flashCheckBox.setChecked(true);
        // The arguments are the picker, the old value and the new value, so the limit set is 60
        // and 70 is the value it replaces.
        shadowOf(dialog.speedPicker).getOnValueChangeListener().onValueChange(dialog.speedPicker, 70, 60);
        dialog.closeButton2.performClick();
        alerts.finish();
        // RESULT_OK against the original request makes CarHome take up the new alarm settings.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        Speedometer speedometer = findSpeedometer(home.getWindow().getDecorView());
        // 20 m/s × 2.237 ≈ 44.7, shown as 45 mph, is under the 60 limit. So there is no blink, the
        // label keeps its normal colour, and nothing is spoken.
        drive(home, 20f); // 45 mph
        assertNull(speedometer.speedView.getAnimation());
        assertEquals(CarHome.dataLabelColor, speedometer.labelView.getCurrentTextColor());
        assertNull(shadowOf(home.messenger.tts).getLastSpokenText());

        // 30 m/s × 2.237 ≈ 67.1 is over the limit, so the speed blinks and 67 is spoken in full
        // words.
        drive(home, 30f); // 67 mph
        assertEquals(speedometer.blinkAnimation, speedometer.speedView.getAnimation());
        assertEquals("67 Miles Per Hour", shadowOf(home.messenger.tts).getLastSpokenText());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(alerts).getBoolean("SpeedAlarmEnabled", false));
    }

    @Test
    public void turningTheTripComputerOffPutsItsPageBackToShortcuts() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Centre page 3 is what the settings summary below shows as Trip Computer.
        shared.edit().putBoolean("tripComputer", true).putInt(CarHome.CENTER_PAGE_PREF, 3).commit();
        CarHome home = CarHomeTest.start();
        home.onMenuItemClick(new RoboMenuItem(R.id.menu_settings));
        Intent open = shadowOf(home).getNextStartedActivity();
        PowerPreferences prefs = Robolectric.buildActivity(PowerPreferences.class, open).setup().get();
        assertEquals("Trip Computer", prefs.findPreference("centerPref").getSummary());
        // Turning the trip computer off must also move the centre page off 3 and back to 0.
        prefs.findPreference("tripComputer").performClick(prefs.getPreferenceScreen());
        assertFalse(shared.getBoolean("tripComputer", true));
        assertEquals(0, shared.getInt(CarHome.CENTER_PAGE_PREF, 3));
        // The summary is read when the screen is set up, so a fresh settings activity is built to
        // see the new value.
        prefs = Robolectric.buildActivity(PowerPreferences.class, open).setup().get();
        assertEquals("6 Shortcuts", prefs.findPreference("centerPref").getSummary());
    }

    @Test
    public void gpsCheckOffersTheLocationSettingsWhenGpsIsOff() {
        // GPS is wanted but its provider is off before CarHome starts. The start-up check
        // therefore shows a dialog, whose positive button opens the location settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enableGPS", true).commit();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CarHome home = CarHomeTest.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsOpenOnlyFromCarHomeWhereResetRestoresTheDefaultShortcuts() {
        Intent fromOutside = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage("zennevik.carhome");
        // No activity answers ACTION_APPLICATION_PREFERENCES for the package, so other apps cannot
        // open the settings directly.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(fromOutside, 0).isEmpty());

        // The store is written and closed before CarHome starts, so CarHome reads slot 1 as Maps.
        ShortcutStore store = new ShortcutStore(RuntimeEnvironment.getApplication());
        store.open();
        ShortcutEntry entry = new ShortcutEntry();
        entry.label = "Maps";
        entry.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        entry.intent = new Intent(Intent.ACTION_MAIN);
        store.storeShortcut(1, entry);
        store.close();
        CarHome home = CarHomeTest.start();
        assertEquals("Maps", CarHomeTest.centreButton(home, R.id.ShortcutButton1).label.getText().toString());
        home.onMenuItemClick(new RoboMenuItem(R.id.menu_settings));
        PowerPreferences prefs = Robolectric.buildActivity(PowerPreferences.class, shadowOf(home).getNextStartedActivity()).setup().get();
        prefs.findPreference("resetPreferences").performClick(prefs.getPreferenceScreen());
        // Confirming the reset dialog restores the defaults.
        prefs.restoreDefaultsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The running CarHome shows the default Phone shortcut on slot 1 without being restarted.
        assertEquals("Phone", CarHomeTest.centreButton(home, R.id.ShortcutButton1).label.getText().toString());
    }
}
