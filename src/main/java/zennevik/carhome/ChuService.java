/*
 * Runs a sticky foreground service that keeps a persistent notification for returning to CarHome,
 * can start the overlay button, and requests location updates. onCreate clears the static flags
 * and builds the location client and callback. onStartCommand creates the channel and
 * notification, enters the foreground, registers the local receiver, starts the overlay when no
 * activity is in the foreground, and requests updates sized by permissions and the trip computer
 * setting. onDestroy removes the overlay views, the receiver and the location updates. Because
 * onCreate clears stopRequested, that flag only acts when set after creation and before a later
 * start command.
 */
package zennevik.carhome;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;

import app.carhome.support.CarHomeUtils;
import app.carhome.support.EmptyBinder;
import app.carhome.support.LifecycleTracker;
import app.carhome.support.LocationCallbackHandler;
import app.carhome.support.NotificationViews;

import zennevik.overlaybutton.OverlaySettingsActivity;

import overlay.OverlayButton;

import app.listener.ErrorReporter;

/**
 * The ChuService class is a Service class used to run car home in the background,
 * associated with a single persistent notification that the 
 * user can use to return to car home.
 *
 */
public class ChuService extends Service {
	
	/**
	 * Handed back from onBind for every bind request.
	 */
	public final EmptyBinder binder = new EmptyBinder();
	/**
	 * Becomes true only after startForeground succeeds; onCreate and onDestroy set it back to
	 * false.
	 */
	public static boolean serviceRunning = false;
	/**
	 * Read after going foreground in onStartCommand; when true the service drops its notification
	 * and calls stopSelf.
	 */
	public static boolean stopRequested = false;
	/**
	 * Created lazily by getOverlayButton; while null, onConfigurationChanged does nothing.
	 */
	public OverlayButton overlayButton = null;
	public FusedLocationProviderClient locationClient;
	/**
	 * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so both
	 * calls must use this one object.
	 */
	public LocationCallbackHandler locationCallback;
    /**
     * Reloaded from the "tripComputer" preference on every start; when true and fine location is
     * granted, updates come every 15 seconds at high accuracy.
     */
    public boolean tripComputerEnabled = false;
	
	private Timer timer = new Timer();

	  @Override
	  public final IBinder onBind(Intent intent) {
	      return binder ;
	  }
	  
	  /**
	   * Builds the overlay on first use, with a tap that opens CarHome through an immutable
	   * PendingIntent; later calls return the same object.
	   */
	  public final OverlayButton getOverlayButton() {
		if (overlayButton == null) {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, CarHome.class), PendingIntent.FLAG_IMMUTABLE);
			overlayButton = new OverlayButton(R.drawable.overlay_icon, contentIntent);
		}
		return overlayButton;
	  }
		
		@Override
		public final void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (overlayButton != null) {
				OverlayButton overlay = getOverlayButton();
				Context context = getApplicationContext();
				// re-attach the overlay views when the screen rotation changed
				if (overlay.buttonView != null || overlay.closeView != null || overlay.backgroundView != null) {
					// Views are rebuilt only when the display rotation differs from the stored
					// one, e.g. 0 to 1 after turning to landscape; the new value is stored first,
					// so a repeat callback with the same rotation does nothing.
					int rotation = overlay.getWindowManager(context).getDefaultDisplay().getRotation();
					if (rotation != overlay.rotation) {
						overlay.rotation = rotation;
						overlay.removeViews(context);
						overlay.addViews(context);
					}
				}
			}
		}

	  @Override
	  public final void onCreate() {
		  // A new instance starts with both flags false, whatever an earlier instance left behind.
		  serviceRunning = false;
		  stopRequested = false;
		  Toast.makeText(getApplicationContext(), "CHU Service Started", Toast.LENGTH_SHORT).show();

          locationClient = LocationServices.getFusedLocationProviderClient(this);
		  locationCallback = new LocationCallbackHandler();
	  }

	  
	  @Override
	  public final void onDestroy() { 
		    CarHomeUtils.logToFile("CHU Service STOPPING -----------");
		    // Goes through getOverlayButton, so an overlay is created here if none existed before
		    // it is removed.
		    getOverlayButton().removeViews(getApplicationContext());
		    // Releases what onStartCommand registered.
		    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		    // Matches the request made in onStartCommand because it passes the same callback
		    // object.
		    locationClient.removeLocationUpdates(locationCallback);
		  	serviceRunning = false;
			Toast.makeText(getApplicationContext(), "CHU Service Stopped", Toast.LENGTH_SHORT).show();
	  }
	  
	  @Override
	  public final int onStartCommand(Intent intent, int flags, int startId) {
		    CarHomeUtils.logToFile("CHU Service Starting -----------");

		    // Channels exist only from Android O; the id here must match setChannelId below.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            NotificationChannel chan = new NotificationChannel("CHU Service", "Car Home Service", NotificationManager.IMPORTANCE_LOW);
	            chan.setSound(null, null);
	            chan.enableVibration(false);
	            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	            manager.createNotificationChannel(chan);
	        }

		    // Creates an Intent for the Activity
		    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, CarHome.class), PendingIntent.FLAG_IMMUTABLE);
			// Create the remote view layout
		    // exit button
			Intent exit_intent=new Intent("zennevik.action.EXIT");
			// Setting the package makes the exit broadcast explicit to this app; the EXIT extra
			// marks the request.
			exit_intent.setPackage(getPackageName());
			exit_intent.putExtra("EXIT", true);
			PendingIntent exit_pendingIntent = PendingIntent.getBroadcast(this, 0, exit_intent, PendingIntent.FLAG_IMMUTABLE);
		    
			RemoteViews notificationView = new RemoteViews(getPackageName(),R.layout.chu_notification);
			
			// Bind the click events
			notificationView.setOnClickPendingIntent(R.id.txtExit, exit_pendingIntent);
			
			notificationView.setOnClickPendingIntent(R.id.txtReturn, pendingIntent);
			notificationView.setOnClickPendingIntent(R.id.imgIcon, pendingIntent);
			Notification.Builder builder = new Notification.Builder(getApplicationContext());
			// From Android N the custom view is set through the helper as both normal and expanded
			// content; older versions use setContent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				NotificationViews.setCustomContentView(builder, notificationView);
				NotificationViews.setCustomBigContentView(builder, notificationView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder.setChannelId("CHU Service");
				}
			} else {
				builder.setContent(notificationView);
			}
			
			builder.setSmallIcon(R.drawable.ic_notification);
		    builder.setAutoCancel(false);
		    // Ongoing and not auto-cancelled, so a tap does not dismiss the notification while the
		    // service is in the foreground.
		    builder.setOngoing(true);
		    builder.setSound(null);
		    CharSequence text = "Tap to return to Car Home";
		    
		    builder.setContentText(text);

			NotificationManager mNotificationManager =
			        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				// If this throws, the exception is recorded, serviceRunning keeps its value, and
				// the rest of the method still runs.
				startForeground(1010, builder.build());
				serviceRunning = true;
			} catch(Exception e) {
				ErrorReporter.getInstance().recordException(e);
			}
			// stopSelf does not return from this method, so the receiver and location requests
			// below are still set up on this start.
			if (stopRequested) {
				stopForeground(true);
				stopSelf();
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean autoReply = prefs.getBoolean("autoReply", false);
            tripComputerEnabled = prefs.getBoolean("tripComputer", false);

			IntentFilter intentFilter = new IntentFilter("action");
			// Listens for local broadcasts with action "action"; onDestroy unregisters it.
			LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
			
		    CarHomeApplication application = (CarHomeApplication) getApplicationContext();
		    LifecycleTracker tracker = application.lifecycleTracker;
		    // only start if we are not in the foreground and overlay mode is enabled in settings
		    if (!(tracker.startedCount > 0 && tracker.lastStartTime > tracker.lastStopTime)) {
			    if (OverlaySettingsActivity.isOverlayEnabled(application)) {
		            application.startOverlay();
			    }
		    }
		    
			// start location updates here
			LocationRequest locationRequest = null;
			// Fine permission plus trip computer gives 15000 ms high-accuracy updates; otherwise
			// coarse permission gives 60000 ms balanced updates, even with trip computer on but
			// fine denied; with neither, no request is made.
			if (tripComputerEnabled &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		        locationRequest = LocationRequest.create();
				locationRequest.setInterval(15000);
				locationRequest.setFastestInterval(15000);
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationRequest = LocationRequest.create();
				locationRequest.setInterval(60000);
				locationRequest.setFastestInterval(60000);
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			}
			if (locationRequest != null) {
				// Callbacks are delivered on the main thread's looper.
				locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
				
			}
		    // With START_STICKY the system may restart the service after killing it; this method
		    // never reads the intent, so a null one is handled.
		    return Service.START_STICKY;
	  }

	/**
	 * Receives this service so the receiver can act on it.
	 */
	public final OverlayStartReceiver broadcastReceiver = new OverlayStartReceiver(this);

}
