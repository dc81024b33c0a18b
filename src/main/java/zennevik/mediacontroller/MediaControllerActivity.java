/*
 * Turns launcher shortcuts into media key presses. Started with ACTION_CREATE_SHORTCUT, onCreate
 * shows a setup layout whose five buttons get SetupClickListener instances, and setShortcutResult
 * builds the result the launcher stores: a shortcut intent that relaunches this class with a
 * "zennevik.MediaController" extra, plus a label and an icon. Relaunched from such a shortcut,
 * onCreate maps the extra to a keycode, broadcasts a down/up pair through sendMediaKey with no
 * visible window and finishes, or for "pick" shows MpPickerDialog. sendMediaKey reads the player
 * component and last command time that MediaControllerView keeps in static fields, and
 * onActivityResult writes a chosen package back to CarHome.
 */
package zennevik.mediacontroller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

import app.mediacontroller.ui.SetupClickListener;
import app.carhome.support.CarHomeUtils;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

/**
 * Activity for handling the shortcut intent - a way to control the media player from the
 * launcher/widget.
 */
public class MediaControllerActivity extends Activity {

    /**
     * Sets the shortcut icon and intent
     * 
     * @param caller  the MediaControllerActivity
     * @param control playpause|next|previous|pick|rewind|fastfwd
     */
    public static void setShortcutResult(MediaControllerActivity caller, String control) {

        // The shortcut relaunches this same activity; onCreate reads the
        // "zennevik.MediaController" extra to pick the key to send.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut targets the caller's runtime class. The branches below add only the control
        // extra, plus an action for pick, so shortcuts differ from one another only in that extra
        // and action.
        shortcutIntent.setClassName(caller, caller.getClass().getName());

        // The outer intent is what the launcher receives, and it carries the shortcut intent, its
        // label and its icon resource. A control string that matches none of the branches leaves
        // it empty, yet it is still returned with RESULT_OK.
        Intent intent = new Intent();
        if (control.equals("playpause")) {
            shortcutIntent.putExtra("zennevik.MediaController", control);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Play/Pause");
            // fromContext records the icon as a resource of the caller's package, so the launcher
            // loads the drawable itself instead of receiving a bitmap.
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(caller,
                    R.drawable.playpause);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        } else if (control.equals("next")) {
            shortcutIntent.putExtra("zennevik.MediaController", control);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Next");
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(caller, R.drawable.next);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        } else if (control.equals("previous")) {
            shortcutIntent.putExtra("zennevik.MediaController", control);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Previous");
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(caller, R.drawable.previous);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        } else if (control.equals("pick")) {
            // Only "pick" sets an action on both intents; launching that shortcut shows the player
            // picker and sends no key.
            intent.setAction("Pick_Media_Player");
            shortcutIntent.putExtra("zennevik.MediaController", control);
            shortcutIntent.setAction("Pick_Media_Player");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Select Music Player");
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(caller,
                    R.drawable.pickplayer);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        } else if (control.equals("rewind")) {
            shortcutIntent.putExtra("zennevik.MediaController", control);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Rewind");
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(caller, R.drawable.rewind);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        } else if (control.equals("fastfwd")) {
            shortcutIntent.putExtra("zennevik.MediaController", control);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Fast Forward");
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(caller, R.drawable.fastfwd);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        }

        // setResult only stores the result. The launcher gets it once the activity finishes, and
        // this method does not call finish().
        caller.setResult(RESULT_OK, intent);
    }

    /**
     * Broadcasts a media key down/up pair, aimed at the selected player if a command was sent to
     * it within the last two hours.
     * 
     * @param c       the context to broadcast from
     * @param keycode the keycode to send
     */
    public static void sendMediaKey(Context c, int keycode) {
        // Uptime milliseconds are the time base KeyEvent expects. The same value serves as down
        // time and event time for both events.
        long eventTime = SystemClock.uptimeMillis();

        Intent downIntent = new Intent(
                Intent.ACTION_MEDIA_BUTTON, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

        // if a command was recently sent AND we have a mediaPackageName (current music app)
        if (System.currentTimeMillis() - MediaControllerView.lastCommandTime < 2 * 60 * 60 * 1000
                && MediaControllerView.mediaPackageName != null &&
                MediaControllerView.mediaClassName != null) {
            // The window is 2 * 60 * 60 * 1000 = 7,200,000 ms. While lastCommandTime is still 0,
            // or the last command is older than that, both intents stay implicit and are not aimed
            // at any one player.
            downIntent.setClassName(MediaControllerView.mediaPackageName,
                    MediaControllerView.mediaClassName);
            upIntent.setClassName(MediaControllerView.mediaPackageName,
                    MediaControllerView.mediaClassName);
        }

        // Repeat count 0 marks a single press. The up event is built only after the down broadcast
        // has gone out.
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keycode, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);

        if (CarHome.debugLogging) {
            CarHomeUtils.logToFile("Sending Media Control: " + keycode + " Intent: " + downIntent);
        }

        // These are ordered broadcasts with no required permission, and the down intent is sent
        // first.
        c.sendOrderedBroadcast(downIntent, null);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_UP, keycode, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        c.sendOrderedBroadcast(upIntent, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for request code 104 is handled. Any other result, including a
        // cancelled pick, leaves the selection unchanged.
        if ((resultCode == RESULT_OK) && (requestCode == 104)) {

            PackageManager pkMgr = getPackageManager();
            // resolveActivity finds the activity that the returned intent would start. When
            // nothing matches it returns null and nothing is changed.
            ResolveInfo resolve = pkMgr.resolveActivity(intent, 0);

            if (resolve != null) {
                ActivityInfo resolved = resolve.activityInfo;

                String shortname = resolved.name;

                Drawable ico = resolved.loadIcon(pkMgr);
                // loadIcon gives the activity's icon, or its app icon when the activity has none.
                // CarHome receives it with this activity as the context.
                CarHome.applyMediaPlayerIcon(ico, this, true);

                // Only the package name is stored on CarHome.
                CarHome.selectedMediaPackage = resolved.packageName;

            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent originalIntent = getIntent();
        // The action tells shortcut creation apart from a shortcut launch. The control extra is
        // read in both cases, but it is ignored during creation.
        String action = originalIntent.getAction();

        String control = originalIntent.getStringExtra("zennevik.MediaController");
        // Launched to create a shortcut: show the buttons to choose a control from
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {

            setContentView(R.layout.setup);

            ImageButton playPauseButton = (ImageButton) findViewById(R.id.imageButton1);
            ImageButton nextButton = (ImageButton) findViewById(R.id.imageButton2);
            ImageButton previousButton = (ImageButton) findViewById(R.id.imageButton3);
            ImageButton rewindButton = (ImageButton) findViewById(R.id.imageButton4);
            // No button here is wired to pick, so that control can only be set by calling
            // setShortcutResult directly.
            ImageButton fastFwd = (ImageButton) findViewById(R.id.imageButton5);

            // Index order 0 to 4 is play/pause, next, previous, rewind and fast forward, the same
            // order the button ids follow.
            playPauseButton.setOnClickListener(new SetupClickListener(this, 0));
            nextButton.setOnClickListener(new SetupClickListener(this, 1));
            previousButton.setOnClickListener(new SetupClickListener(this, 2));
            rewindButton.setOnClickListener(new SetupClickListener(this, 3));
            fastFwd.setOnClickListener(new SetupClickListener(this, 4));

        } else if (control == null) {
            // This branch is reached on any launch that neither creates a shortcut nor carries a
            // control extra.
            setContentView(R.layout.defaultui);
        } else if (control.equals("playpause")) {
            // Theme_NoDisplay shows no window, so the key is sent and finish() runs within
            // onCreate. Each key branch below follows this same three-step pattern.
            super.setTheme(android.R.style.Theme_NoDisplay);
            sendMediaKey(this, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            finish();
        } else if (control.equals("next")) {
            super.setTheme(android.R.style.Theme_NoDisplay);
            sendMediaKey(this, KeyEvent.KEYCODE_MEDIA_NEXT);
            finish();
        } else if (control.equals("previous")) {
            super.setTheme(android.R.style.Theme_NoDisplay);
            sendMediaKey(this, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            finish();
        } else if (control.equals("rewind")) {
            super.setTheme(android.R.style.Theme_NoDisplay);
            sendMediaKey(this, KeyEvent.KEYCODE_MEDIA_REWIND);
            finish();
        } else if (control.equals("fastfwd")) {
            super.setTheme(android.R.style.Theme_NoDisplay);
            sendMediaKey(this, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            finish();
        } else if (control.equals("pick")) {
            // The picker goes on the back stack, so the activity finishes once it is closed.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // A count of 0 means the picker's back stack entry was popped when the dialog
                    // was dismissed, so the otherwise empty activity closes.
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    }
                }
            });
            // After a configuration change the fragment manager restores the dialog itself.
            // Showing it only on a fresh start avoids a second copy.
            if (savedInstanceState == null) {
                MpPickerDialog mpPickerDialog = new MpPickerDialog();
                mpPickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // show() with a transaction adds the dialog under the tag and commits it.
                // addToBackStack makes dismissal pop the entry that the listener above waits for.
                mpPickerDialog.show(getFragmentManager().beginTransaction().addToBackStack(null), "fragment_mp_picker");
            }
        }

    }

    /**
     * A press that lands outside the decor view, enlarged by the window touch slop, finishes the
     * activity. With slop 16 and width 400, x = -20 or x = 417 finishes, while x = -10 or x = 410
     * does not.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // If we've received a touch notification that the user has touched outside the app, finish
        // the activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            if (x < -slop || y < -slop ||
                    x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop)) {
                finish();
                return true;
            }
        }

        // Touches inside the window, and any event other than a press, are left unhandled.
        return false;
    }
}
