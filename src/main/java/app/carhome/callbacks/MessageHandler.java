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

/**
 * One Handler class serving several owners; the constructor-chosen selector decides how the target
 * is cast and which branch runs, so a target of the wrong type fails with ClassCastException.
 */
public final class MessageHandler extends Handler {
    public final Object target;
    public final int type;

    public MessageHandler(Object target, Looper looper, int type) {
        super(looper);
        this.type = type;
        this.target = target;
    }

    /**
     * Uses the no-looper Handler constructor, so it must be created on a thread that already has a
     * Looper.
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
                Handler handler = panel.updateHandler;
                // Reschedules itself every 30000 ms (30 s); the loop stops only if the owner
                // removes message 9871.
                handler.sendEmptyMessageDelayed(9871, 30000);
                return;
            case 1:
                Speedometer speed = (Speedometer) target;
                Handler mHandler = speed.handler;

                try {
                    // Messages other than the alarm message are ignored, so unrelated messages on the
                    // shared handler do not trigger the alarm.
                    if (message.what == speed.alarmMessage) {
                        if (CarHome.speedAlarmEnabled && speed.lastSpeed > CarHome.speedAlarmSpeed) {
                            speed.alarmTriggered = true;
                            if (CarHome.speedAlarmFlash && speed.speedView.getAnimation() == null) {
                                speed.speedView.startAnimation(speed.blinkAnimation);
                                speed.speedDigitView.startAnimation(speed.blinkAnimation);
                            }

                            // Announcements are rate-limited: a new one is spoken only after
                            // speedAlarmRepeatTime ms have passed since the last one.
                            if (System.currentTimeMillis() - speed.lastUpdateTime > CarHome.speedAlarmRepeatTime) {
                                if (CarHome.speedAlarmSound == 0) {
                                    if (!speed.kph) {
                                        ((CarHome) CarHome.instanceRef.get()).messenger.announce(speed.announcedSpeed + " Miles Per Hour");
                                    } else {
                                        ((CarHome) CarHome.instanceRef.get()).messenger.announce(speed.announcedSpeed + " Kilometers " + "Per Hour");
                                    }

                                    speed.lastUpdateTime = System.currentTimeMillis();
                                } else if (CarHome.speedAlarmSound == 1) {
                                    ((CarHome) CarHome.instanceRef.get()).messenger.announce(CarHome.speedAlarmCustomSpeech);
                                    speed.lastUpdateTime = System.currentTimeMillis();
                                }
                            }


                            if (CarHome.speedAlarmFlash) {
                                // Re-posts every 500 ms only while blinking is on, so the alarm
                                // keeps checking while over the threshold.
                                mHandler.sendEmptyMessageDelayed(speed.alarmMessage, 500);
                            }
                        } else {
                            speed.speedView.clearAnimation();
                            speed.speedDigitView.clearAnimation();
                            mHandler.removeMessages(speed.alarmMessage);
                            speed.setDataColor(0);
                            // Resetting the timestamp to 0 makes the next over-threshold reading
                            // announce at once.
                            speed.lastUpdateTime = 0;
                            speed.alarmTriggered = false;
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
                TripComputerView t = (TripComputerView) target;
                if (message.what == t.refreshMessage) {
                    t.gpsAccText.setText(CarHomeUtils.accuracyText);
                    t.gpsStatusText.setText(CarHomeUtils.status);
                    t.gpsSatText.setText("");
                    t.tripElement1.update();
                    t.tripElement2.update();
                    t.tripElement3.update();
                    t.tripElement4.update();
                    t.tripElement5.update();
                    t.tripElement6.update();
                    t.tripElement7.update();
                    t.tripElement8.update();
                    t.tripElement9.update();
                    // Refreshes once per second for as long as the refresh message keeps arriving.
                    t.handler.sendEmptyMessageDelayed(t.refreshMessage, 1000);
                }
                return;
            case 3:
                WeatherPanel wp = (WeatherPanel) target;
                boolean newLoc = (LocationCallbackHandler.lastLocation != null);
                boolean oldLoc = (WeatherPanel.lastLocation != null);
                // 1200000 ms is 20 minutes, the age after which weather is counted as stale.
                boolean weatherIsOld = SystemClock.elapsedRealtime() - WeatherPanel.lastUpdateTime > 1200000;
                // 32187 m is about 20 miles; a first fix with no earlier location also counts as a
                // significant change.
                boolean locationSignificantlyChanged =
                        !oldLoc
                                && newLoc
                                || newLoc && oldLoc && LocationCallbackHandler.lastLocation.distanceTo(WeatherPanel.lastLocation) > 32187.0F;

                // Prefers the new location; falls back to the old one only when the data is stale
                // and no new fix exists.
                if ((weatherIsOld || locationSignificantlyChanged) && newLoc) {
                    wp.refreshWeather();
                } else if (weatherIsOld && oldLoc) {
                    wp.refreshWeather();
                } else if (SystemClock.elapsedRealtime() - WeatherPanel.lastUpdateTime <= 1200000) {
                    if (WeatherPanel.lastLocation != null) {
                        // Visibility 4 is View.INVISIBLE, so the cached weather is redrawn only
                        // while the panel is hidden.
                        if (wp.getVisibility() == 4) {
                            wp.updateWeatherDisplay();
                        }
                    }
                }

                // Runs every 30 s no matter which branch was taken above.
                wp.handler.sendEmptyMessageDelayed(9871, 30000);
                return;
            case 6:
                Handler dialogHandler = ((AutoCloseDialogFragment) target).autoCloseHandler;
                if (message.what == ((AutoCloseDialogFragment) target).autoCloseMessage && !(((AutoCloseDialogFragment) target).getActivity().isFinishing()))  {
                    // Seconds left before auto-close, truncated toward zero; for example 2500 ms
                    // gives 2.
                    int toClose = (int) ((((AutoCloseDialogFragment) target).autoCloseDeadline - System.currentTimeMillis()) / 1000);

                    if (toClose <= 0) {
                        // Dismisses only when visible and resumed, avoiding a dismiss after the
                        // state is saved.
                        if (((AutoCloseDialogFragment) target).isVisible() && ((AutoCloseDialogFragment) target).isResumed()) {
                            ((AutoCloseDialogFragment) target).dismiss();
                            dialogHandler.removeMessages(((AutoCloseDialogFragment) target).autoCloseMessage);
                        }
                    } else {
                        if (((AutoCloseDialogFragment) target).closeButton != null) {
                            ((AutoCloseDialogFragment) target).closeButton.setText("Close - (autoclose in " + toClose + ")");
                        }

                        // Ticks once per second so the countdown label stays current.
                        dialogHandler.sendEmptyMessageDelayed(((AutoCloseDialogFragment) target).autoCloseMessage, 1000);
                    }
                }
                return;
            case 7:
                ShortcutListFragment t2 = (ShortcutListFragment) target;
                FragmentActivity act = t2.getActivity();

                if (t2.loaded && t2.items.size() > 0 && act != null) {
                    t2.progressBar.setVisibility(View.GONE);
                    PickerAdapter adapter = new PickerAdapter(act, t2.items);
                    t2.listView.setAdapter(adapter);
                } else if (act != null) {
                    t2.progressBar.setVisibility(View.VISIBLE);
                    // With no shortcuts yet, shows the progress bar and checks again after 2000 ms.
                    t2.handler.sendEmptyMessageDelayed(100000, 2000);
                }
                return;
            default:
                super.handleMessage(message);
                return;

        }


    }
}
