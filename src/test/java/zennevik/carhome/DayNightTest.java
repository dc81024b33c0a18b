/*
 * Tests how CarHome picks day or night display, driven only through the location handler and the
 * brightness dialog. fixWhereItIs moves the JVM default zone and sends an equator fix, so that
 * CarHome's sun calculation sees a chosen local hour. The first test then checks three things: the
 * static night flag, the system UiModeManager mode and the info panel's text colour. The second
 * test moves the dialog's slider and mode buttons, then checks window brightness and the stored
 * preferences. The tests share CarHome's static fields and the process-wide default zone, so the
 * zone is put back after each test.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.SeekBar;


import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DayNightTest {
    /**
     * Read when the test instance is built, before any test has changed the default zone.
     */
    final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // fixWhereItIs changes the JVM-wide default zone. Without this, later tests in the same
        // run would see a shifted local clock.
        TimeZone.setDefault(defaultZone);
    }

    /**
     * A fix on the equator where the local time (in the device's zone, set to match) is now about
     * the given hour; sun times are worked out again at most every ten minutes.
     */
    static void fixWhereItIs(CarHome home, int localHour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Gives the zone offset in hours, kept within -11..12: floorMod yields 0..23 and
        // subtracting 11 shifts that range. Example: localHour 1 and utcHour 14 give 1-14+11 = -2,
        // floorMod 22, minus 11 = +11, and 14+11 = 25 reads as 01:00. With localHour 13 and the
        // same UTC hour, 10 - 11 = -1, so GMT-01:00 and 13:00 local.
        int offset = Math.floorMod(localHour - utcHour + 11, 24) - 11;
        // %+03d always writes a sign and two digits, so -1 becomes "GMT-01:00" and 11 becomes
        // "GMT+11:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Location fix = new Location("fused");
        fix.setLatitude(0);
        // Fifteen degrees of longitude per hour keeps the fix's solar time in step with the zone
        // just set. On the equator day and night each last about twelve hours, so 13:00 is clearly
        // day and 01:00 clearly night.
        fix.setLongitude(offset * 15);
        fix.setAccuracy(10);
        // Moves the clock past the ten-minute limit, so this fix makes CarHome work out the sun
        // times again instead of reusing the last result.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        home.locationHandler.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // The worker looper is drained first, so anything it posts to the main looper is already
        // queued when the main looper is drained.
        shadowOf(home.workerThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void autoModeIsNightWhereTheSunHasSet() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("displayMode", "auto").commit();
        // Clears the static time stamp left by earlier tests, so the first fix triggers a fresh
        // calculation.
        CarHome.lastSunCalcTime = 0;
        CarHome home = CarHomeTest.start();
        UiModeManager uiModeManager = (UiModeManager) home.getSystemService(Context.UI_MODE_SERVICE);

        fixWhereItIs(home, 13);
        assertFalse(CarHome.nightMode);
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiModeManager.getNightMode());
        assertEquals(CarHome.dayDataColor, home.infoPanel.location1.getCurrentTextColor());

        fixWhereItIs(home, 1);
        assertTrue(CarHome.nightMode);
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
        assertEquals(CarHome.nightDataColor, home.infoPanel.location1.getCurrentTextColor());
    }

    /**
     * setProgress alone does not end a drag. The listener's onStopTrackingTouch is also called, as
     * when a finger lifts, so code tied to the end of a drag runs.
     */
    static void slide(BrightnessDialog dialog, int level) {
        SeekBar slider = dialog.brightnessSeekBar;
        slider.setProgress(level);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    @Test
    public void brightnessDialogSetsTheLevelAndModeAndRemembersThemPerMode() {
        CarHome home = CarHomeTest.start();
        home.firstBarIcon.performClick();
        // The dialog is added by a fragment transaction. Running pending transactions makes it
        // findable under its tag right away.
        home.getFragmentManager().executePendingTransactions();
        BrightnessDialog dialog = (BrightnessDialog) home.getFragmentManager().findFragmentByTag("fragment_edit_name");

        slide(dialog, 100);
        // Slider progress is on a 0..255 scale and is divided by 255 for the window's 0..1
        // brightness, so 100 gives about 0.392.
        assertEquals(100 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);

        dialog.getView().findViewById(R.id.nightMode).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CarHome.nightMode);
        // With no night level stored, switching to night applies 40, and the slider is moved to
        // match.
        assertEquals(40 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(40, dialog.brightnessSeekBar.getProgress());
        // This night level is what must be stored under nightBright.
        slide(dialog, 30);

        dialog.getView().findViewById(R.id.dayMode).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(CarHome.nightMode);
        // Back in day mode the day level 100 set earlier returns, so each mode keeps its own
        // level.
        assertEquals(100 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("day", PreferenceManager.getDefaultSharedPreferences(home).getString("displayMode", null));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(home).getInt("nightBright", 0));
    }
}
