package zennevik.carhome;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.carhome.support.CrashReportHandler;
import app.carhome.support.LifecycleTracker;

/**
 * Installs the crash report handler and keeps the app-wide state: the SMS auto-reply recipients,
 * the pending notification-access request and the activity lifecycle tracker. Analytics calls are
 * logged locally.
 */
public class CarHomeApplication extends Application {
    /**
     * Stored by the auto-reply code as the recipients to answer; this class never adds to the map
     * itself.
     */
    public final Map<Long, String> autoReplyRecipients = new HashMap<Long, String>();
    public long notificationAccessRequestTime;
    public final LifecycleTracker lifecycleTracker = new LifecycleTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReportHandler crashReportHandler = new CrashReportHandler();
        crashReportHandler.applicationRef = new WeakReference(this);
        // The old default handler is read before the new one is installed; reading it afterwards
        // would return the crash handler itself.
        crashReportHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashReportHandler);
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    /**
     * Asks the running ChuService to put the overlay button on the screen.
     */
    public void startOverlay() {
        // Only receivers registered with LocalBroadcastManager in this process get this, so
        // nothing happens unless ChuService has its OverlayStartReceiver registered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action"));
    }

    public void logEvent(String event) {
        Log.i("CarHome", "event " + event);
    }

    public void logEvent(String event, Bundle params) {
        // A null bundle logs only the event name.
        Log.i("CarHome", "event " + event + (params != null ? " " + params : ""));
    }

    public void trackEvent(String event, Bundle params) {
        logEvent(event, params);
    }

    public void trackScreen(String screen, String className) {
        Log.i("CarHome", "screen " + screen + " " + className);
    }
}
