/*
 * Robolectric tests that start the CarHome activity past its first run and check what the screen
 * does: the default shortcut page, launching a stored shortcut, the pager buttons, dialogs across
 * a recreate, the display-cutout filler, the flying background and night mode. Most tests go
 * through start(), which writes first-run preferences through FirstRunTest and then starts the
 * activity. centreButton finds a shortcut button by searching the pager's pages. LAUNCHER, start
 * and centreButton are static so the other test classes in this package reuse them.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.ShortcutButton;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.carhome.support.ShortcutEntry;
import app.carhome.support.ShortcutStore;
import buttonpanel.InfoPanelController;
import zennevik.flyingstuff.FlyingStuff;
import zennevik.subscription.SubscriptionDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class CarHomeTest {

    /**
     * An explicit launcher intent for CarHome, used wherever a test builds the activity through
     * Robolectric.buildActivity instead of start().
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("zennevik.carhome", "zennevik.carhome.CarHome");

    /** A start past the first run, the licence app refusing as it is not installed here. */
    static CarHome start() {
        // The preferences must be written before the activity starts, so this call comes first.
        FirstRunTest.acceptedPrefs(1);
        return FirstRunTest.startRefused();
    }

    /**
     * Pages built from the same layout share view ids, so the id alone is not enough; the
     * shortcutId check keeps the button numbered as the id's offset from ShortcutButton1 plus one.
     * For example, ShortcutButton2 must carry shortcutId 2. This relies on the button ids
     * following ShortcutButton1 in order. Returns null if no page holds a match.
     */
    static ShortcutButton centreButton(CarHome home, int id) {
        for (int i = 0; i < home.shortcutPages.getChildCount(); i++) {
            ShortcutButton button = home.shortcutPages.getChildAt(i).findViewById(id);
            if (button != null && button.shortcutId == 1 + (id - R.id.ShortcutButton1)) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheCentrePageOfDefaultShortcuts() {
        CarHome home = start();
        assertEquals(CarHome.getInstance(), home);
        assertFalse(home.isFinishing());
        // The pager's raw item is passed through normalizePosition before comparing, and the
        // centre page reads as 2.
        assertEquals(2, InfoPanelController.normalizePosition(home.pager.getCurrentItem()));
        ShortcutButton first = centreButton(home, R.id.ShortcutButton1);
        assertNotNull(first);
        assertEquals("Phone", first.label.getText().toString());
    }

    @Test
    public void clickOnAStoredShortcutLaunchesItsIntent() {
        ShortcutStore store = new ShortcutStore(ApplicationProvider.getApplicationContext());
        store.open();
        ShortcutEntry entry = new ShortcutEntry();
        entry.label = "Maps";
        entry.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        entry.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.maps", "com.example.maps.Main"));
        // Slot 2 is written before start, and centreButton maps R.id.ShortcutButton2 to shortcutId
        // 2, so the stored entry lands on that button.
        store.storeShortcut(2, entry);
        store.close();
        CarHome home = start();
        ShortcutButton button = centreButton(home, R.id.ShortcutButton2);
        assertEquals("Maps", button.label.getText().toString());
        button.button.performClick();
        // The shadow records the startActivity call made by the click, so the test can read the
        // launched component without a real launch.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
    }

    @Test
    public void pagerButtonsMoveBetweenPages() {
        CarHome home = start();
        // The raw centre item is kept so later checks compare offsets from it rather than absolute
        // positions.
        int centre = home.pager.getCurrentItem();
        home.thirdPanelIcon.performClick();
        assertEquals(centre + 1, home.pager.getCurrentItem());
        home.secondPanelIcon.performClick();
        assertEquals(centre, home.pager.getCurrentItem());
        home.firstPanelIcon.performClick();
        home.firstPanelIcon.performClick();
        assertEquals(0, InfoPanelController.normalizePosition(home.pager.getCurrentItem()));
        // The second icon returns to the centre item even from page 0, not only from a
        // neighbouring page.
        home.secondPanelIcon.performClick();
        assertEquals(centre, home.pager.getCurrentItem());
    }

    @Test
    public void recreateKeepsOneOfEachDialogAndTheExpiredTrialStillCloses() {
        // Seeded so the trial has already run out, which the offer's trialOver check confirms
        // below.
        FirstRunTest.acceptedPrefs(31);
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, LAUNCHER).setup();
        // Pass 0 runs on the activity as built, and pass 1 runs after a recreate, so both
        // instances answer the same start request.
        for (int start = 0; start < 2; start++) {
            if (start == 1) {
                controller.recreate();
            }
            ShadowLooper.idleMainLooper();
            // Answers the activity the screen has just started with RESULT_CANCELED; idling before
            // and after lets the posted start and the resulting dialogs run.
            shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
        }
        // The notification-access dialog and the subscription offer, each once
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
        SubscriptionDialogFragment offer = (SubscriptionDialogFragment) controller.get().getFragmentManager().findFragmentByTag("version_dialog");
        assertTrue(offer.trialOver);
        // On an expired trial, "No thanks" closes the home screen instead of only dismissing the
        // offer.
        offer.getView().findViewById(R.id.txtNoThanks).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sideCutoutGetsOneFillerHoweverOftenInsetsCome() {
        CarHome home = start();
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setDisplayCutout(new DisplayCutoutCompat(
                new Rect(80, 0, 0, 0), Collections.singletonList(new Rect(0, 300, 80, 420)))).build();
        ViewGroup main = (ViewGroup) home.mainLayout;
        int children = main.getChildCount();
        ViewCompat.dispatchApplyWindowInsets(main, insets);
        // A second dispatch of the same insets must not add another view, so the child count rises
        // by exactly one.
        ViewCompat.dispatchApplyWindowInsets(main, insets);
        assertEquals(children + 1, main.getChildCount());
    }

    @Test
    public void flyingBackgroundDrawnBeforeItHasAHeight() {
        CarHome home = start();
        FlyingStuff stuff = new FlyingStuff(home);
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // The view is never laid out, so it is drawn with zero height. The first draw must load
        // the drawables, and the second must get through without failing.
        stuff.draw(canvas); // loads the skin's drawables
        assertNotNull(stuff.particleDrawable);
        stuff.draw(canvas);
    }

    @Test
    public void nightModeRestylesTheScreen() {
        // commit() writes synchronously, so the value is in place before the activity reads it at
        // start.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("displayMode", "night").commit();
        CarHome home = start();
        UiModeManager uiModeManager = (UiModeManager) home.getSystemService(Context.UI_MODE_SERVICE);
        // The activity sets the system night mode from the preference rather than only restyling
        // its own views.
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiModeManager.getNightMode());
    }
}
