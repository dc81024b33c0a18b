package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import zennevik.carhome.carhomeskinpicker.SkinPicker;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /** Picks the third swatch of the colour dialog from the bar icon; returns its colour. */
    static int pickSwatch(CarHome home) {
        home.secondBarIcon.performClick();
        ShadowLooper.idleMainLooper();
        ColorPicker picker = (ColorPicker) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        View swatch = picker.getView().findViewById(R.id.button3);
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
        CarHome.displayColor = 0;
        home = CarHomeTest.start();
        assertEquals(color, CarHome.dayDataColor);
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());
    }

    @Test
    public void swatchIsKeptAfterLeavingTheSkinPicker() {
        CarHome home = CarHomeTest.start();
        int color = pickSwatch(home);

        // The picker's menu opens SkinPicker, which is left with the same skin
        home.secondBarIcon.performClick();
        ShadowLooper.idleMainLooper();
        ColorPicker picker = (ColorPicker) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        picker.getView().findViewById(R.id.txtMenu).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<SkinPicker> skins = Robolectric.buildActivity(SkinPicker.class, intent).setup();
        skins.get().onBackPressed();
        skins.pause().stop().destroy();
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());
    }
}
