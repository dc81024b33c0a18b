/*
 * Runs periodic refresh loops for several views, one Handler per target object, with the type code
 * choosing how the target is cast and handled. Most branches schedule their own next message, so
 * one message posted from outside starts a loop that repeats at a fixed interval: battery and
 * weather every 30 s, trip computer every second, the auto-close dialog countdown every second,
 * and the shortcut list poll every 2 s. The speed alarm repeats every 500 ms, and only while
 * flashing is on. State lives on the target objects and in static fields of CarHome, WeatherPanel,
 * LocationCallbackHandler and CarHomeUtils.
 */
package app.carhome.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.BatteryPanel;
import android.view.Speedometer;
import android.view.TripComputerView;
import android.view.View;
import android.view.WeatherPanel;

import androidx.fragment.app.FragmentActivity;

import app.carhome.support.CarHomeUtils;
import app.carhome.support.LocationCallbackHandler;

import app.carhome.ui.PickerAdapter;

import zennevik.carhome.AutoCloseDialogFragment;
import zennevik.carhome.CarHome;

import shortcut.picker.ShortcutListFragment;

public final class MessageHandler extends Handler {
    /**
     * Its class must match `type`; a mismatched target throws ClassCastException in handleMessage.
     */
    public final Object target;
    public final int type;

    /**
     * Messages are handled on the given looper's thread.
     */
    public MessageHandler(Object target, Looper looper, int type) {
        super(looper);
        this.type = type;
        this.target = target;
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's looper, so this thread
     * must have one.
     */
    public MessageHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (type) {
            case 0:
                BatteryPanel panel = (BatteryPanel) (target);
                panel.updateReadings();
                // message.what is not checked here; the branch refreshes the readings and queues
                // the next message in 30000 ms.
                panel.updateHandler.sendEmptyMessageDelayed(9871, 30000);
                return;
            case 1:
                Speedometer speedometer = (Speedometer) target;
                Handler mHandler = speedometer.handler;

                try {
                    // Messages other than the alarm message are ignored, so unrelated messages on the
                    // shared handler do not trigger the alarm.
                    if (message.what == speedometer.alarmMessage) {
                        // The comparison is strict: a speed equal to speedAlarmSpeed, or a
                        // disabled alarm, goes to the reset branch.
                        if (CarHome.speedAlarmEnabled && speedometer.lastSpeed > CarHome.speedAlarmSpeed) {
                            speedometer.alarmTriggered = true;
                            // The blink starts only when no animation is running, so the 500 ms
                            // repeats do not restart it.
                            if (CarHome.speedAlarmFlash && speedometer.speedView.getAnimation() == null) {
                                speedometer.speedView.startAnimation(speedometer.blinkAnimation);
                                speedometer.speedDigitView.startAnimation(speedometer.blinkAnimation);
                            }

                            // Announcements are rate-limited: a new one is spoken only after
                            // speedAlarmRepeatTime ms have passed since the last one.
                            if (System.currentTimeMillis() - speedometer.lastUpdateTime > CarHome.speedAlarmRepeatTime) {
                                // Sound mode 0 speaks the speed in the unit set by kph, and mode 1
                                // speaks the custom text. Any other mode speaks nothing and leaves
                                // lastUpdateTime unchanged. Because the reset branch sets
                                // lastUpdateTime to 0, the first tick after crossing the limit
                                // always announces.
                                if (CarHome.speedAlarmSound == 0) {
                                    if (!speedometer.kph) {
                                        CarHome.instanceRef.get().messenger.announce(speedometer.announcedSpeed + " Miles Per Hour");
                                    } else {
                                        CarHome.instanceRef.get().messenger.announce(speedometer.announcedSpeed + " Kilometers " + "Per Hour");
                                    }

                                    speedometer.lastUpdateTime = System.currentTimeMillis();
                                } else if (CarHome.speedAlarmSound == 1) {
                                    CarHome.instanceRef.get().messenger.announce(CarHome.speedAlarmCustomSpeech);
                                    speedometer.lastUpdateTime = System.currentTimeMillis();
                                }
                            }


                            if (CarHome.speedAlarmFlash) {
                                // Without flashing, nothing re-queues the alarm check; it runs
                                // again only when another alarm message is posted.
                                mHandler.sendEmptyMessageDelayed(speedometer.alarmMessage, 500);
                            }
                        } else {
                            // Clearing the animations, pending alarm messages, color and timer
                            // returns the speedometer to its normal state, so the next time the
                            // limit is exceeded the alarm starts fresh.
                            speedometer.speedView.clearAnimation();
                            speedometer.speedDigitView.clearAnimation();
                            mHandler.removeMessages(speedometer.alarmMessage);
                            speedometer.setDataColor(0);
                            speedometer.lastUpdateTime = 0;
                            speedometer.alarmTriggered = false;
                        }
                    }
                } catch (Exception e) {
                    if (CarHome.debugLogging) {
                        CarHomeUtils.logToFile("Error in speedalarm: " + e.toString());
                        CarHomeUtils.logException(e);
                    }
                }

                return;
            case 2:
                TripComputerView tripView = (TripComputerView) target;
                // Only refreshMessage triggers a refresh; it updates the GPS texts and all nine
                // trip elements, then queues the next refresh in 1000 ms.
                if (message.what == tripView.refreshMessage) {
                    tripView.gpsAccText.setText(CarHomeUtils.accuracyText);
                    tripView.gpsStatusText.setText(CarHomeUtils.status);
                    tripView.gpsSatText.setText("");
                    tripView.tripElement1.update();
                    tripView.tripElement2.update();
                    tripView.tripElement3.update();
                    tripView.tripElement4.update();
                    tripView.tripElement5.update();
                    tripView.tripElement6.update();
                    tripView.tripElement7.update();
                    tripView.tripElement8.update();
                    tripView.tripElement9.update();
                    tripView.handler.sendEmptyMessageDelayed(tripView.refreshMessage, 1000);
                }
                return;
            case 3:
                WeatherPanel wp = (WeatherPanel) target;
                // newLoc is the latest known fix; oldLoc is the location the weather was last
                // fetched for.
                boolean newLoc = (LocationCallbackHandler.lastLocation != null);
                boolean oldLoc = (WeatherPanel.lastLocation != null);
                // elapsedRealtime is in milliseconds, so weather counts as old after 1200000 ms
                // (20 minutes).
                boolean weatherIsOld = SystemClock.elapsedRealtime() - WeatherPanel.lastUpdateTime > 1200000;
                // The change counts when a fix appears with no previous weather location, or when
                // both exist and distanceTo (in meters) exceeds 32187. For example, oldLoc false
                // and newLoc true gives true, so the weather is refreshed whatever its age.
                boolean locationSignificantlyChanged =
                        !oldLoc
                                && newLoc
                                || newLoc && oldLoc && LocationCallbackHandler.lastLocation.distanceTo(WeatherPanel.lastLocation) > 32187.0F;

                // Refresh order: a current fix with stale or moved weather comes first, then stale
                // weather with only the old location. Fresh weather is only redrawn from cache.
                // With no location at all, nothing happens.
                if ((weatherIsOld || locationSignificantlyChanged) && newLoc) {
                    wp.refreshWeather();
                } else if (weatherIsOld && oldLoc) {
                    wp.refreshWeather();
                } else if (SystemClock.elapsedRealtime() - WeatherPanel.lastUpdateTime <= 1200000) {
                    if (WeatherPanel.lastLocation != null) {
                        // The cached weather is redrawn only while the panel is hidden.
                        if (wp.getVisibility() == View.INVISIBLE) {
                            wp.updateWeatherDisplay();
                        }
                    }
                }

                // This reschedule runs on every path, so the 30 s weather loop keeps going even
                // when nothing was refreshed.
                wp.handler.sendEmptyMessageDelayed(9871, 30000);
                return;
            case 6:
                Handler dialogHandler = ((AutoCloseDialogFragment) target).autoCloseHandler;
                if (message.what == ((AutoCloseDialogFragment) target).autoCloseMessage && !(((AutoCloseDialogFragment) target).getActivity().isFinishing()))  {
                    // Integer division rounds the remaining time down. For example, a deadline
                    // 5500 ms away gives 5, while one 900 ms away gives 0 and leads to dismissal.
                    int toClose = (int) ((((AutoCloseDialogFragment) target).autoCloseDeadline - System.currentTimeMillis()) / 1000);

                    if (toClose <= 0) {
                        // If the dialog is not both visible and resumed at zero, nothing is
                        // re-queued, so the countdown stops without dismissing.
                        if (((AutoCloseDialogFragment) target).isVisible() && ((AutoCloseDialogFragment) target).isResumed()) {
                            ((AutoCloseDialogFragment) target).dismiss();
                            dialogHandler.removeMessages(((AutoCloseDialogFragment) target).autoCloseMessage);
                        }
                    } else {
                        if (((AutoCloseDialogFragment) target).closeButton != null) {
                            ((AutoCloseDialogFragment) target).closeButton.setText("Close - (autoclose in " + toClose + ")");
                        }

                        // The countdown message is re-queued every second, so the button label
                        // counts down until the deadline.
                        dialogHandler.sendEmptyMessageDelayed(((AutoCloseDialogFragment) target).autoCloseMessage, 1000);
                    }
                }
                return;
            case 7:
                ShortcutListFragment listFragment = (ShortcutListFragment) target;
                FragmentActivity act = listFragment.getActivity();

                // The adapter is set only once loading has finished with at least one item and the
                // fragment is attached. An empty loaded list keeps polling every 2000 ms. Once
                // detached (activity null), polling stops.
                if (listFragment.loaded && listFragment.items.size() > 0 && act != null) {
                    listFragment.progressBar.setVisibility(View.GONE);
                    PickerAdapter adapter = new PickerAdapter(act, listFragment.items);
                    listFragment.listView.setAdapter(adapter);
                } else if (act != null) {
                    listFragment.progressBar.setVisibility(View.VISIBLE);
                    // With no shortcuts yet, shows the progress bar and checks again after 2000 ms.
                    listFragment.handler.sendEmptyMessageDelayed(100000, 2000);
                }
                return;
            default:
                // Type codes without a branch fall back to the default Handler behavior.
                super.handleMessage(message);
                return;

        }


    }
}
