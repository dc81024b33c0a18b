/*
 * Tests two broadcast paths: a phone going off-hook, and an incoming SMS. Each test sends its
 * broadcast through the application context and drains the main looper, so the receiving code runs
 * before the checks. The off-hook test turns the speakerphone preference on and starts CarHome
 * first. The SMS test checks that an automatic reply goes to the sender once, and that a second
 * message from the same sender straight after gets no reply.
 */
package zennevik.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndSmsReceiverTest {

    /**
     * The application context both tests send broadcasts through and read system services from.
     */
    final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void offHookTurnsTheSpeakerOnWhenSet() {
        // Committed before CarHome starts, since per the comment below the start is what puts the
        // setting in force.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("speakerphone", true).commit();
        // Car Home's start puts its settings in force
        CarHomeTest.start();
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        ShadowLooper.idleMainLooper();
        assertTrue(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    // GSM SMS-DELIVER from 5551234 with the text "Hi"
    static final byte[] PDU = hex("000407815515 32F4 0000 99309251619580 02C834".replace(" ", ""));

    /**
     * Turns each pair of hex digits into one byte. An odd trailing digit is ignored, because the
     * length is halved with integer division. Values over 127 wrap in the cast, so "ff" parses to
     * 255 and is stored as -1. A non-hex character throws NumberFormatException.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void smsIsAnsweredOncePerSenderWithinFiveMinutes() {
        // The pdus extra is an Object array of raw PDU byte arrays, the form the platform's
        // SMS_RECEIVED broadcast uses.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { PDU });
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());

        context.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
        assertEquals("5551234", smsManager.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(smsManager.getLastSentTextMessageParams().getText().startsWith("I'm driving"));

        // Cleared so that the null check below shows the second message sent nothing, instead of
        // finding the first reply still recorded.
        smsManager.clearLastSentTextMessageParams();
        // The same message is sent again at once, well within five minutes, so the reply must be
        // held back.
        context.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
        assertNull(smsManager.getLastSentTextMessageParams());
    }
}
