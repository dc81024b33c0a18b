/*
 * Drives the shortcut editor the same way CarHome does. A test presses a ShortcutButton in
 * CarHome's laid-out window and builds Shortcut_Editor from the intent CarHome started for a
 * result. It then moves the editor's pager to a page and taps a list entry there. Finally it hands
 * the editor's result back to CarHome against that same intent. The home and editorIntent fields
 * carry state between these helpers, so openEditor must come before finish. A second startHome
 * builds a fresh CarHome, which shows what was stored rather than what the old instance holds in
 * memory.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.view.ShortcutButton;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.carhome.support.ShortcutEditFragment;
import shortcut.picker.AppPickerFragment;
import shortcut.picker.FeaturePickerFragment;
import shortcut.picker.ShortcutItem;
import shortcut.picker.ShortcutListFragment;
import shortcut.picker.ShortcutPickerFragment;
import zennevik.carhome.shortcuteditor.Shortcut_Editor;
import zennevik.picker.ActivityPicker;

/**
 * The shortcut editor as CarHome runs it: long press or tap on a button, the editor's pages, and
 * CarHome storing the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutEditorTest {

    /**
     * Replaced by each startHome call, so button lookups always search the newest instance.
     */
    private CarHome home;
    /**
     * Saved by openEditor and used by finish, so CarHome can match the result to its request.
     */
    private Intent editorIntent;

    private void startHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("zennevik.carhome", "zennevik.carhome.CarHome");
        home = Robolectric.buildActivity(CarHome.class, launcher).setup().get();
        layout();
    }

    private void layout() {
        // The window is measured and laid out at an exact 1280 by 720, then the main looper is
        // drained, so work posted during layout runs before buttons are looked up.
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        ShadowLooper.idleMainLooper();
    }

    private static ShortcutButton button(View view, int slot) {
        // Matches on both type and shortcutId, searching depth-first. It returns null when no
        // button holds the slot, which the page-type test relies on for slot 31.
        if (view instanceof ShortcutButton && ((ShortcutButton) view).shortcutId == slot) {
            return (ShortcutButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShortcutButton found = button(((ViewGroup) view).getChildAt(i), slot);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ShortcutButton button(int slot) {
        return button(home.getWindow().getDecorView(), slot);
    }

    /** Presses the button and runs the editor CarHome starts for it. */
    private Shortcut_Editor openEditor(ShortcutButton button, boolean longPress) {
        if (longPress) {
            button.button.performLongClick();
        } else {
            button.button.performClick();
        }
        // The request is taken off the queue, and its intent is kept for finish.
        editorIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Shortcut_Editor.class.getName(), editorIntent.getComponent().getClassName());
        Shortcut_Editor editor = Robolectric.buildActivity(Shortcut_Editor.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static <T extends Fragment> T page(Shortcut_Editor editor, int position, Class<T> type) {
        // Selecting the page and draining the looper lets the pager create the fragment. The first
        // fragment of the type is returned, so this depends on each type appearing only once; none
        // found ends in an AssertionError.
        editor.pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Waits for the page's list, then taps the entry whose label starts with label. */
    private static void pick(ShortcutListFragment page, String label) throws InterruptedException {
        // The list fills in after a delay, so this polls up to 500 times at 10 ms, about five
        // seconds. Each pass drains the looper so a posted adapter can arrive. If it never does,
        // the getCount call below throws.
        for (int n = 0; n < 500 && page.listView.getAdapter() == null; n++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < page.listView.getAdapter().getCount(); i++) {
            // The first entry whose label starts with the text wins, so a short prefix picks the
            // earliest match. The click passes a null view and uses the position as the id.
            if (((ShortcutItem) page.listView.getAdapter().getItem(i)).label.toString().startsWith(label)) {
                page.listView.performItemClick(null, i, i);
                return;
            }
        }
        fail(label + " is not listed");
    }

    /** Hands the editor's result back to CarHome. */
    private void finish(Activity editor) {
        // The editor must already have finished itself. Its result code and intent are then
        // delivered to CarHome as the answer to the saved request.
        assertTrue(editor.isFinishing());
        shadowOf(home).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressThenAppIsStoredOnTheButton() throws Exception {
        startHome();
        Shortcut_Editor editor = openEditor(button(1), true);
        assertTrue(editor.editMode);
        // A long press opens in edit mode with four pages; page 2 is the app list.
        assertEquals(4, editor.pager.getAdapter().getCount());
        pick(page(editor, 2, AppPickerFragment.class), "CarHome Ultra");
        finish(editor);
        assertEquals("CarHome Ultra", button(1).label.getText().toString());

        startHome();
        // After a restart the stored intent names the CarHome component, so the app was saved and
        // not just shown.
        assertEquals(CarHome.class.getName(), button(1).shortcut.intent.getComponent().getClassName());
    }

    @Test
    public void longPressWithTheListenerCollectedDoesNothing() {
        startHome();
        ShortcutButton button = button(1);
        // Clearing the reference leaves the button without its listener. The long click must still
        // report that it was handled, with no exception.
        button.listenerRef.clear();
        assertTrue(button.button.performLongClick());
    }

    @Test
    public void featureIsStoredOnTheButton() throws Exception {
        startHome();
        Shortcut_Editor editor = openEditor(button(6), true);
        pick(page(editor, 3, FeaturePickerFragment.class), "Volume Control");
        finish(editor);

        startHome();
        assertEquals("volume", button(6).shortcut.intent.getAction());
        // The list entry is labelled Volume Control, but the stored shortcut keeps action "volume"
        // and shows "Volume".
        assertEquals("Volume", button(6).label.getText().toString());
    }

    @Test
    public void createShortcutActivityMakesTheShortcut() throws Exception {
        startHome();
        ComponentName maker = new ComponentName(home.getPackageName(), "zennevik.carhome.BookmarkShortcut");
        // Registers an activity that answers ACTION_CREATE_SHORTCUT with the default category,
        // labelled Bookmark, so the picker offers it as a shortcut maker.
        ActivityInfo info = shadowOf(home.getPackageManager()).addActivityIfNotPresent(maker);
        info.nonLocalizedLabel = "Bookmark";
        IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(maker, filter);
        // A list cached before the install is dropped by AppInstallReceiver (Robolectric matches
        // manifest receivers by action only, so the package: data is left out)
        ShortcutPickerFragment.hasCachedItems = true;
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        ShadowLooper.idleMainLooper();
        assertFalse(ShortcutPickerFragment.hasCachedItems);

        // An answer without a name fails to store; the store takes the next shortcut all the same
        Shortcut_Editor editor = openEditor(button(6), true);
        pick(page(editor, 1, ShortcutPickerFragment.class), "Bookmark");
        finish(editor);
        // The answer holds a shortcut intent but no EXTRA_SHORTCUT_NAME, so nothing is stored for
        // slot 6.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("volume")));

        editor = openEditor(button(4), true);
        pick(page(editor, 1, ShortcutPickerFragment.class), "Bookmark");
        finish(editor);
        // CarHome asks the picked activity for the shortcut, which answers as a launcher expects
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // CarHome starts the chosen maker activity itself for a result.
        assertEquals(maker, request.getComponent());
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/"));
        Intent answer = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Home page")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, answer);

        startHome();
        assertEquals("Home page", button(4).label.getText().toString());
        // The stored intent keeps the data URI from the maker's answer.
        assertEquals(shortcut.getData(), button(4).shortcut.intent.getData());
    }

    @Test
    public void renameThenRemove() throws Exception {
        startHome();
        Shortcut_Editor editor = openEditor(button(5), true);
        // Page 0, the edit page, renames the current shortcut.
        ShortcutEditFragment edit = page(editor, 0, ShortcutEditFragment.class);
        edit.nameText.setText("Player");
        edit.saveButton.performClick();
        finish(editor);
        assertEquals("Player", button(5).label.getText().toString());

        editor = openEditor(button(5), true);
        pick(page(editor, 1, ShortcutPickerFragment.class), "Remove Shortcut");
        finish(editor);
        // Tap to Set is what an empty slot shows; the restart below confirms the stored shortcut
        // is gone.
        assertEquals("Tap to Set", button(5).label.getText().toString());

        startHome();
        assertNull(button(5).shortcut);
    }

    @Test
    public void activityPickerTakesATargetWithoutAction() {
        // The target has a category but no action, and the picker must still list activities that
        // match it.
        Intent target = new Intent().addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityPicker picker = Robolectric.buildActivity(ActivityPicker.class,
                new Intent().putExtra(Intent.EXTRA_INTENT, target)).setup().get();
        assertTrue(picker.getListAdapter().getCount() > 0);
    }

    @Test
    public void popupOpensItsSixSlots() throws Exception {
        startHome();
        // Slot 3 holds the built-in popup shortcut, so its popup uses ids 301 to 306
        button(3).button.performClick();
        home.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        ShortcutPopup popup = (ShortcutPopup) home.getFragmentManager().findFragmentByTag("fragment_shortcut_popup");
        assertEquals(301, popup.shortcutButton1.shortcutId);
        assertEquals(306, popup.shortcutButton6.shortcutId);
        assertNull(popup.shortcutButton1.shortcut);

        // A tap on an empty slot closes the popup and adds a shortcut there
        Shortcut_Editor editor = openEditor(popup.shortcutButton1, false);
        assertFalse(editor.editMode);
        pick(page(editor, 2, FeaturePickerFragment.class), "Phone");
        finish(editor);

        button(3).button.performClick();
        home.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        popup = (ShortcutPopup) home.getFragmentManager().findFragmentByTag("fragment_shortcut_popup");
        // Reopening the popup shows that slot 301 now holds the phone feature.
        assertEquals("phone", popup.shortcutButton1.shortcut.intent.getAction());
    }

    @Test
    public void pageOptionsChangeThePageType() {
        startHome();
        assertNull(button(31));
        // The settings row of the centre page opens its page options
        PowerPreferences settings = Robolectric.buildActivity(PowerPreferences.class).setup().get();
        Preference row = settings.findPreference("centerPref");
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        settings.getFragmentManager().executePendingTransactions();
        PageOptionsFragment options = (PageOptionsFragment) settings.getFragmentManager().findFragmentByTag("page_options");
        // Position 1 picks the new page type. Draining runs the spinner's selection callback.
        options.pageTypeSpinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        options.dismiss();
        settings.getFragmentManager().executePendingTransactions();
        // A new layout pass lets CarHome rebuild the centre page before slots are searched.
        layout();
        // The centre page now has eight buttons, the last two on slots 31 and 32
        assertEquals(1, CarHome.centerPageType);
        assertTrue(button(31) != null);
    }
}
