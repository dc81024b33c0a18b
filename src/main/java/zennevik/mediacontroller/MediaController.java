package zennevik.mediacontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import zennevik.carhome.CarHome;

/**
 * Switches the media page to the player picked in MpPickerDialog.
 */
public final class MediaController {

    /**
     * Preferences holding the players turned off in MpFilterDialog, keyed by ComponentKeys.
     */
    public static final String MP_FILTER_PREFS = "mp_filter";

    /**
     * Builds the player's component intent, stores it as "selectedMP" when save is set (the media
     * page reads it when it is created) and hands it to the live media page.
     * 
     * @param filterPrefs the MP_FILTER_PREFS file the pick came from
     * @param action      intent action, or null
     * @param extras      intent extras, or null
     */
    public static void selectPlayer(Activity activity, SharedPreferences filterPrefs, boolean save,
            String packageName, String className, String action, Bundle extras) {
        // new Intent(null) leaves the action unset, so a null action is allowed.
        Intent intent = new Intent(action);
        intent.setClassName(packageName, className);
        if (extras != null) {
            intent.putExtras(extras);
        }

        // With save false, the pick lasts only as long as the current media page.
        if (save) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // toUri(0) keeps component, action and extras in one string that Intent.parseUri can
            // restore.
            editor.putString("selectedMP", intent.toUri(0));
            editor.apply();
        }

        // With no live Car Home or media page, only the saved choice takes effect.
        CarHome carHome = CarHome.getInstance();
        if (carHome != null && carHome.infoPanelController != null) {
            MediaControllerView view = carHome.infoPanelController.getMediaController();
            if (view != null) {
                view.setMediaApp(intent);
                // The page follows the new player's session from now on.
                carHome.onMediaControllerReady();
            }
        }
    }
}
