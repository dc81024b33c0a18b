/*
 * An activity subclass with no members of its own.
 */
package zennevik.carhome;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
