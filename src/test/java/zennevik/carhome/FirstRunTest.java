/*
 * Walks through the first-run path and the About dialog. On a fresh start CarHome hands off to
 * WelcomeActivity, which asks for permissions and then opens NotificationAccessActivity. After
 * that, CarHome shows the EULA and then the tutorial, each kept behind a stored flag. start,
 * startRefused and startNext launch an activity and drain the main looper, and startNext follows
 * the intent that the previous activity started. acceptedPrefs writes the preferences of a user
 * past the first run, so the About tests can start straight on the home screen. Preferences
 * persist for the length of a test, which is why the second start in the first test skips every
 * step.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.HtmlDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    public static CarHome start() {
        // setup() runs the activity through create, start and resume. Draining the main looper
        // afterwards lets work posted during those steps run before the caller looks at the
        // result.
        CarHome home = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** As start(), and the licence check is refused, as here where the licence app is not installed. */
    public static CarHome startRefused() {
        CarHome home = start();
        // Only fits states where the licence check is the first activity CarHome starts; the
        // action assertion fails otherwise.
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals("zennevik.carhome.license.LicenseCheck", check.getAction());
        // Answering RESULT_CANCELED plays a refused check. The caller then inspects what CarHome
        // does after the refusal.
        shadowOf(home).receiveResult(check, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        return home;
    }

    static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        // Takes the next intent the given activity started and checks that it names the wanted
        // class. It then builds that activity from the same intent, so any extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void firstStartGoesThroughWelcomeEulaAndTutorialThenStraightHome() {
        // Welcome: Continue asks for the permissions (request 65); any answer moves on.
        WelcomeActivity welcome = startNext(start(), WelcomeActivity.class);
        welcome.findViewById(R.id.txtContinue).performClick();
        // Only the request code is checked here. The answer below uses the same code 65.
        assertEquals(65, shadowOf(welcome).getLastRequestedPermission().requestCode);
        // Empty arrays, with nothing granted or denied, still move on to the next screen.
        welcome.onRequestPermissionsResult(65, new String[0], new int[0]);
        NotificationAccessActivity access = startNext(welcome, NotificationAccessActivity.class);
        access.findViewById(R.id.txtSkip).performClick();
        assertEquals(CarHome.class.getName(), shadowOf(access).getNextStartedActivity().getComponent().getClassName());
        // The queued CarHome intent is dropped rather than followed; startRefused builds a fresh
        // CarHome instead.
        shadowOf(access).clearNextStartedActivities();

        // The EULA; accepting stores it and shows the tutorial, whose Next ends on the home screen.
        CarHome home = startRefused();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // Accepting the EULA writes eula.accepted, which is what lets later starts skip the
        // dialog.
        assertTrue(prefs.getBoolean("eula.accepted", false));
        TutorialFragment tutorial = (TutorialFragment) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        // Four presses reach the page whose button reads Finish. The fifth press closes the
        // tutorial fragment.
        for (int i = 0; i < 4; i++) {
            tutorial.nextButton.performClick();
        }
        assertEquals("Finish", tutorial.nextButton.getText().toString());
        tutorial.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.getFragmentManager().findFragmentByTag("fragment_edit_name"));

        CarHome again = startRefused();
        // Nothing follows the licence check on this start: the welcome screens are not opened
        // again.
        assertNull(shadowOf(again).getNextStartedActivity());
        // The latest dialog is still the old EULA, so no new dialog was shown.
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(again.getFragmentManager().findFragmentByTag("fragment_edit_name"));
        // Even with the licence refused, CarHome keeps running in this state.
        assertFalse(again.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndTrialDaysAndSendsTheSupportReport() {
        // Trial started five days ago. The expected 25 remaining days below mean the check counts
        // a 30-day trial: 30 - 5 = 25.
        acceptedPrefs(5);
        CarHome home = startRefused();
        home.onMenuItemClick(new RoboMenuItem(R.id.menu_about));
        ShadowLooper.idleMainLooper();
        AboutFragment about = (AboutFragment) home.getFragmentManager().findFragmentByTag("about_dialog");
        assertEquals("CarHome Ultra version 1.0", ((TextView) about.getView().findViewById(R.id.versionTxt)).getText().toString());
        assertEquals("Trial days remaining: 25", ((TextView) about.getView().findViewById(R.id.licenseStatusTxt)).getText().toString());

        about.getView().findViewById(R.id.contactBtn).performClick();
        // The contact button starts a chooser. The mail intent it offers is carried in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("CHU Version: 1.0"));

        about.getView().findViewById(R.id.changeLogBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The change log opens as an HtmlDialog under the shared tag "fragment_edit_name".
        assertTrue(home.getFragmentManager().findFragmentByTag("fragment_edit_name") instanceof android.view.HtmlDialog);
    }

    @Test
    public void changeLogKeepsItsTitleAndTextWhenTheScreenIsRecreated() {
        acceptedPrefs(5);
        // The controller is kept so the activity can be recreated later with the dialog already
        // open.
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup();
        controller.get().onMenuItemClick(new RoboMenuItem(R.id.menu_about));
        ShadowLooper.idleMainLooper();
        AboutFragment about = (AboutFragment) controller.get().getFragmentManager().findFragmentByTag("about_dialog");
        about.getView().findViewById(R.id.changeLogBtn).performClick();
        ShadowLooper.idleMainLooper();
        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // dialog. The restored dialog must set its title again and reload its web view.
        HtmlDialog log = (HtmlDialog) controller.recreate().get().getFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals("Change Log", shadowOf(log.getDialog()).getTitle().toString());
        // A non-empty last load shows that data was loaded into the web view of the restored
        // dialog.
        assertTrue(shadowOf(log.webView).getLastLoadData().data.length() > 0);
    }

    /** Preferences of a user past the first run whose trial started the given days ago. */
    public static void acceptedPrefs(int trialDays) {
        // commit() writes synchronously, so the values are in place before the next CarHome is
        // built. trialStartTime is now minus the given days; for 5 days that is now minus
        // 432,000,000 ms.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("PermissionsRequested", true).putBoolean("eula.accepted", true).putInt("version", 1)
                .putLong("trialStartTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(trialDays)).commit();
    }
}
