/*
 * Keeps the car-mode call screen and its ongoing notification in step with phone and car-mode
 * broadcasts. On Android N and above, onReceive handles the open-dialer action, entering and
 * leaving car mode, and treats any other broadcast as a phone-state change carrying
 * TelephonyManager extras. Auto mode needs four things: the "useCHUDialer" preference (default
 * true), car UI mode, no other default car dock handler, and this package enabled as a
 * notification listener. The static fields remember the number and call state between broadcasts.
 * launchCallScreen and closeCallScreen both start OngoingPhoneCall with extras that its onResume
 * reads.
 */
package zennevik.phone;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;
import java.util.Set;

import zennevik.carhome.R;

public class CallReceiver extends BroadcastReceiver {
	/**
	 * Shared static call state that persists between broadcasts. It is updated on the auto-mode
	 * path in onReceive (offHook is also cleared when the screen is closed outside it), and
	 * launchCallScreen reads it to pick the state extra.
	 */
	public static boolean offHook;
	public static boolean ringing;
	public static String incomingNumber;
	
	/**
	 * Sends the close state instead of finishing anything here, so OngoingPhoneCall finishes
	 * itself in onResume, clearing the start time and the notification. If the screen is not
	 * running, it is created and then finishes at once.
	 */
	public static void closeCallScreen(Context context) {
		Intent callScreen = new Intent(context, OngoingPhoneCall.class);
		callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callScreen.putExtra(OngoingPhoneCall.EXTRA_INCOMING_NUMBER, incomingNumber);
		callScreen.putExtra(OngoingPhoneCall.EXTRA_STATE, OngoingPhoneCall.EXTRA_STATE_CLOSE);
		context.startActivity(callScreen);		
	}
	/**
	 * Asks the package manager for activities that handle MAIN with the car dock category. Only
	 * entries marked default and not named as the CarHome activity count as other handlers. An
	 * empty list gives true. For example, results of CarHome (default) and another app (not
	 * default) also give true.
	 */
	public static boolean hasNoOtherDockHandler(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_CAR_DOCK);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean otherDockHandlers = false;
		for (ResolveInfo info: resolveInfo) {
			if (!info.activityInfo.name.equals("zennevik.carhome.CarHome") && info.isDefault) {
				otherDockHandlers = true;
			}
		}
		return !otherDockHandlers;
	}
	
	/**
	 * Ringing wins over offHook, and with both false the IDLE state is sent. onResume only acts on
	 * the close value of the state extra; the layout comes from the live call state.
	 */
	public static void launchCallScreen(Context context) {
		// Launch the incoming call screen
		Intent callScreen = new Intent(context, OngoingPhoneCall.class);
		callScreen.putExtra(OngoingPhoneCall.EXTRA_INCOMING_NUMBER, incomingNumber);
		callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (ringing) {
			callScreen.putExtra(OngoingPhoneCall.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		}
		else if (offHook) {
			callScreen.putExtra(OngoingPhoneCall.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
			// Elapsed realtime matches the time base that Chronometer.setBase expects, so the
			// timer counts from the first launch of this call; reopening keeps that start.
			if (OngoingPhoneCall.callStartTime == 0) callScreen.putExtra(OngoingPhoneCall.EXTRA_CALL_START_TIME, SystemClock.elapsedRealtime());
		}
		else {
			callScreen.putExtra(OngoingPhoneCall.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);			
		}
		
		context.startActivity(callScreen);
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Every branch is inside this check, so below Android N all broadcasts are ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (intent.getAction().equals(OngoingPhoneCall.ACTION_OPEN_CH_PHONEDIALER_UI)) {
				TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// The live call state, not the static flags, decides here, so an idle phone opens
				// nothing.
				int callState = manager.getCallState();
				
				if (!hasNoOtherDockHandler(context)) { // if another default car dock app exists, open the system dialer.
					context.startActivity(new Intent(Intent.ACTION_DIAL, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
					launchCallScreen(context);				
				}
			}
			else if (intent.getAction().equals(UiModeManager.ACTION_ENTER_CAR_MODE)) {
				// Repeats the auto-mode checks used for phone-state broadcasts; if any fails,
				// control falls through to cancel the notification.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				if (settings.getBoolean("useCHUDialer", true)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						UiModeManager modeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
						if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
							if (hasNoOtherDockHandler(context)) {
								Set<String> listenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
								if (listenerPackages != null && listenerPackages.contains(context.getPackageName())) {
									TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
									int callState = manager.getCallState();
									// An idle call returns without posting or cancelling, so any
									// existing notification is left as it is.
									if (callState != TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_RINGING) return; 
									
									// Uses the last number stored from a phone-state broadcast; it
									// is still null if none has arrived since the process started.
									CallerInfo info = CallerInfo.lookup(context.getApplicationContext(), incomingNumber, false);
									NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, (String) null);
									notifBuilder.setSmallIcon(R.drawable.answer);
									notifBuilder.setContentTitle("Phone");
									notifBuilder.setLargeIcon(info.photo);
									notifBuilder.setContentText(info.name);
									
									Intent callScreen = new Intent(context, OngoingPhoneCall.class);
									callScreen.putExtra(OngoingPhoneCall.EXTRA_INCOMING_NUMBER, incomingNumber);
									// Request code 0 with the same component means later calls
									// update the single PendingIntent with the current number.
									notifBuilder.setContentIntent(PendingIntent.getActivity(context, 0, callScreen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
									NotificationManager notifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
									notifMgr.notify(OngoingPhoneCall.NOTIFICATION_ID, notifBuilder.build());
									return;
								}
							}
						}
					}
				}
				// Reached when any auto-mode check fails, so entering car mode without auto mode
				// removes a leftover call notification.
				NotificationManager notifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notifMgr.cancel(OngoingPhoneCall.NOTIFICATION_ID);
			}
			else if (intent.getAction().equals(UiModeManager.ACTION_EXIT_CAR_MODE)) {			
				NotificationManager notifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notifMgr.cancel(OngoingPhoneCall.NOTIFICATION_ID);				
			}
			else {
				// The number is replaced only when the extra is present, so later broadcasts
				// without it keep the earlier number.
				if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				boolean useAutoMode = false;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				if (settings.getBoolean("useCHUDialer", true)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						UiModeManager modeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
						if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
							if (hasNoOtherDockHandler(context)) {
								Set<String> listenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
								if (listenerPackages != null && listenerPackages.contains(context.getPackageName())) {
									useAutoMode = true;
								}
							}
						}
					}
				}
				// Outside auto mode, a broadcast arriving while offHook is set closes the call
				// screen once and clears offHook.
				if (!useAutoMode && offHook) {
					offHook = false;
					closeCallScreen(context);
					return;
				}
				else if (useAutoMode) { 
					Bundle bundle = intent.getExtras();
					String state = bundle.getString(TelephonyManager.EXTRA_STATE);
					// Both flags are cleared before closing, so a later launchCallScreen without a
					// new state sends IDLE.
					if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						offHook = false;
						ringing = false;
						closeCallScreen(context);
						NotificationManager notifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						notifMgr.cancel(OngoingPhoneCall.NOTIFICATION_ID);
						return;
					}
					else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						// Trace: RINGING sets ringing and launches with the ringing state.
						// Answering then sends OFFHOOK, which flips the flags and launches again.
						// Because callStartTime is still 0, the start time is added.
						offHook = true;
						ringing = false;
						launchCallScreen(context);
						return;
					}
					else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						ringing = true;
						offHook = false;
						launchCallScreen(context);
						return;
					}
				} 	
			}
		}
	}
}
