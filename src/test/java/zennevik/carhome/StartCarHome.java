/*
 * Runs CarHome once as a user would meet it and saves each screen it passes as a PNG, printing the
 * visible texts of each. The host state (clock, battery, granted permissions, unresolvable
 * activities) is set before the first launch, because CarHome reads it while starting. launch() is
 * used twice: once to find out whether a first-start flow was triggered, and again after that
 * flow, when the EULA dialog and tutorial appear. show() relies on draw() for a fixed 1280x720
 * layout and on printTexts() to walk the view tree.
 */
package zennevik.carhome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's driver: launches CarHome from its launcher intent, draws each screen it
 * shows to target/screens/ and prints the texts on it. The host's part: the clock, the battery,
 * the window being shown, the permission answers and the missing licence app. On a first start
 * it takes the user's taps through the welcome screens and the EULA to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCarHome {

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Robolectric's clock starts at a fixed value; copying the real wall time makes the clock
        // on the drawn screen match the moment of the run.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A sticky broadcast stays stored, so a battery receiver that CarHome registers later
        // still gets this state at once: 80 out of a scale of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
        // Granting these up front means no runtime permission request interrupts the launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        // The licence app is not installed: starting its check fails as on a device.
        shadowOf(app).checkActivities(true);

        CarHome home = launch();
        // On a first start CarHome starts WelcomeActivity instead of settling on the home screen.
        // The null checks cover the case where nothing, or an implicit intent, was started.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
            show(welcome, "welcome");
            welcome.findViewById(R.id.txtContinue).performClick();
            // The notification-access screen is built from the intent the welcome screen's
            // Continue tap started.
            Activity access = Robolectric.buildActivity(NotificationAccessActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            show(access, "notification_access");
            access.findViewById(R.id.txtSkip).performClick();
            // Relaunching after the skipped access screen brings up the EULA dialog, and the
            // positive button accepts it.
            home = launch();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            TutorialFragment tutorial = (TutorialFragment) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
            // Each tap moves the tutorial one step. The loop ends once the fragment is gone or
            // detached, and the cap of 10 stops it if the tutorial never closes.
            for (int tab = 0; tutorial != null && tutorial.isAdded() && tab < 10; tab++) {
                tutorial.nextButton.performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        show(home, "carhome");
    }

    private static CarHome launch() {
        // An explicit launcher intent starts the activity the same way the home launcher would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("zennevik.carhome", "zennevik.carhome.CarHome");
        // setup() runs create, start, resume and the first layout.
        CarHome home = Robolectric.buildActivity(CarHome.class, launcher).setup().get();
        // The host shows the window, so the animated background starts ticking.
        ReflectionHelpers.callInstanceMethod(home.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Draining the main looper runs anything posted while the activity became visible, before
        // the caller inspects it.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The activity's screen laid out at 1280x720 and drawn. */
    static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1280x720 landscape layout whatever the views ask for, so every
        // saved screen has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = draw(activity);
        // The path is relative, so the folder is created under the working directory of the test
        // run. mkdirs does nothing if the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": target/screens/" + name + ".png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Anything not VISIBLE, whether INVISIBLE or GONE, is skipped along with its whole
        // subtree, so hidden texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, so the texts print in the order of
            // the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
