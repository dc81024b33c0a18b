/*
 * Each button of the shortcut setup screen stores a media command as the activity's shortcut
 * result and then closes the activity. Actions 0 to 3 map to playpause, next, previous and rewind.
 * Any other value, negative ones included, falls to the default and yields fastfwd.
 */
package app.mediacontroller.ui;

import android.view.View;

import zennevik.mediacontroller.MediaControllerActivity;

public final class SetupClickListener implements View.OnClickListener {

    private final int action;
    private final MediaControllerActivity activity;

    public SetupClickListener(MediaControllerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // The result is stored before finish is called, so it is set when the activity
                // closes.
                MediaControllerActivity.setShortcutResult(activity, "playpause");
                activity.finish();
                break;
            case 1:
                MediaControllerActivity.setShortcutResult(activity, "next");
                activity.finish();
                break;
            case 2:
                MediaControllerActivity.setShortcutResult(activity, "previous");
                activity.finish();
                break;
            case 3:
                MediaControllerActivity.setShortcutResult(activity, "rewind");
                activity.finish();
                break;
            default:
                MediaControllerActivity.setShortcutResult(activity, "fastfwd");
                activity.finish();
                break;
        }
    }
}
