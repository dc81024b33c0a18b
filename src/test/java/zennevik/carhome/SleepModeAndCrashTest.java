/*
 * Drives CarHome and its SleepMode activity under Robolectric to check three behaviours: a feature
 * shortcut that opens SleepMode, an idle timer that opens it by itself, and the crash handler that
 * writes a log before passing the error on. Each test first sets shared preferences through
 * FirstRunTest helpers and then starts the home screen, so the activity reads the prepared state
 * when it is created.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ShortcutButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.carhome.support.CrashReportHandler;
import app.carhome.support.ShortcutEntry;
import zennevik.sleepmode.SleepMode;

@RunWith(RobolectricTestRunner.class)
public class SleepModeAndCrashTest {

    @Test
    public void sleepModeOpensFromItsShortcutAndClosesOnATouch() {
        FirstRunTest.acceptedPrefs(1);
        CarHome home = FirstRunTest.startRefused();
        // The slot has to be chosen first, because onShortcutResult fills whichever button
        // selectedShortcut points at.
        home.selectedShortcut = CarHomeTest.centreButton(home, R.id.ShortcutButton6);
        // Feature type 3 is the value this test expects to produce the "Sleep Mode" label and
        // launch target asserted below.
        home.onShortcutResult(CarHome.EDIT_SHORTCUT_REQUEST,
                new Intent().putExtra("CHU_FEATURE", true).putExtra("CHU_FEATURE_TYPE", 3));
        ShortcutButton button = CarHomeTest.centreButton(home, R.id.ShortcutButton6);
        assertEquals("Sleep Mode", button.label.getText().toString());
        button.button.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SleepMode.class.getName(), started.getComponent().getClassName());

        // SleepMode is built from the exact intent CarHome started, so it sees the same extras the
        // real launch would carry.
        SleepMode sleep = Robolectric.buildActivity(SleepMode.class, started).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to end SleepMode; no move or up event follows.
        sleep.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(sleep.isFinishing());
    }

    @Test
    public void sleepModeOpensAfterTheIdleTimeoutThatATouchRestarts() {
        FirstRunTest.acceptedPrefs(1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autoSleepMode", true).putString("displayTimeout", "60000").commit();
        CarHome home = FirstRunTest.startRefused();
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        // The touch goes through the decor view, as a real tap would, so CarHome's own dispatch
        // can restart the idle timer.
        home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        // 50 s after the touch is still under the 60 s limit, so nothing has started. Without the
        // restart, 100 s would have passed since launch.
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // 65 s have now passed since the touch, which is over the 60 s limit, so SleepMode has
        // been started.
        assertEquals(SleepMode.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncaughtExceptionIsRecorded() throws Exception {
        // The cast holds only if the app has installed a CrashReportHandler as the process-wide
        // default by the time the test runs.
        CrashReportHandler handler = (CrashReportHandler) Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // The handler that would normally kill the process is swapped for a lambda that only
        // records what it receives, so the test survives the call.
        handler.defaultHandler = (thread, e) -> passedOn[0] = e;
        CarHome.debugLogging = true;
        RuntimeException crash = new RuntimeException("boom in the dock");
        handler.uncaughtException(Thread.currentThread(), crash);
        // debugLogging is static and shared by every test in the JVM, so it is switched off again
        // before any assertion can fail.
        CarHome.debugLogging = false;
        assertSame(crash, passedOn[0]);
        File log = new File(Environment.getExternalStorageDirectory(), "zennevik.carhome/chulog.txt");
        // The log is read from external storage under the app's folder; finding the exception
        // message there shows the crash was written before being passed on.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom in the dock"));
    }
}
