/*
 * An activity that meets the dialog interface with cancel and dismiss both doing nothing.
 */
package zennevik.picker;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogActivity extends Activity implements DialogInterface {
	@Override
	public final void cancel() {
		// No-Op
	}

	@Override
	public final void dismiss() {
	}

}
