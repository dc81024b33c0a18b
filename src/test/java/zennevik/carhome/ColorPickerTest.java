package zennevik.carhome;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    @Test
    public void swatchRecoloursTheScreenAndSurvivesRestart() {
        ActivityController<CarHome> controller = Robolectric.buildActivity(CarHome.class, CarHomeTest.LAUNCHER).setup();
        CarHome home = controller.get();
        home.secondBarIcon.performClick();
        ShadowLooper.idleMainLooper();
        ColorPicker picker = (ColorPicker) home.getFragmentManager().findFragmentByTag("fragment_edit_name");
        View swatch = picker.getView().findViewById(R.id.button3);
        int color = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());

        controller.pause().stop().destroy();
        CarHome.displayColor = 0;
        home = CarHomeTest.start();
        assertEquals(color, CarHome.dayDataColor);
        assertEquals(color, home.infoPanel.location1.getCurrentTextColor());
    }
}
