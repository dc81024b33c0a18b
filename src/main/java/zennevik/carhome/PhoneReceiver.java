/*
 * Reacts to phone state broadcasts, logging each state under the phone_state tag. On OFFHOOK it
 * reads default preferences and turns the speakerphone on only when originalSettingsStored and
 * speakerphone are both true; ringing and idle change nothing.
 */
package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Called when a phone call state changes and is used to 
 * turn on the speakerphone when a call goes off hook
 * and the speakerphone setting has been stored.
 */
public class PhoneReceiver extends BroadcastReceiver {
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d("phone_state", "Phone state changed to " + state);

        if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
        	Log.d("phone_state", "off hook");
        		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        		// Without the stored-settings flag the saved speakerphone value is ignored.
        		if (sharedPreferences.getBoolean("originalSettingsStored", false)) {
                	Log.d("phone_state", "settings stored");
        			boolean speakerphone = sharedPreferences.getBoolean("speakerphone", false);
        			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        			// Only ever switches the speakerphone on; a stored false leaves audio routing
        			// as it is.
        			if (speakerphone) {
                        audioManager.setSpeakerphoneOn(speakerphone);
                        Log.d("phone_state", "Speakerphone on");
        			}
        		}
		} else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
		}
	}
}
