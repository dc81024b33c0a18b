/*
 * Replies automatically to each incoming SMS with a text from preferences, or a built-in default.
 * Each sender is answered at most once within five minutes. The application's shared
 * autoReplyRecipients map, keyed by the elapsedRealtime of each reply and holding the sender's
 * number, records recent replies. Entries older than five minutes are purged before each check.
 */
package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String replyText = prefs.getString("replyText", "I'm driving right now, I will respond when I reach my destination. Thanks");

        // The "pdus" extra holds the raw messages. When it is absent, nothing is sent.
        Object[] messages = (Object[]) intent.getExtras().get("pdus");

        if (messages != null) {
            for (Object message : messages) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) message);
                String origNumber = smsMessage.getDisplayOriginatingAddress();

                CarHomeApplication carHomeApplication = (CarHomeApplication)context.getApplicationContext();
                long currentTime = SystemClock.elapsedRealtime();
                // Expired keys are collected first and removed afterwards, so the map is not
                // changed while its key set is being iterated.
                List<Long> expiredTimes = new ArrayList<>();

                for (long time : carHomeApplication.autoReplyRecipients.keySet()) {
                    // Five minutes is 300000 ms. A reply sent at 10000 ms is purged once the
                    // current time passes 310000.
                    if (currentTime - time > 1000 * 60 * 5) {
                        expiredTimes.add(time);
                    }
                }

                for (int i = 0; i < expiredTimes.size(); i++) {
                    carHomeApplication.autoReplyRecipients.remove(expiredTimes.get(i));
                }

                // A long message delivered as several PDUs from one sender gets a single reply,
                // because the later PDUs find the number already recorded.
                if (!carHomeApplication.autoReplyRecipients.values().contains(origNumber)) {
                    // The number is recorded before sending. A failed send is logged but still
                    // blocks another reply to that sender for five minutes.
                    carHomeApplication.autoReplyRecipients.put(currentTime, origNumber);

                    SmsManager manager = SmsManager.getDefault();

                    try {
                        manager.sendTextMessage(origNumber, null, replyText, null, null);
                    } catch (Exception e) {
                        Log.e("CHU_SMS", "Error Sending SMS", e);
                    }
                }
            }
        }
    }
}
