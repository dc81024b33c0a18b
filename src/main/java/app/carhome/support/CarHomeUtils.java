/*
 * Collects static helpers for the car dashboard: trip statistics built from location fixes, unit
 * formatting, leaving car mode, screen brightness and Bluetooth switches, a Bluetooth auto-start
 * notification, contact call shortcuts and debug file logging. updateLocation is the entry point
 * for GPS data. It folds each accepted fix into the public static trip fields and then calls
 * updateStatValues, which turns those fields into display strings in statValues, indexed like
 * statLabels. The trip fields are shared mutable state, and updateLocation and getBestLocation
 * both hold the class monitor. showAutoStartNotification and cancelAutoStartNotification share one
 * notification id, and finishCarMode must call checkCarModeTimeout before it clears the stored
 * start time.
 */
package app.carhome.support;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

public abstract class CarHomeUtils {
   
   /**
    * Last fix accepted into the trip. Distance and moving time are measured from it, and each
    * accurate follow-up fix (under 30 m) replaces it.
    */
   public static Location bestLocation = null;
   /**
    * Most recent fix not taken as bestLocation; getBestLocation returns whichever of the two is
    * newer.
    */
   public static Location lastLocation = null;
   /**
    * Trip distance in metres, summed with Location.distanceTo between accepted fixes.
    */
   public static float distance        = 0;
   /**
    * Fix time in ms of the first accepted fix. 0 means no trip has started, and updateLocation
    * sets it only while it is 0.
    */
   public static long   startTime      = 0;
   /**
    * Sum of the gaps between accepted fixes that end in a fix reporting speed above 0.
    */
   public static long   movingTime	   = 0;
   /**
    * Latest accepted fix time minus startTime; stoppedTime is this minus movingTime.
    */
   public static long   totalTime	   = 0;
   public static long   stoppedTime	   = 0;
   /**
    * Speeds are in m/s; formatSpeed converts them for display.
    */
   public static float  avgMovingSpeed = 0;
   public static float  avgSpeed	   = 0;
   public static float  maxSpeed       = 0;
   public static double maxAltitude    = 0;
   /**
    * Altitudes are in metres. A minAltitude of 0 is treated as not yet set.
    */
   public static double minAltitude    = 0;
   public static double altitude	   = 0;
   /**
    * Both texts are refreshed after every fix that passes the speed check.
    */
   public static String status         = "";
   public static String accuracyText   = "";
   
   /**
    * Display strings written by updateStatValues; each index pairs with the same index in
    * statLabels.
    */
   public static final String[] statValues = new String[20];
   public static final String[] statLabels = new String[20];
   
   static {
   	// Only indexes 0 to 10 get labels; the remaining slots of the 20 stay null.
   	statLabels[0] = "Travel Time";
	statLabels[7] = "Altitude";
	statLabels[4] = "Avg Moving";
	statLabels[10] = "Avg Speed";
	statLabels[2] = "Odometer";
	statLabels[5] = "Max Alt";
	statLabels[6] = "Min Alt";
	statLabels[9] = "Time Moving";
	statLabels[1] = "Time Stopped";
	statLabels[8] = "Total Time";
	statLabels[3] = "Max Speed";
   }
   
   public final static byte[] charTable = {
      (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G', (byte)'H',
      (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O', (byte)'P',
      (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X',
      (byte)'Y', (byte)'Z', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f',
      (byte)'g', (byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n',
      (byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u', (byte)'v',
      (byte)'w', (byte)'x', (byte)'y', (byte)'z', (byte)'0', (byte)'1', (byte)'2', (byte)'3',
      (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'+', (byte)'/'};
   
   /**
    * Exits car mode when the stored startedCarModeTime is positive and below
    * SystemClock.elapsedRealtime(), a millisecond clock counted from boot. A missing key reads as
    * 0 and does nothing. Example: a stored 5000 against an elapsed 60000 exits car mode.
    */
   public static void checkCarModeTimeout(Context context) {
      SharedPreferences prefs =
    		  PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
      long startTime = prefs.getLong("startedCarModeTime", 0);
      if (startTime > 0 && startTime < SystemClock.elapsedRealtime()) {
         exitCarMode(context.getApplicationContext());
      }
   }
   
   /**
    * Odometer and speeds follow CarHome.useMetric, while altitudes follow the separate
    * CarHome.useMeters flag. updateLocation calls this while holding the class monitor.
    */
   public static void updateStatValues() {
	   statValues[9] = formatDuration(movingTime);
	   statValues[8] = formatDuration(totalTime);
	   statValues[1] = formatDuration(stoppedTime);
	   // Converts metres to kilometres or miles at one decimal. 2500 m shows "2.5" metric, or 2500
	   // × 0.00062137 ≈ 1.55, shown as "1.6".
	   statValues[2] = String.format(Locale.US, "%.1f", (CarHome.useMetric ? (distance == 0 ? 0 : distance/1000) : (distance * .00062137f)));
	   statValues[4] = formatSpeed(avgMovingSpeed);
	   statValues[10] = formatSpeed(avgSpeed);
	   statValues[3] = formatSpeed(maxSpeed);
	   if (CarHome.useMeters) {
		   statValues[5] = String.format(Locale.US, "%.0f", maxAltitude);
		   statValues[6] = String.format(Locale.US, "%.0f", minAltitude);
		   statValues[7] = String.format(Locale.US, "%.0f", altitude);
	   } else {
		   // Converts metres to feet: 100 m × 3.28084 shows as "328".
		   statValues[5] = String.format(Locale.US, "%.0f", maxAltitude * 3.28084f);
		   statValues[6] = String.format(Locale.US, "%.0f", minAltitude * 3.28084f);
		   statValues[7] = String.format(Locale.US, "%.0f", altitude * 3.28084f);
	   }		   
   }
   
   /**
    * Three outcomes. An accurate fix after an earlier one updates distance, times, speeds and
    * altitudes. The first fix with accuracy under 50 m starts the trip. Any other fix is only
    * remembered in lastLocation. Being static synchronized, it locks CarHomeUtils.class, the same
    * monitor getBestLocation uses. newLocation must not be null.
    */
   public synchronized static void updateLocation(Location newLocation) {
	   
	   // Ignore fixes reporting implausible speeds
	   if (newLocation.getSpeed() > 89) {
		   // 89 m/s is about 320 km/h. Returning here also leaves status, accuracyText and
		   // statValues untouched.
		   return;
	   }
	   
	   // Minimum movement before a fix counts towards the trip
	   float accReq = (
			   (bestLocation != null && newLocation.getAccuracy() >= bestLocation.getAccuracy())
			   ? bestLocation.getAccuracy() / 2 : newLocation.getAccuracy() / 4);
	   
	   // Accurate fix following an earlier one: update the trip statistics
	   if (newLocation.hasAccuracy() && newLocation.getAccuracy() < 30
			&& bestLocation != null) {
		   // A fix counts if it moved farther than accReq or is more accurate than the stored fix.
		   // accReq is half the stored accuracy when the new fix is no better, otherwise a quarter
		   // of the new accuracy. Example: stored 10 m and new 12 m give 5 m; a new 8 m fix counts
		   // anyway.
		   if (newLocation.distanceTo(bestLocation) > accReq
				   || newLocation.getAccuracy() < bestLocation.getAccuracy()) {
			   // Distance is measured from the previous accepted fix, not from the trip start.
			   distance += newLocation.distanceTo(bestLocation);
			   if (newLocation.getSpeed() > 0) {
				   // Only an interval ending at a moving fix counts as moving time; the gap before
				   // a stationary fix falls into stoppedTime.
				   movingTime += (newLocation.getTime() - bestLocation.getTime());
			   }
			   
			   if (newLocation.getSpeed() > CarHomeUtils.maxSpeed) {
				   maxSpeed = newLocation.getSpeed();
			   }
		   }
		   
		   // Runs for every accurate follow-up fix, even when the move was too small to count, so
		   // total and stopped time keep growing while parked.
		   totalTime = newLocation.getTime() - startTime;
		   stoppedTime = totalTime - movingTime;
		   // Division is by fractional seconds; with no moving or total time yet the average is 0.
		   avgMovingSpeed = movingTime == 0 ? 0 : distance / (movingTime / 1000f);
		   // Example: 3000 m over 600000 ms of total time gives 5 m/s, which shows as "18.0" km/h.
		   avgSpeed = totalTime == 0 ? 0 : distance / (totalTime / 1000f);
		   
		   // Because a stored minimum of exactly 0 counts as unset, the next fix with an altitude
		   // replaces it.
		   if (newLocation.hasAltitude()
				   && (newLocation.getAltitude() < minAltitude || minAltitude == 0)) {
			   minAltitude = newLocation.getAltitude();
		   }
		   
		   // maxAltitude starts at 0, so it changes only once a fix reports an altitude above 0.
		   if (newLocation.hasAltitude() && newLocation.getAltitude() > maxAltitude) {
			   maxAltitude = newLocation.getAltitude();  
		   }
		   
		   if (newLocation.hasAltitude()) {
			   altitude = newLocation.getAltitude();
		   }
		   
		   // Replaced even when the fix was too close to count, so the next distance is measured
		   // from this fix.
		   bestLocation = newLocation;
	   
	   } else if (bestLocation == null && newLocation.hasAccuracy() && newLocation.getAccuracy() < 50) {
		   // First usable fix. It starts the trip but adds no distance, since there is nothing yet
		   // to measure from.
		   bestLocation = newLocation;
		   if (startTime == 0) {
			   // Set only while still 0, so a later first-fix case never moves the trip start.
			   startTime = newLocation.getTime();
		   }
		   
	   // Otherwise store it for later
	   } else {
		   // Fixes land here when they lack accuracy or are too coarse: 30 m or more once a trip
		   // fix exists, 50 m or more before one does.
		   lastLocation = newLocation;
	   }
	   status = "Position Found";
	   if (CarHome.useMeters) {
		   accuracyText = "Accuracy " + newLocation.getAccuracy() + " m";
	   } else {
		   // Example: 10 m accuracy shows as "Accuracy 32.8 ft". Metres use Java's default float
		   // text instead.
		   accuracyText = "Accuracy " + String.format(Locale.US, "%.1f", newLocation.getAccuracy() * 3.28084f) + " ft";
	   }
	   CarHomeUtils.updateStatValues();
   }
   
   /**
    * Returns the newer of bestLocation and lastLocation by fix time, preferring bestLocation on a
    * tie. If only one exists it returns that one, and null before any fix. It holds the same
    * monitor as updateLocation, so the pair is never read mid-update.
    */
   public static Location getBestLocation() {
	   synchronized(CarHomeUtils.class) {
		   Location bestLoc = CarHomeUtils.bestLocation; 
		   if (bestLoc != null && CarHomeUtils.lastLocation != null) {
			   bestLoc = (bestLoc.getTime() >= CarHomeUtils.lastLocation.getTime()
					   ? CarHomeUtils.bestLocation : CarHomeUtils.lastLocation);
		   } else if (bestLoc != null) {
			   bestLoc = CarHomeUtils.bestLocation;
		   } else if (CarHomeUtils.lastLocation != null) {
			   bestLoc = CarHomeUtils.lastLocation;
		   } else {
			   bestLoc = null;
		   }
		   return bestLoc;
	   }
   }
   
   /**
    * From API 23, writing system settings needs the WRITE_SETTINGS grant. Without
    * Settings.System.canWrite the call silently does nothing; older versions write directly.
    */
   public static void enableAutoBrightness(Context context) {
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		   if (Settings.System.canWrite(context)) {
			   Settings.System.putInt(context.getContentResolver(),
					   Settings.System.SCREEN_BRIGHTNESS_MODE,
					   Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);            
		   }
	   } else {
		   Settings.System.putInt(context.getContentResolver(),
				   Settings.System.SCREEN_BRIGHTNESS_MODE, 
				   Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	   }
   }
   
   /**
    * Mirror of enableAutoBrightness, switching to manual mode under the same permission rule.
    */
   public static void disableAutoBrightness(Context context) {
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		   if (Settings.System.canWrite(context)) {
			   Settings.System.putInt(context.getContentResolver(),
					   Settings.System.SCREEN_BRIGHTNESS_MODE,
					   Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);            
		   }
	   } else {
		   Settings.System.putInt(context.getContentResolver(),
				   Settings.System.SCREEN_BRIGHTNESS_MODE,
				   Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	   }
   }
   
   /**
    * A missing setting falls back to 0, the manual mode value, so the method then reports false.
    */
   public static boolean isAutoBrightnessEnabled(Activity context) {
	   int status = 0;
	   status = Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, status); 
	   return status == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
   }
   
   public static void enableBluetooth(CarHome context) {
	   // Enable Bluetooth if not already.
	   BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
	   // A null adapter means the device has no Bluetooth; an adapter that is already on is left
	   // alone.
	   if (blueToothAdapter != null && !blueToothAdapter.isEnabled()) {
		   // From API 31, enabling needs the BLUETOOTH_CONNECT runtime permission. Without it,
		   // this call only requests it with request code 107 and leaves Bluetooth off, so the
		   // enable must come from a later call.
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				   && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
			   ActivityCompat.requestPermissions(
					   context,
					   new String[]{"android.permission.BLUETOOTH_CONNECT"}, 107);
		   } else {
			   blueToothAdapter.enable();
		   }
	   }
   }

   /**
    * Splits milliseconds into hours, minutes and seconds within the day; whole days are subtracted
    * from hours and not printed. Example: 3,725,000 ms shows "01:02:05", and 90,061,000 ms (1 day
    * 1:01:01) shows "01:01:01".
    */
   public static String formatDuration(long time) {
	   final TimeUnit tu = TimeUnit.MILLISECONDS;
	   int days = (int) tu.toDays(time);
	   long hours = tu.toHours(time) - (days * 24);
	   long minutes = tu.toMinutes(time) - (tu.toHours(time) * 60);
	   long seconds = tu.toSeconds(time) - (tu.toMinutes(time) * 60);
   
	   return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
   }
   
   public static String formatSpeed(float speed) {
	   // Converts m/s to km/h (× 18/5) or mph (× 2.23693629) at one decimal: 10 m/s gives "36.0"
	   // or "22.4". Unlike the other formats here it uses the default locale, so the decimal
	   // separator can vary.
	   return String.format("%.1f", (CarHome.useMetric ? speed * (18/5f) : speed * 2.23693629f));
   }
   
   /**
    * Acts only when the UI is currently in car mode. It asks the system to return to the home
    * screen, clears CarHome.carModeActive and returns true; otherwise it returns false.
    */
   public static boolean exitCarMode(Context context) {
	   UiModeManager modeManager = (UiModeManager) context.getApplicationContext()
					.getSystemService(Context.UI_MODE_SERVICE);

	   if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
		   modeManager.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
		   
		   CarHome.carModeActive = false;
		   return true;
	   }
	   return false;
   }
   
   /**
    * Posts the notification shown when the selected Bluetooth device
    * connects; tapping it starts Car Home.
    */
   public static void showAutoStartNotification(Context context){

      //Set up and register the NotificationChannel
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         // From API 26 a notification must name an existing channel. Creating the same id again
         // keeps the user's settings for it. The id must match the one given to the builder below.
         NotificationChannel nc = new NotificationChannel("CarHome Auto-Start", "CarHome Auto-Start", NotificationManager.IMPORTANCE_HIGH);
         nc.setDescription("Starts Car Home when the selected Bluetooth device connects");
         nc.setSound(null, null);
         nc.enableVibration(false);
         nc.setShowBadge(false);
         nc.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
         NotificationManager m = context.getSystemService(NotificationManager.class);
         m.createNotificationChannel(nc);
         Log.d("CarHome", "AutoStartNotificationChannel Created");
      }

      NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      //This intent will be used when the user clicks the notification
      //and will launch Car Home
      Intent carHomeIntent = new Intent(Intent.ACTION_MAIN);

      // An explicit component, so a tap always opens this activity. The StartFromBT extra marks
      // the launch as coming from this notification.
      carHomeIntent.setComponent(new ComponentName("zennevik.carhome", "zennevik.carhome.CarHome"));
      carHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      carHomeIntent.putExtra("StartFromBT", true);

      // The request code is the current time masked to 28 bits, a non-negative int that differs
      // between postings. FLAG_CANCEL_CURRENT cancels any matching older PendingIntent, and
      // FLAG_IMMUTABLE is required from API 31.
      PendingIntent carHomePendingIntent = PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), carHomeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      Intent dismissNotificationIntent = new Intent("zennevik.action.DismissAutostartNotification");
      PendingIntent.getBroadcast(context, 0, dismissNotificationIntent, PendingIntent.FLAG_IMMUTABLE);

      NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, "CarHome Auto-Start");//Create a new notification, for newer Androids, use the channel


      builder.setContentIntent(carHomePendingIntent);

      //Set the notification title and text
      builder.setContentTitle("Tap to start Car Home");
      builder.setContentText("Selected Bluetooth Device Connected");

      builder.setSmallIcon(R.drawable.ic_notification);
      builder.setCategory(Notification.CATEGORY_EVENT);
      // Auto-cancel removes the notification once it is tapped; cancelAutoStartNotification
      // removes it otherwise.
      builder.setAutoCancel(true);
      builder.setChannelId("CarHome Auto-Start");
      builder.setOngoing(false);
      // Priority matters only below API 26; from there the channel's high importance applies.
      builder.setPriority(Notification.PRIORITY_HIGH);

      //Silence the notification
      builder.setSound(null);

      Notification notification = builder.build();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         notification.flags |= Notification.FLAG_INSISTENT;
      }

      //Launch the notification
      notificationManager.notify(5000, notification);

   }

   /**
    * Cancels the auto-start notification.
    */
   public static void cancelAutoStartNotification(Context context){
      NotificationManager mNotificationManager =
            (NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE);
      // Must use the same id, 5000, that showAutoStartNotification posts with.
      mNotificationManager.cancel(5000);
   }
  
  /**
   * Builds a launcher shortcut result for a picked phone entry. It reads the first row of the
   * picked URI and makes a square icon from the contact photo or a call symbol. It overlays a
   * letter for the phone type, then packs icon, name and an ACTION_CALL intent into the shortcut
   * extras. The picked URI must yield at least one row.
   */
  public static Intent createContactShortcutIntent(Intent data, CarHome context) {
     // Look up the picked phone entry
     Cursor cursor = context.managedQuery(

     data. getData(),
           new String[] {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE
     },
           null,
           null,
           null);

    //we only care about the first contact.
    cursor.moveToFirst();
    // Indexes follow the order of the projection above.
    int idColumn  = 0;
    int nameColumn  = 1;
    int numberColumn  = 2;
    int typeColumn  = 3;
    
    long contactId = cursor.getLong(idColumn);
    String name  = cursor.getString(nameColumn);
    String number  = cursor.getString(numberColumn);
    int type  = cursor.getInt(typeColumn);
    
    // Create a shortcut icon using the contact's photo
    Intent shortcutIntent = new Intent();
    // The icon for the short cut
    Bitmap icon  = null;
    
    // Now, attempt to find the contact's photo
    Uri contactPhotoUri = ContentUris.withAppendedId(
      ContactsContract.Contacts .CONTENT_URI, contactId);
    
    Resources r = context.getResources();
    
    // When no photo bitmap results, icon stays null and the fallback below applies.
    // Try-with-resources closes the stream.
    try (InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactPhotoUri)) {
       icon  = BitmapFactory.decodeStream(photo);
    } catch (IOException e) {
       e.printStackTrace();
    }
       
      boolean hasPhoto = true;
      // The fallback works only if the drawable is a BitmapDrawable; otherwise icon stays null and
      // the shortcut carries no icon.
      if (icon == null) {
         Drawable phoneImage = r.getDrawable(R.drawable.sym_action_call);
         icon = (phoneImage instanceof BitmapDrawable ? ((BitmapDrawable) phoneImage).getBitmap() : null);
         hasPhoto = false;
      }
      if (icon != null) {
         // Draws the source into a square of the system app icon size with filtering. Non-square
         // photos are stretched, not cropped.
         int iconSize = (int)r.getDimension(android.R.dimen.app_icon_size);
         Bitmap origIcon = icon;
         icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas (icon);
         Paint paint = new Paint ();
         paint.setDither(true);
         paint.setFilterBitmap(true);
         Rect src = new Rect (0,0, origIcon.getWidth(),origIcon.getHeight());
         Rect dst = new Rect (0,0, iconSize, iconSize);
         canvas.drawBitmap(origIcon, src, dst, paint);
         
         String phoneType = null;
         // Phone types other than these five get no letter.
         switch (type) {
         case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            phoneType = "H";
            break;

         case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            phoneType = "M";
            break;

         case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            phoneType = "W";
            break;

         case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
            phoneType = "P";
            break;

         case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
            phoneType = "O";
            break;
         }

         if (phoneType != null) {
                     final Paint textPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG
                                 | Paint.ANTI_ALIAS_FLAG);
                     textPaint.setTextSize(20.0f);
                     textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                     textPaint.setColor(r.getColor(R.color.textColorIconOverlay));
                     textPaint.setShadowLayer(3.0f, 1, 1, r.getColor(R.color.textColorIconOverlayShadow));
                     // A baseline at y=16 with 20 px text puts the letter in the top-left corner.
                     canvas.drawText(phoneType, 2.0f, 16.0f, textPaint);
         }

          // Only real photos get the small call symbol, drawn into a 20-pixel box at the top right
          // (x from width−20, y from −1 to 19). The fallback icon is already that symbol.
          if (hasPhoto) {
             Drawable phoneImage = r.getDrawable(R.drawable.sym_action_call);
             Bitmap telBitmap = (phoneImage instanceof BitmapDrawable ? ((BitmapDrawable) phoneImage).getBitmap() : null);

             if (telBitmap != null) {
                src.set(0, 0, telBitmap.getWidth(), telBitmap.getHeight());
                int left = icon.getWidth() - 20;
                int right = icon.getWidth();
                int top = -1;
                int bottom = 19;
                dst.set(left, top, right, bottom);
                canvas.drawBitmap(telBitmap, src, dst, paint);
             }
          }
      }
        // Uses the legacy shortcut extra keys. Uri.fromParts turns the number into a tel: URI, and
        // ACTION_CALL places the call directly when the shortcut is used.
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", icon);
        Uri phoneNumberUri = Uri.fromParts("tel", number, null);
        Intent phoneNumberIntent = new Intent(Intent.ACTION_CALL, phoneNumberUri);
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", phoneNumberIntent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME",name);
   
       return shortcutIntent;
   }
  
   /**
    * Appends a timestamped line to chulog.txt in a folder on external storage, but only when
    * CarHome.debugLogging is on and storage is writable. Any failure is caught and reported to
    * Logcat under CHU_SD.
    */
   public static void logToFile(String msg) {
      if (!CarHome.debugLogging) {
         return;
      }

   	try {
   		File root = Environment.getExternalStorageDirectory();
   		if (root.canWrite()){
   			File file = new File(root.getAbsolutePath() + "/zennevik.carhome");
   			if (!file.exists()) {
   				file.mkdirs();
   			}
   			file = new File(file, "chulog.txt");
            FileWriter fileWriter;
            // Once the file passes 500,000 bytes, the next write truncates it, so the log restarts
            // with this line.
            if (file.length() > 500000) {
               fileWriter = new FileWriter(file, false);
            }
            else {
               fileWriter = new FileWriter(file, true);
            }
   			try (BufferedWriter out = new BufferedWriter(fileWriter)) {
   			out.write(Calendar.getInstance().getTime().toLocaleString() + " " + msg + "\n");
   			}
   		}
   	} catch(Exception e){
   		Log.e("CHU_SD", "Could not write file " + e.getMessage());
   	}
   }

   /**
    * Writes the throwable's summary and full stack trace to the same file under the same
    * conditions as logToFile. It always appends and never truncates.
    */
   public static void logException(Throwable thr) {

      if (!CarHome.debugLogging) {
         return;
      }

      try {
         File root = Environment.getExternalStorageDirectory();
         if (root.canWrite()){
            File file = new File(root.getAbsolutePath() + "/zennevik.carhome");
            if (!file.exists()) {
               file.mkdirs();
            }
            file = new File(file, "chulog.txt");
            FileWriter fileWriter = new FileWriter(file, true);
            try (BufferedWriter out = new BufferedWriter(fileWriter)) {

            Date currentTime = Calendar.getInstance().getTime();
            out.write(currentTime.toLocaleString() + " Exception: " + thr.toString() + "\n");
            out.write(currentTime.toLocaleString() + " Stacktrace: \n");

            // printStackTrace needs a writer, so the trace is collected in memory and written out
            // as one string.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            thr.printStackTrace (pw);
            String exceptionAsString = sw.toString();

            out.write(exceptionAsString);
            }
         }
      } catch(Exception e){
         Log.e("CHU_SD", "Could not write file " + e.getMessage());
      }
   }

   /**
    * Leaves a car mode this app started and forgets its start time.
    */
   public static void finishCarMode(Context context) {
      // Must run before the key is removed, since checkCarModeTimeout reads the stored time; after
      // removal it would read 0 and skip the exit. commit saves synchronously.
      checkCarModeTimeout(context);
      PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
            .remove("startedCarModeTime").commit();
   }

}
