/*
 * When the user accepts the EULA dialog, stores the acceptance in shared preferences and then
 * shows the tutorial dialog on the given CarHome activity.
 */
package app.carhome.callbacks;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import zennevik.carhome.CarHome;
import zennevik.carhome.TutorialFragment;

public final class TutorialAcceptListener implements DialogInterface.OnClickListener {

        public final SharedPreferences prefs;
        public final CarHome home;

        public TutorialAcceptListener(SharedPreferences prefs, CarHome home) {
            this.prefs = prefs;
            this.home = home;
        }

        public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("eula.accepted", true);
            // commit writes synchronously, so the "eula.accepted" flag is saved before the
            // tutorial appears.
            editor.commit();
            FragmentManager fm = home.getFragmentManager();
            DialogFragment tutorial = new TutorialFragment();
            // Theme 0 keeps the default theme for the style; only the title bar is removed.
            tutorial.setStyle(DialogFragment.STYLE_NO_TITLE,0);
            tutorial.show(fm, "fragment_edit_name");
        }
}
