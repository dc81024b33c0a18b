/*
 * Robolectric tests that feed system broadcasts into the app and check what it starts or posts.
 * Each test first sets shadow state on the shared application: the car-dock resolver, the UI mode,
 * the enabled notification listeners setting, the call state or a contacts provider. Then it sends
 * broadcasts. It idles the main looper so the queued receivers run before it asserts on the
 * started activity, the posted notification or the built call screen.
 */
package zennevik.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    /** The contacts provider of the host: one contact, Jane Doe, mobile 5551234. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Both checks are needed: the URI must sit under the lookup-filter URI, and its last
            // path segment must be exactly 5551234.
            if (!uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
                    || !"5551234".equals(uri.getLastPathSegment())) {
                return null;
            }
            // Values are matched to the caller's projection by position, so the row fits only a
            // four-column projection; MatrixCursor.addRow throws IllegalArgumentException when the
            // counts differ.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { 7L, "Jane Doe",
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Another package's activity is registered as the default car-dock home, and the open-dialer
     * broadcast must then start a plain ACTION_DIAL intent.
     */
    @Test
    public void openPhoneUiWithAnotherDockAppOpensTheDialer() {
        Application app = ApplicationProvider.getApplicationContext();
        ResolveInfo dock = new ResolveInfo();
        dock.activityInfo = new ActivityInfo();
        dock.activityInfo.packageName = "com.example.dock";
        dock.activityInfo.name = "com.example.dock.Home";
        dock.isDefault = true;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_CAR_DOCK), dock);

        app.sendBroadcast(new Intent(OngoingPhoneCall.ACTION_OPEN_CH_PHONEDIALER_UI));
        // Without idling, the broadcast stays queued and getNextStartedActivity would find
        // nothing.
        ShadowLooper.idleMainLooper();

        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void callNotificationOpensTheCallScreenForTheLatestCaller() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        // The secure setting lists a component from the zennevik.carhome package as an enabled
        // notification listener, alongside car mode and an off-hook call.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "zennevik.carhome/zennevik.carhome.NotificationListener");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        // Two off-hook calls in a row, each followed by a car-mode broadcast. The asserted extra
        // is 5559876, the second number, so the later call's data must replace the earlier one.
        for (String number : new String[] { "5551234", "5559876" }) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            app.sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
            ShadowLooper.idleMainLooper();
        }

        // Both calls post under NOTIFICATION_ID, and the shadow returns the notification last
        // posted under that id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(OngoingPhoneCall.NOTIFICATION_ID);
        // The content intent's saved intent carries the caller number that the call screen is
        // opened with.
        assertEquals("5559876", shadowOf(notification.contentIntent).getSavedIntent()
                .getStringExtra(OngoingPhoneCall.EXTRA_INCOMING_NUMBER));
    }

    @Test
    public void ringingCallFromAContactOpensTheCallScreenWithItsName() {
        Application app = ApplicationProvider.getApplicationContext();
        // Registers Contacts under ContactsContract.AUTHORITY, so the app's phone lookup for
        // 5551234 reaches it through the content resolver.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "zennevik.carhome/zennevik.carhome.NotificationListener");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OngoingPhoneCall.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent that was actually started, so the screen reads the
        // same extras the receiver put in.
        OngoingPhoneCall screen = Robolectric.buildActivity(OngoingPhoneCall.class, started).setup().get();
        assertEquals("Jane Doe", screen.contactNameView.getText().toString());
        // The row's TYPE_MOBILE must show as the label "Mobile", joined to the number by one
        // space.
        assertEquals("Mobile 5551234", screen.numberDetailsView.getText().toString());
    }
}
