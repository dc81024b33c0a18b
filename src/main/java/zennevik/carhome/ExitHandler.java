package zennevik.carhome;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import carmode.CarModeSwitcher;

import app.carhome.support.CarHomeUtils;

/**
 * Closes Car Home when message 137 arrives. BtReceiver and PowerConnectionReceiver post it with a
 * delay so that a quick reconnect can remove it again.
 */
public class ExitHandler extends Handler {
    public final Context context;

    public ExitHandler(Context context) {
        // The main looper makes the exit run on the UI thread, whatever thread creates the
        // handler.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other codes are ignored; a pending exit is cancelled by removing message 137 before it
        // fires.
        if (msg.what == 137) {
            CarHome carhome = CarHome.instanceRef != null ? CarHome.instanceRef.get() : null;
            // A live screen tears itself down; otherwise the same static exit as the receivers.
            if (carhome != null && !carhome.isFinishing() && !carhome.closing) {
                carhome.exitApp();
            } else {
                CarHome.exitCarHome(context);
                // Car mode is turned off only on the path without a live screen.
                CarModeSwitcher.setCarMode(context, false);
                CarHomeUtils.checkCarModeTimeout(context);
            }
        }
    }
}
