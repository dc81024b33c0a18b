package zennevik.carhomeskin;

import android.app.Activity;

/**
 * An Activity subclass with no behaviour of its own.
 */
public class SkinActivity extends Activity {
}
