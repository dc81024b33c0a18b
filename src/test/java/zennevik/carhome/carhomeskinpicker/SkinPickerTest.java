/*
 * Tests the skin picker's effect on CarHome's background. Each test opens SkinPicker from the
 * intent returned by ColorPickerTest.openSkinPicker and makes a choice in its day or night page.
 * It then tears the picker down and hands RESULT_OK back to CarHome for that same intent, which is
 * when CarHome applies the change. Pages are found by the tags a FragmentPagerAdapter gives them,
 * with 0 for day and 1 for night. toNight and backgroundColour are shared helpers that switch to
 * night mode and read a solid background colour.
 */
package zennevik.carhome.carhomeskinpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.skin.SkinInfo;
import app.skin.SkinOptionsFragment;
import app.skin.SkinPickerFragment;
import zennevik.carhome.CarHome;
import zennevik.carhome.ColorPickerTest;
import zennevik.carhome.FirstRunTest;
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
        // The returned intent is the one CarHome started for a result, and it is reused to deliver
        // the result back.
        Intent intent = ColorPickerTest.openSkinPicker(home);

        ActivityController<SkinPicker> controller = Robolectric.buildActivity(SkinPicker.class, intent).setup();
        // Index 1 is the app's own "dark_" skin, so the item at index 0 clicked below is a
        // different entry.
        assertEquals(new SkinInfo("dark_", "zennevik.carhome"), SkinPicker.skinList.get(1));
        SkinPickerFragment dayPage = (SkinPickerFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = dayPage.listView;
        // Choosing the first entry on the day page turns the day skin off; the assertions below
        // show the background image is dropped.
        list.performItemClick(list.getChildAt(0), 0, 0);
        controller.get().onBackPressed();
        // The picker is taken through its whole lifecycle so that anything it saves on pause or
        // destroy is in place before CarHome reacts.
        controller.pause().stop().destroy();

        // CarHome reloads the skins only when this result arrives.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(false, CarHome.daySkinEnabled);
        assertNull(home.backgroundImage.getDrawable());
    }

    /** Night mode from the brightness dialog of the bar's first icon. */
    static void toNight(CarHome home) {
        home.firstBarIcon.performClick();
        // Fragment transactions are asynchronous, so they are run now so the brightness dialog
        // exists before it is looked up by tag.
        home.getFragmentManager().executePendingTransactions();
        home.getFragmentManager().findFragmentByTag("fragment_edit_name").getView()
                .findViewById(R.id.nightMode).performClick();
        ShadowLooper.idleMainLooper();
    }

    static int backgroundColour(CarHome home) {
        // Only valid while the background is a solid GradientDrawable; an image background makes
        // the cast throw.
        return ((GradientDrawable) home.backgroundImage.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void aRemovedSkinPackageLeavesABlackBackgroundByDayAndNightAndThePickerOpens() {
        // Both day and night point at a package that is not installed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("daySkinPackage", "gone.skins").putString("daySkinKey", "gone_")
                .putString("nightSkinPackage", "gone.skins").putString("nightSkinKey", "gone_").commit();
        FirstRunTest.acceptedPrefs(1);
        CarHome home = FirstRunTest.startRefused();
        // With the skin package gone, the background falls back to solid black, and night mode
        // gives black as well.
        assertEquals(Color.BLACK, backgroundColour(home));
        toNight(home);
        assertEquals(Color.BLACK, backgroundColour(home));

        // Both pages open with no skin chosen in their lists
        Robolectric.buildActivity(SkinPicker.class, ColorPickerTest.openSkinPicker(home)).setup();
    }

    @Test
    public void anImagePickedInTheNightOptionsIsTheNightBackgroundAndLeavesTheDayOne() throws IOException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("nightSkinPackage", "zennevik.carhome").putString("nightSkinKey", "dark_").commit();
        FirstRunTest.acceptedPrefs(1);
        CarHome home = FirstRunTest.startRefused();
        Intent intent = ColorPickerTest.openSkinPicker(home);
        ActivityController<SkinPicker> controller = Robolectric.buildActivity(SkinPicker.class, intent).setup();
        SkinPicker picker = controller.get();

        // The night page's chosen skin opens its options; the wallpaper box cleared, a portrait image is picked
        SkinPickerFragment nightPage = (SkinPickerFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView list = nightPage.listView;
        // getChildAt indexes the visible rows only, so adapter position 1 (the "dark_" skin)
        // becomes a child index by subtracting the first visible position.
        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.imageSettings).performClick();
        // Runs the pending transaction so the options dialog can be found by its tag.
        picker.getSupportFragmentManager().executePendingTransactions();
        SkinOptionsFragment options =
                (SkinOptionsFragment) picker.getSupportFragmentManager().findFragmentByTag("optionsDialog");
        // Clearing the wallpaper box and then choosing portrait starts an image picker for a
        // result.
        options.useWallpaperBox.performClick();
        options.portraitButton.performClick();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16x24 PNG, taller than it is wide, is encoded in memory.
        ImageIO.write(new BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content URI is made to return that PNG, so the picker can read the chosen image as
        // if it came from the media store.
        shadowOf(picker.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(image));
        picker.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);

        // No day portrait file was written, so the day background is left as it was.
        assertFalse(new File(home.getFilesDir(), "day_port.jpg").exists());
        toNight(home);
        // The night background's bitmap is 16 px wide, the width of the picked image.
        assertEquals(16, ((BitmapDrawable) home.backgroundImage.getDrawable()).getBitmap().getWidth());
    }
}
