/*
 * Tests the media page in CarHome and the MediaControllerActivity shortcuts against players faked
 * in Robolectric's package manager and media session manager. installPlayer registers an app with
 * a MEDIA_BUTTON receiver, so pickers and lookups can find it. otherAppSession builds a session
 * controller whose binder records every media key sent to it, which lets a test tell keys sent
 * through a session apart from keys sent as broadcasts. startWithMediaPage puts the media page in
 * CarHome's centre slot before launching, so infoPanelController exposes its view.
 */
package zennevik.mediacontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.GridView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    /**
     * An explicit launcher intent for CarHome, shared by the tests that start the home screen.
     */
    static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("zennevik.carhome", "zennevik.carhome.CarHome");

    final Context context = ApplicationProvider.getApplicationContext();

    /** Installs a player app whose receiver answers MEDIA_BUTTON. */
    void installPlayer(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.name = label;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A green ColorDrawable gives the player a real icon, so picker grid cells can be drawn.
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = packageName;
        receiver.activityInfo.name = packageName + ".MediaButtonReceiver";
        receiver.activityInfo.applicationInfo = app;
        receiver.nonLocalizedLabel = label;
        // Linking the receiver to ACTION_MEDIA_BUTTON is what makes the package show up wherever
        // media-button receivers are queried.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MEDIA_BUTTON), receiver);
    }

    /** CarHome with the media page in the centre. */
    CarHome startWithMediaPage() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(CarHome.CENTER_PAGE_PREF, 2).commit();
        CarHome home = Robolectric.buildActivity(CarHome.class, LAUNCHER).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** A media session of another app, whose controller records the keys it is sent. */
    MediaController otherAppSession(String packageName, final List<KeyEvent> keys) throws Exception {
        Class<?> binderClass = Class.forName("android.media.session.ISessionController");
        // A dynamic proxy implements the hidden ISessionController interface so the session's
        // calls can be intercepted.
        Object binder = Proxy.newProxyInstance(binderClass.getClassLoader(), new Class<?>[] { binderClass },
                (proxy, method, args) -> {
                    if (method.getName().equals("sendMediaButton")) {
                        // args[1] is the KeyEvent; every key sent to the session is added to the
                        // caller's list.
                        keys.add((KeyEvent) args[1]);
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    // Other calls get defaults that match their return type. A proxy that returns
                    // null for a primitive type throws a NullPointerException, so boolean, int and
                    // long get false, 0 and 0L.
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        // The Token constructor is not public, so it is reached by reflection with the proxy as
        // its binder.
        Constructor<MediaSession.Token> token = MediaSession.Token.class.getDeclaredConstructor(int.class, binderClass);
        token.setAccessible(true);
        MediaController controller = new MediaController(context, token.newInstance(0, binder));
        // The package name ties this session to the selected player, so CarHome treats it as that
        // player's session.
        shadowOf(controller).setPackageName(packageName);
        shadowOf((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE))
                .addController(controller);
        return controller;
    }

    @Test
    public void mediaPageShowsTheSessionTrackAndSendsPlayToIt() throws Exception {
        installPlayer("com.example.player", "Player");
        // The selected player is stored as an intent URI naming its receiver component.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("selectedMP",
                new Intent().setClassName("com.example.player", "com.example.player.MediaButtonReceiver")
                        .toUri(0)).commit();
        List<KeyEvent> keys = new ArrayList<>();
        MediaController controller = otherAppSession("com.example.player", keys);
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1f).build());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putText(MediaMetadata.METADATA_KEY_ARTIST, new SpannableString("Band")).build());

        CarHome home = startWithMediaPage();
        MediaControllerView view = home.infoPanelController.getMediaController();
        assertEquals("Song", view.titleText.getText().toString());
        assertEquals("Band", view.artistText.getText().toString());

        // The number of broadcasts so far, used as a baseline to show that no key goes out as a
        // broadcast later.
        int sent = shadowOf(home.getApplication()).getBroadcastIntents().size();
        view.playPauseButton.performClick();
        // One click sends two keys to the session; the second is the ACTION_UP of PLAY_PAUSE.
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(1).getKeyCode());

        // Switching players stops the old one through its session; no key goes out as a broadcast
        installPlayer("com.example.other", "Other");
        view.playerSelectButton.performClick();
        ShadowLooper.idleMainLooper();
        MpPickerDialog picker = (MpPickerDialog) home.getFragmentManager().findFragmentByTag("fragment_mp_picker");
        ((GridView) picker.getView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The switch adds two more keys to the session, ending with STOP at index 3.
        assertEquals(4, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, keys.get(3).getKeyCode());
        assertEquals(sent, shadowOf(home.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void visualizerBarsStayInsideTheView() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enableVisualization", true).commit();
        AudioVisualizer visualizer = startWithMediaPage().infoPanelController.getMediaController().visualizer;
        // Advancing 1 s lets the visualizer be laid out and given a non-zero size.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int width = visualizer.getWidth();
        assertTrue(width > 0);
        List<Float> xs = new ArrayList<>();
        // A Canvas subclass records each line's start x instead of drawing, so the bar positions
        // can be checked against the width.
        visualizer.draw(new Canvas(Bitmap.createBitmap(width, visualizer.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                xs.add(startX);
            }
        });
        // 63 bars are expected, and every one starts left of the right edge.
        assertEquals(63, xs.size());
        assertTrue(xs.stream().allMatch(x -> x < width));
    }

    @Test
    public void pickerHidesFilteredPlayersAndKeepsTheChoice() {
        installPlayer("com.example.one", "One");
        installPlayer("com.example.two", "Two");
        context.getSharedPreferences(zennevik.mediacontroller.MediaController.MP_FILTER_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(ComponentKeys.makeKey("com.example.one", "com.example.one.MediaButtonReceiver"), false)
                .commit();
        CarHome home = startWithMediaPage();
        MediaControllerView view = home.infoPanelController.getMediaController();

        view.playerSelectButton.performClick();
        ShadowLooper.idleMainLooper();
        MpPickerDialog picker = (MpPickerDialog) home.getFragmentManager().findFragmentByTag("fragment_mp_picker");
        GridView grid = picker.getView().findViewById(R.id.gridview);
        // Only player "two" is left in the grid, so position 0 below is that player.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);

        assertEquals("com.example.two", MediaControllerView.mediaPackageName);
        // The stored intent URI contains the component as "package/class", so the package followed
        // by "/" shows which player was saved.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("selectedMP", "")
                .contains("com.example.two/"));
    }

    @Test
    public void pickShortcutSelectsAPlayerAndCloses() {
        installPlayer("com.example.player", "Player");
        Intent shortcut = new Intent("Pick_Media_Player").setClass(context, MediaControllerActivity.class)
                .putExtra("zennevik.MediaController", "pick");
        MediaControllerActivity activity = Robolectric.buildActivity(MediaControllerActivity.class, shortcut).setup().get();
        MpPickerDialog picker = (MpPickerDialog) activity.getFragmentManager().findFragmentByTag("fragment_mp_picker");
        ((GridView) picker.getView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("selectedMP", "")
                .contains("com.example.player/"));
        // After a player is chosen, the activity finishes by itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaKeyShortcutSendsItsKey() {
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(context, MediaControllerActivity.class)
                .putExtra("zennevik.MediaController", "next");
        // create() is enough, because the key is sent while the activity is being created.
        Robolectric.buildActivity(MediaControllerActivity.class, shortcut).create();
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        // Two broadcasts are sent, and the second carries the ACTION_UP of the NEXT key in
        // EXTRA_KEY_EVENT.
        assertEquals(2, sent.size());
        KeyEvent key = sent.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
    }
}
