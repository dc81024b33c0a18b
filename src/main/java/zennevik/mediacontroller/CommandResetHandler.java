package zennevik.mediacontroller;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import zennevik.carhome.CarHome;
import zennevik.carhome.MpNotRespondingDialog;

/**
 * Runs 4 seconds after a key was broadcast to a player without a media session (message 15297).
 * If no metadata came back since the command, the player is started ("autoStartMPAction" "1") or
 * MpNotRespondingDialog asks whether to start it.
 */
public final class CommandResetHandler extends Handler {

    private final MediaControllerView view;

    public CommandResetHandler(MediaControllerView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 15297) {
            return;
        }
        String packageName = view.lastCommandPackage;
        // The player counts as having answered when metadata is being kept or an event arrived at
        // or after the command time.
        boolean responded = MediaControllerView.keepMetadata
                || MediaPlayerReceiver.lastEventTime >= MediaControllerView.lastCommandTime;
        // Both are cleared before the checks, so each command is judged once and a later message
        // without a new command returns at packageName == null.
        view.lastCommandPackage = null;
        MediaControllerView.keepMetadata = false;

        CarHome carHome = CarHome.getInstance();
        // Nothing is started or prompted while Car Home is gone or paused.
        if (responded || packageName == null || carHome == null || carHome.paused) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // Stored as a string; any value but "1" shows the dialog.
        if (prefs.getString("autoStartMPAction", "0").equals("1")) {
            view.openMediaApp(packageName);
        } else {
            MpNotRespondingDialog dialog = new MpNotRespondingDialog();
            dialog.packageName = packageName;
            dialog.appName = view.appLabel;
            dialog.show(carHome.getFragmentManager(), "fragment_mp_not_responding");
        }
    }
}
