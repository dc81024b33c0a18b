/*
 * Shows the in-car call screen for a ringing or active call. onCreate binds the views and button
 * listeners. onNewIntent swaps in each new launch intent so that onResume always reads the newest
 * extras. onResume stores the start time and number in static fields, and finishes on the close
 * state or an idle phone. Otherwise it looks up the caller, posts the ongoing notification, and
 * switches between the ringing layout (answer button, blinking text) and the off-hook layout
 * (running timer).
 */
package zennevik.phone;

import app.telecom.CallEndClickListener;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import zennevik.carhome.R;

public class OngoingPhoneCall extends Activity {
	/**
	 * These extra names are shared with CallReceiver, which builds the launch intents.
	 */
	final static String EXTRA_INCOMING_NUMBER = "incoming_number";
	static final String ACTION_OPEN_CH_PHONEDIALER_UI = "zennevik.carhome.action.OPEN_PHONE_UI";
	final static String EXTRA_STATE = "state";
	final static String EXTRA_STATE_CLOSE = "close";
	public final static String EXTRA_CALL_START_TIME = "callStartTime";
	/**
	 * Both files post and cancel under this id, so there is only ever one call notification to
	 * replace or remove.
	 */
	public final static int NOTIFICATION_ID = 65; 
	/**
	 * Static, so the number and start time survive the activity finishing and being created again.
	 * callStartTime 0 means no timer.
	 */
	public static String incomingNumber;
	public static long callStartTime;

	public ImageButton answerButton = null;
	public ImageButton hangupButton = null;
	public ImageView contactImage = null;
	public TextView contactNameView = null;
	public TextView numberDetailsView = null;
	public TextView callDetailsView = null;
	public Chronometer callTimer = null;

	/**
	 * Separate from CallReceiver.offHook; recomputed from the live call state on each resume.
	 */
	public boolean offHook = false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ongoing_phone_call);

		answerButton = (ImageButton)findViewById(R.id.btnAnswer);
		hangupButton = (ImageButton)findViewById(R.id.btnHangup);
		contactImage = (ImageView)findViewById(R.id.imgContactImage);
		contactNameView = (TextView)findViewById(R.id.txtContactName);
		numberDetailsView = (TextView)findViewById(R.id.txtNumberDetails);
		callDetailsView = (TextView)findViewById(R.id.txtCallDetails);
		callTimer = (Chronometer)findViewById(R.id.chron);

		// 0 hangs up, 1 answers
		hangupButton.setOnClickListener(new CallEndClickListener(this, 0));

		answerButton.setOnClickListener(new CallEndClickListener(this, 1));
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, onResume would keep reading the extras of the first launch.
		setIntent(intent);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Start time arrives only with the off-hook launch. A value of 0 (never set, or cleared
		// when the call screen closes) keeps the timer hidden.
		if (getIntent().hasExtra(EXTRA_CALL_START_TIME)) {
			OngoingPhoneCall.callStartTime = getIntent().getExtras().getLong(EXTRA_CALL_START_TIME);
		}
		if (getIntent().hasExtra(EXTRA_INCOMING_NUMBER)) {
			// The notification's intent carries no number, so reopening from it keeps the stored
			// number.
			OngoingPhoneCall.incomingNumber = getIntent().getExtras().getString(EXTRA_INCOMING_NUMBER);
		}

		if (getIntent().hasExtra(EXTRA_STATE)) {
			// The close state skips all lookups and finishes with the buttons hidden.
			if (getIntent().getExtras().getString(EXTRA_STATE).equals(EXTRA_STATE_CLOSE)) {
				OngoingPhoneCall.callStartTime = 0;
				NotificationManager notifMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notifMgr.cancel(OngoingPhoneCall.NOTIFICATION_ID);
				answerButton.setVisibility(View.GONE);
				hangupButton.setVisibility(View.GONE);
				finish();
				return;
			}
		}

		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		int callState = manager.getCallState();
		// Covers reopening from a stale notification or launch after the call has already ended.
		if (callState == TelephonyManager.CALL_STATE_IDLE) {
			OngoingPhoneCall.callStartTime = 0;
			NotificationManager notifMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notifMgr.cancel(OngoingPhoneCall.NOTIFICATION_ID);
			answerButton.setVisibility(View.GONE);
			hangupButton.setVisibility(View.GONE);
			finish();
			return;
		}

		offHook = callState == TelephonyManager.CALL_STATE_OFFHOOK;

		boolean ringing = callState == TelephonyManager.CALL_STATE_RINGING;
		
		if (offHook || ringing) {
			CallerInfo info = CallerInfo.lookup(this, incomingNumber, true);
			contactImage.setImageBitmap(info.photo);
			contactNameView.setText(info.name);
			// A null details value hides the row, so details from an earlier caller are not left
			// showing.
			if (info.details != null) {
				numberDetailsView.setVisibility(View.VISIBLE);
				numberDetailsView.setText(info.details);
			}
			else {
				numberDetailsView.setVisibility(View.GONE);			
			}
			
			NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, (String) null);
			notifBuilder.setSmallIcon(R.drawable.answer);
			notifBuilder.setContentTitle("Phone");
			notifBuilder.setLargeIcon(info.photo);
			notifBuilder.setContentText(info.name);
			// Has no extras, so tapping relies on the static fields and the live call state.
			// Request code 0 matches CallReceiver, so both update the same PendingIntent.
			Intent callScreen = new Intent(this, OngoingPhoneCall.class);
			notifBuilder.setContentIntent(PendingIntent.getActivity(this, 0, callScreen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));		
			NotificationManager notifMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notifMgr.notify(OngoingPhoneCall.NOTIFICATION_ID, notifBuilder.build());
		}

		if (offHook) {
			answerButton.setVisibility(View.GONE);
			callDetailsView.setVisibility(View.INVISIBLE);
			callDetailsView.clearAnimation();
			// Example: answered at elapsed 120000 ms and reopened at 180000 ms, the timer shows
			// 01:00 because the base is kept.
			if (OngoingPhoneCall.callStartTime > 0) {
				callTimer.setBase(OngoingPhoneCall.callStartTime);
				callTimer.start();
				callTimer.setVisibility(View.VISIBLE);
			}
		}
		else {
			answerButton.setVisibility(View.VISIBLE);
			callDetailsView.setText("Incoming Call");
			callDetailsView.setVisibility(View.VISIBLE);
			// Fades from 0 to full opacity over 500 ms and reverses without end. The off-hook
			// branch stops it with clearAnimation.
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(500);
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			callDetailsView.startAnimation(anim);
			// Stops the ticking and hides the timer while ringing, so it only shows on an off-hook
			// call.
			callTimer.stop();
			callTimer.setVisibility(View.GONE);
		}
	}
}
