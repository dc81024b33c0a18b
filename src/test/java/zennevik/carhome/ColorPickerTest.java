/*
 * Tests for the data colour: picking a swatch in the ColorPicker dialog, dimmed labels when no
 * skin is set, keeping the swatch after a trip through SkinPicker, and setting or resetting the
 * colour from Settings. Each test reads the text colour of infoPanel.location1, and several
 * restart the activity to show the choice was stored. pickSwatch, openSkinPicker and inSettings
 * drive the dialogs and activities step by step and hand back what the assertions need.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import zennevik.carhome.carhomeskinpicker.SkinPicker;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /** Picks the third swatch of the colour dialog from the bar icon; returns its colour. */
    static int pickSwatch(CarHome home) {
        home.secondBarIcon.performClick();
        // The bar icon's click adds the dialog through a fragment transaction that runs on the
        // main looper, so the looper is idled before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        ColorPicker picker = (ColorPicker) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        View swatch = picker.getView().findViewById(R.id.button3);
        // The colour is read from the swatch's own background before the click, so the test does
        // not hard-code the palette.
        int color = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        return color;
    }

    @Test
    public void swatchRecoloursTheScreenAndSurvivesRestart() {
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup();
        CarHome home = controller.get();
        int color = pickSwatch(home);
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());

        controller.pause().stop().destroy();
        // The static field would survive into the next activity in the same JVM, so it is cleared
        // to make the restart read the stored preference.
        CarHome.displayColor = 0;
        home = CarHomeTest.start();
        // The static day colour is rebuilt from storage at start and equals the picked swatch.
        assertEquals(color, CarHome.dayDataColor);
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());
    }

    @Test
    public void brightSwatchWithoutASkinDimsTheDataLabelsFromThePickedColour() {
        // Written before start so the activity sees the empty skin package when it creates its
        // views.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("daySkinPackage", "").commit();
        CarHome home = CarHomeTest.start();
        pickSwatch(home);
        // A second pick guards against dimming an already dimmed colour. Here 214 × 0.6 = 128.4
        // and 216 × 0.6 = 129.6, both cut down to whole values. Dimming twice would instead give
        // about 76 for red.
        pickSwatch(home);
        // Silver #D6D6D8 at 60%, the same after each pick
        assertEquals(Color.rgb(128, 128, 129),
                SettingsTest.findSpeedometer(home.getWindow().getDecorView()).labelView.getCurrentTextColor());
    }

    /** Opens SkinPicker from the colour dialog's menu; returns the intent it was started with. */
    public static Intent openSkinPicker(CarHome home) {
        home.secondBarIcon.performClick();
        ShadowLooper.idleMainLooper();
        ColorPicker picker = (ColorPicker) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        picker.getView().findViewById(R.id.txtMenu).performClick();
        // The menu starts SkinPicker for a result, and the returned intent lets the caller both
        // build SkinPicker and deliver its answer back.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    @Test
    public void swatchIsKeptAfterLeavingTheSkinPicker() {
        CarHome home = CarHomeTest.start();
        int color = pickSwatch(home);

        // The picker's menu opens SkinPicker, which is left with the same skin
        Intent intent = openSkinPicker(home);
        ActivityController<SkinPicker> skins = Robolectric.buildActivity(SkinPicker.class, intent).setup();
        // Leaving by back press keeps the skin unchanged, the case in which the swatch must stay.
        skins.get().onBackPressed();
        skins.pause().stop().destroy();
        // The result is matched to the earlier request by its intent, and the swatch colour must
        // still apply after CarHome handles it.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());
    }

    /** Opens Settings from the menu, clicks the row with that key, then leaves Settings. */
    private static CarHome inSettings(ActivityController<CarHome> controller, String key, Consumer<PowerPreferences> then) {
        controller.get().onMenuItemClick(new RoboMenuItem(R.id.menu_settings));
        ActivityController<PowerPreferences> settings =
                Robolectric.buildActivity(PowerPreferences.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        // Clicking the preference against its screen opens the dialog or action tied to that key.
        settings.get().findPreference(key).performClick(settings.get().getPreferenceScreen());
        then.accept(settings.get());
        settings.get().finish();
        settings.pause().stop().destroy();
        // Settings is finished and destroyed before the main looper is idled, so CarHome runs its
        // return work before the caller checks colours.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void settingsColourAndResetReplaceTheSwatchAndSurviveRestart() {
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup();
        pickSwatch(controller.get());
        // Data color: a touch at the top left of the picker's square is white
        CarHome home = inSettings(controller, "displayColor", settings -> {
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            picker.findViewById(R.id.ambilwarna_viewKotak).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // The positive button commits the colour touched in the square.
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        assertEquals(Color.WHITE, home.infoPanel.location1.getCurrentTextColor());

        home = inSettings(controller, "dayReset",
                settings -> settings.resetColorsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(-13388315, home.infoPanel.location1.getCurrentTextColor());

        controller.pause().stop().destroy();
        home = CarHomeTest.start();
        // The same value after a fresh start shows that the reset was stored, not only applied to
        // the running screen.
        assertEquals(-13388315, home.infoPanel.location1.getCurrentTextColor());
    }
}
