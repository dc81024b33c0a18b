/*
 * Shows a notification access screen with Continue and Skip actions and writes
 * "PermissionsRequested" to default preferences. When the activity is launched, or receives a new
 * intent, with the serviceStarted extra true, it clears the application's
 * notificationAccessRequestTime, opens CarHome and finishes.
 */
package zennevik.carhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.carhome.support.NotificationAccessClickListener;

public class NotificationAccessActivity extends Activity {

	public final static int NO_VALUE=0;
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean serviceStarted;
		
		Intent intent = getIntent();
		serviceStarted = intent.getBooleanExtra("serviceStarted", false);
		
		// finish does not return, so on this path the layout is still set and PermissionsRequested
		// is still written below.
		if (serviceStarted) {
	        CarHomeApplication application = (CarHomeApplication)getApplicationContext();
			application.notificationAccessRequestTime = 0;
			openCarHome();
			finish();
		}

		setContentView(R.layout.notification_access);

        TextView txtContinue = (TextView) findViewById(R.id.txtContinue);
        TextView txtSkipNotificationAccess = (TextView) findViewById(R.id.txtSkip);
    	// Code 0 is Continue and code 1 is Skip.
    	txtContinue.setOnClickListener(new NotificationAccessClickListener(this, 0));
    	txtSkipNotificationAccess.setOnClickListener(new NotificationAccessClickListener(this, 1));
        
		CarHomeApplication application = (CarHomeApplication)getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putBoolean("PermissionsRequested", true);
        // commit writes synchronously before onCreate returns.
        editor.commit();
	}
	



    @Override
	public final void onStart() {
        super.onStart();

    }

    
	@Override
	public final void onNewIntent(Intent intent) {
		boolean serviceStarted;
		serviceStarted = intent.getBooleanExtra("serviceStarted", false);
		if (serviceStarted) {
	        CarHomeApplication application = (CarHomeApplication)getApplicationContext();
			application.notificationAccessRequestTime = 0;
			openCarHome();
			finish();
		}
	}

	
	/**
	 * Starts CarHome and ends this activity.
	 */
	public final void openCarHome() {
        Intent intent = new Intent(this, CarHome.class);
        startActivity(intent);
        finish();
	}


	
}
