/*
 * Routes preference clicks and changes by key. A click on one of the five page rows opens a page
 * options dialog for that page. Other keys open a dialog, a system settings screen or the skin
 * picker, or mail the debug log. A change updates the Bluetooth device rows or a list's summary.
 * Both callbacks reach the settings activity through a weak reference, so they hold it without
 * keeping it alive.
 */
package app.carhome.support;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import zennevik.carhome.AboutFragment;
import zennevik.carhome.PageOptionsFragment;
import zennevik.carhome.PowerPreferences;
import zennevik.carhome.carhomeskinpicker.SkinPicker;
import zennevik.mediacontroller.MpFilterDialog;

/**
 * The shared click and change listener of PowerPreferences; the preference key says what a click
 * or a change does.
 */
public final class SettingsPreferenceHandler implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Page rows in the order of PageOptionsFragment's page options (left 2 to right 2).
     */
    public static final String[] pageKeys = {"left2Pref", "left1Pref", "centerPref", "right1Pref", "right2Pref"};

    /**
     * Must be set before any callback runs; an empty reference makes clicks unhandled and changes
     * accepted without side effects.
     */
    public WeakReference<PowerPreferences> activityRef;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PowerPreferences activity = activityRef.get();
        if (activity == null) {
            // Returning false leaves the click to the preference's default handling.
            return false;
        }
        String key = preference.getKey();
        FragmentManager fm = activity.getFragmentManager();

        // The array index is the page option. For example, "centerPref" matches at i = 2, so the
        // dialog opens for option 2.
        for (int i = 0; i < pageKeys.length; i++) {
            if (pageKeys[i].equals(key)) {
                PageOptionsFragment pageOptions = new PageOptionsFragment();
                pageOptions.setPageOption(i);
                pageOptions.show(fm, "page_options");
                return true;
            }
        }

        if ("about".equals(key)) {
            new AboutFragment().show(fm, "about_dialog");
        } else if ("sendLog".equals(key)) {
            sendLog(activity);
        } else if ("resetPreferences".equals(key)) {
            // The dialogs shown from here are owned and built by the activity; this handler only
            // shows them.
            activity.restoreDefaultsDialog.show();
        } else if ("dockSettings".equals(key)) {
            activity.startActivity(new Intent("android.settings.DOCK_SETTINGS"));
        } else if ("mpFilterPref".equals(key)) {
            new MpFilterDialog().show(fm, "mp_filter");
        } else if ("mpNotificationListenerPref".equals(key)) {
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else if ("dayReset".equals(key) || "nightReset".equals(key)) {
            // The reset dialog's OK restores the day set when resetDayColors is true, else the night set.
            activity.resetDayColors = "dayReset".equals(key);
            activity.resetColorsDialog.show();
        } else if ("changeTheme".equals(key)) {
            activity.startActivity(new Intent(activity, SkinPicker.class));
        } else {
            // Colour rows open their own picker.
            return false;
        }
        // Reached only by the keys handled above, marking the click as consumed.
        return true;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        PowerPreferences activity = activityRef.get();
        if (activity == null) {
            // True still accepts the new value, so the preference is saved even when the activity
            // is gone.
            return true;
        }
        if ("startWithBt".equals(preference.getKey())) {
            // The cast needs startWithBt to be a two-state preference, whose new value arrives as
            // a Boolean.
            if ((Boolean) newValue) {
                activity.enableBtDevicePrefs();
            } else {
                // The device rows have no dependency on startWithBt, so they are switched here.
                for (int i = 0; i < activity.btDeviceCategory.getPreferenceCount(); i++) {
                    activity.btDeviceCategory.getPreference(i).setEnabled(false);
                }
            }
        } else if (preference instanceof ListPreference) {
            // Lists show the entry text of the chosen value.
            ListPreference listPref = (ListPreference) preference;
            // findIndexOfValue gives -1 for a value missing from the entry values, and the summary
            // then stays as it was.
            int index = listPref.findIndexOfValue((String) newValue);
            if (index >= 0) {
                listPref.setSummary(listPref.getEntries()[index]);
            }
        }
        // Every change is accepted; this method only mirrors the value into the screen.
        return true;
    }

    /**
     * Mails the debug log that CarHomeUtils.logToFile writes, with the device details.
     */
    public final void sendLog(PowerPreferences activity) {
        // The device header comes first, so the mail carries it even when the log can't be read.
        String text = "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE + "\n\n";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zennevik.carhome", "chulog.txt");
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized from the file length at this moment, and only the bytes one read
            // returns are added.
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            in.close();
            // Math.max turns an end-of-stream result of -1 into an empty append, not a negative
            // length.
            text = text + new String(data, 0, Math.max(read, 0));
        } catch (Exception e) {
            // A missing or unreadable file, such as when no log has been written, still sends the
            // header with the exception message.
            text = text + "No log: " + e.getMessage();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "CarHome Ultra debug log");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the app that sends the text.
        activity.startActivity(Intent.createChooser(intent, "Send Debug Log"));
    }
}
