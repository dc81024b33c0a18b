package zennevik.carhome.carhomeskinpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.skin.SkinInfo;
import app.skin.SkinPickerFragment;
import zennevik.carhome.CarHome;
import zennevik.carhome.ColorPickerTest;
import zennevik.carhome.R;

@RunWith(RobolectricTestRunner.class)
public class SkinPickerTest {

    @Test
    public void choosingTheStockSkinForDayRestylesTheScreen() {
        CarHome home = Robolectric.buildActivity(CarHome.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName("zennevik.carhome", "zennevik.carhome.CarHome"))
                .setup().get();
        // The app's own "dark_" skin is the default day skin and brings its background image.
        assertNotNull(home.backgroundImage.getDrawable());
        Intent intent = ColorPickerTest.openSkinPicker(home);

        ActivityController<SkinPicker> controller = Robolectric.buildActivity(SkinPicker.class, intent).setup();
        assertEquals(new SkinInfo("dark_", "zennevik.carhome"), SkinPicker.skinList.get(1));
        SkinPickerFragment dayPage = (SkinPickerFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = dayPage.listView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(false, CarHome.daySkinEnabled);
        assertNull(home.backgroundImage.getDrawable());
    }
}
