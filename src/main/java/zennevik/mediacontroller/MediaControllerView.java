/*
 * Shows the media widget, made up of a player select button, artist and title text, album art, a
 * visualizer and transport buttons, and sends the keys those buttons trigger. Each constructor
 * runs initViews, which inflates the layout, wires click listeners by index, restores the saved
 * player through setMediaApp, tints everything in applyColors, shows MediaPlayerReceiver's static
 * metadata and registers a local receiver. The selected player's package and class, and the time
 * of the last broadcast command, live in static fields shared with MediaControllerActivity, so
 * they outlive any one view. sendMediaKey prefers the player's active media session and falls back
 * to an ordered MEDIA_BUTTON broadcast, recording that command for metadata matching.
 */
package zennevik.mediacontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.AutoSizeableTextView;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.carhome.callbacks.ToolbarClickListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.carhome.support.CarHomeUtils;

import zennevik.carhome.CarHome;
import zennevik.carhome.NotificationListener;
import zennevik.carhome.R;

import app.mediacontroller.ui.ControlClickListener;
import app.mediacontroller.ui.PlayerLongClickListener;

/**
 * Main view for the media controller widget. Includes the player select button, metadata text and
 * media controls.
 */
public class MediaControllerView extends RelativeLayout {

    /**
     * This is set, together with the command time and keycode, only on the broadcast path.
     * refreshMetadata compares the metadata package with it.
     */
    public String lastCommandPackage = null;

    /**
     * Wall-clock milliseconds of the last recorded broadcast command, and 0 until one is sent.
     * refreshMetadata reads it for its 2000 ms check, and MediaControllerActivity reads it for its
     * two-hour check.
     */
    public static long lastCommandTime = 0;

    /**
     * refreshMetadata sets this to true when metadata arrives from the commanded player shortly
     * after the command.
     */
    public static boolean keepMetadata = false;

    /**
     * Counts how many times the helper message has been shown while the view was visible. It is
     * loaded from and saved to the "mpHelper" preference, with 8 as the cap.
     */
    public int helperCount = 0;

    /**
     * The label of the selected player. setMediaApp fills it, and openMediaApp passes it to
     * CarHome.launchApp in launch mode "0".
     */
    public String appLabel = "";
    public String mediaAppName = null;
    public Drawable chooseIcon = null;
    /**
     * Keycode of the last recorded broadcast command. STOP is never stored here.
     */
    public long lastKeyCode = 0;

    public static ArrayList mediaList = null;

    public RelativeLayout backgroundLayout;

    public ImageView playerSelectButton, shortcutPopupButton,
            playPauseButton, nextButton, previousButton,
            volumeButton, playerSelectOverlay, artImage;

    public ConstraintLayout messageLayout;

    public TextView titleText, artistText;

    public AudioVisualizer visualizer;

    /**
     * Component of the selected player. Both fields start as empty strings, so the checks test for
     * null and for "" before using them as a target.
     */
    public static String mediaClassName = "";
    public static String mediaPackageName = "";
    /**
     * Created on the first recorded command and reused after that. Each new command clears its
     * pending messages first.
     */
    public CommandResetHandler resetHandler = null;

    /**
     * initViews registers this receiver for local "MEDIA_CONTROLLER_RECEIVER" broadcasts.
     */
    public final MediaSessionReceiver mediaReceiver = new MediaSessionReceiver(this);

    /**
     * All three constructors end in initViews, so a view built from XML or from code is fully
     * wired before it is used.
     */
    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaControllerView(Context context) {
        super(context);
        initViews(context);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Starts the selected media player's launch activity.
     */
    public static void launchMediaPlayer(MediaControllerView view) {
        // Looks up the launch intent of the static mediaPackageName. Any exception, such as from a
        // CarHome reference that is gone or a package that cannot be launched, is logged and not
        // rethrown.
        try {
            Intent launchIntent = CarHome.instanceRef.get().getPackageManager()
                    .getLaunchIntentForPackage(mediaPackageName);
            view.getContext().startActivity(launchIntent);
        } catch (Exception e) {
            CarHomeUtils.logException(e);
            Log.e("CHU_MediaController", "Error launching media controller", e);
        }
    }

    /**
     * Inflates the layout and wires up the controls.
     */
    public final void initViews(Context context) {

        // Order matters here: views are looked up before listeners are attached, before
        // setMediaApp sets the player icon and before applyColors tints them. The context must be
        // a CarHome, since the last step casts it.
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.media_controller, this, true);

        backgroundLayout = findViewById(R.id.layout);
        artistText = findViewById(R.id.txtMediaArtist);
        titleText = findViewById(R.id.txtMediaTitle);
        visualizer = findViewById(R.id.visualizer);

        playPauseButton = findViewById(R.id.shortcutMediaPlayPause);
        previousButton = findViewById(R.id.shortcutMediaPrevious);
        nextButton = findViewById(R.id.shortcutMediaNext);

        playerSelectButton = findViewById(R.id.imgMediaPlayerSelect);
        playerSelectOverlay = findViewById(R.id.imgMediaPlayerSelectOverlay);
        volumeButton = findViewById(R.id.imgMediaVolume);
        shortcutPopupButton = findViewById(R.id.imgMediaShortcutPopup);
        messageLayout = findViewById(R.id.mcMessage);
        artImage = findViewById(R.id.imgMediaArt);

        // Shows whatever metadata MediaPlayerReceiver last stored in its static fields, before any
        // new broadcast arrives.
        artistText.setText(MediaPlayerReceiver.artist);
        titleText.setText(MediaPlayerReceiver.track);

        visualizer = findViewById(R.id.visualizer);

        // ControlClickListener indexes are 0 volume, 1 play/pause, 2 next, 3 previous, 4
        // visualizer and 5 player select.
        volumeButton.setOnClickListener(new ControlClickListener(
                this, 0));
        playPauseButton.setOnClickListener(new ControlClickListener(
                this, 1));
        nextButton.setOnClickListener(new ControlClickListener(
                this, 2));
        previousButton.setOnClickListener(new ControlClickListener(
                this, 3));
        visualizer.setOnClickListener(new ControlClickListener(
                this, 4));
        // The player select button gets a touch listener, a click listener and a long-click
        // listener. The touch listener receives each touch before click handling.
        playerSelectButton.setOnTouchListener(new PlayerSelectTouchListener(
                this));
        playerSelectButton.setOnClickListener(new ControlClickListener(
                this, 5));

        playerSelectButton.setOnLongClickListener(new PlayerLongClickListener(0, this));

        shortcutPopupButton.setOnClickListener(new ToolbarClickListener(2));

        // Title text auto-sizes between 20 and 36 in steps of 1, where unit 2 is
        // TypedValue.COMPLEX_UNIT_SP. Below API 27 this works only if the view implements
        // AutoSizeableTextView.
        if (Build.VERSION.SDK_INT >= 27) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 20, 36, 1, 2);
        } else if (titleText instanceof AutoSizeableTextView) {
            ((AutoSizeableTextView) titleText).setAutoSizeTextTypeUniformWithConfiguration(20, 36, 1, 2);
        }

        // The artist line uses the same scheme with a 30 sp ceiling.
        if (Build.VERSION.SDK_INT >= 27) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(artistText, 20, 30, 1, 2);
        } else if (artistText instanceof AutoSizeableTextView) {
            ((AutoSizeableTextView) artistText).setAutoSizeTextTypeUniformWithConfiguration(20, 30, 1, 2);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The selected player is stored as an intent URI string. Without one, the view starts with
        // no player set.
        String mediaAppStr = sharedPrefs.getString("selectedMP", null);
        if (mediaAppStr != null) {
            try {
                // A malformed string is printed and skipped, which leaves the statics as they
                // were.
                Intent intent = Intent.parseUri(mediaAppStr, 0);
                // Because the statics outlive the view, re-creating the view with the same saved
                // player sends no STOP. A different saved player stops the old one first.
                setMediaApp(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        applyColors();

        // The visualizer handler starts only if it is enabled at construction time.
        if (CarHome.visualizerEnabled) {
            visualizer.startVisualizerHandler();
        }

        // This call also sets the helper message visibility from the restored text.
        refreshMetadata();

        // Drop any earlier registration of the receiver before registering it again
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mediaReceiver,
                new IntentFilter("MEDIA_CONTROLLER_RECEIVER"));

        ((CarHome) this.getContext()).onMediaControllerReady();
    }

    /**
     * Sends a media key to the selected player. If the player has an active media session the key
     * goes to that session; otherwise it is sent as an ordered MEDIA_BUTTON broadcast.
     * 
     * @param c       Context to work with
     * @param keycode The media button's keycode
     */
    public final void sendMediaKey(Context c, int keycode) {
        // Only the broadcast fallback uses this time. The session path builds key events without
        // timestamps.
        long eventTime = SystemClock.uptimeMillis();

        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

        boolean activeFound = false; // whether the key was handled through an active session

        // An empty package name passes this check but matches no session, so it ends in the
        // broadcast path.
        if (mediaPackageName != null) {
            MediaSessionManager mediaSessionManager =
                    (MediaSessionManager) getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Get an active session from the user selected or last active mp
            try {
                // getActiveSessions needs the app's notification listener component. Without
                // notification access it throws SecurityException, which is caught below.
                ComponentName componentName =
                        new ComponentName(getContext(), NotificationListener.class);
                List<MediaController> cList =
                        mediaSessionManager.getActiveSessions(componentName);
                // The first session whose package matches is the one used. The break below ends
                // the loop there even when that session's playback state is null.
                for (MediaController mediaController : cList) {
                    if (mediaController.getPackageName().equals(mediaPackageName)) {
                        // A null playback state leaves activeFound false, so the key falls through
                        // to the broadcast.
                        if (mediaController.getPlaybackState() != null) {
                            // STATE_NONE: nothing is playing yet, so open the app instead
                            if (mediaController.getPlaybackState().getState()
                                    == PlaybackState.STATE_NONE && keycode != KeyEvent.KEYCODE_MEDIA_STOP) {
                                // A session that exists but is not playing gets its app opened,
                                // and the key is not sent to that session; a STOP for the player
                                // being switched away from opens nothing.
                                openMediaApp(mediaController.getPackageName());
                            } else { // we have an active session
                                // Play/pause is split by state. When the player is not playing, a
                                // PLAY_PAUSE press is dispatched and play() is the fallback. When
                                // it is playing, an explicit PAUSE is sent so the press cannot
                                // start playback.
                                if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                    if (mediaController.getPlaybackState().getState()
                                            != PlaybackState.STATE_PLAYING) {
                                        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,
                                                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                                        // The down event's return value is ignored. Whether the up
                                        // event was handled decides on the fallback.
                                        mediaController.dispatchMediaButtonEvent(down);

                                        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP,
                                                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                                        // dispatchMediaButtonEvent returns false when the session
                                        // did not handle the event, and that triggers the
                                        // transport call.
                                        if (!mediaController.dispatchMediaButtonEvent(up)) {
                                            mediaController.getTransportControls().play();
                                        } else {
                                            // CarHome is told only when the session handled the
                                            // key event itself.
                                            CarHome.getInstance().onMediaButtonDispatched(mediaController);
                                        }
                                    } else {
                                        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,
                                                KeyEvent.KEYCODE_MEDIA_PAUSE);
                                        mediaController.dispatchMediaButtonEvent(down);
                                        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP,
                                                KeyEvent.KEYCODE_MEDIA_PAUSE);

                                        // The fallback order is pause() if ACTION_PAUSE is
                                        // advertised, then stop() if ACTION_STOP is advertised.
                                        if (!mediaController.dispatchMediaButtonEvent(up)) {
                                            if (hasAction(mediaController,
                                                    PlaybackState.ACTION_PAUSE)) {
                                                mediaController.getTransportControls().pause();
                                            } else if (hasAction(mediaController,
                                                    PlaybackState.ACTION_STOP)) {
                                                mediaController.getTransportControls().stop();
                                            } else {
                                                // Neither pause nor stop is advertised, try
                                                // pause() anyway
                                                mediaController.getTransportControls().pause();
                                            }
                                        } else {
                                            CarHome.getInstance().onMediaButtonDispatched(mediaController);
                                        }
                                    }
                                } else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                    KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,
                                            KeyEvent.KEYCODE_MEDIA_NEXT);
                                    mediaController.dispatchMediaButtonEvent(down);
                                    KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP,
                                            KeyEvent.KEYCODE_MEDIA_NEXT);

                                    // If the session ignores the key and does not advertise
                                    // skip-to-next, nothing happens. Since activeFound is still
                                    // set, no broadcast is tried either.
                                    if (!mediaController.dispatchMediaButtonEvent(up)) {
                                        if (hasAction(mediaController,
                                                PlaybackState.ACTION_SKIP_TO_NEXT)) {
                                            mediaController.getTransportControls().skipToNext();
                                        }
                                    } else {
                                        CarHome.getInstance().onMediaButtonDispatched(mediaController);
                                    }

                                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                                    KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,
                                            KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                                    mediaController.dispatchMediaButtonEvent(down);
                                    KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP,
                                            KeyEvent.KEYCODE_MEDIA_PREVIOUS);

                                    // Handled the same way as next, using ACTION_SKIP_TO_PREVIOUS.
                                    if (!mediaController.dispatchMediaButtonEvent(up)) {
                                        if (hasAction(mediaController,
                                                PlaybackState.ACTION_SKIP_TO_PREVIOUS)) {
                                            mediaController.getTransportControls()
                                                    .skipToPrevious();
                                        }
                                    } else {
                                        CarHome.getInstance().onMediaButtonDispatched(mediaController);
                                    }
                                } else {
                                    // STOP, sent when switching players, goes to the session too
                                    mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
                                    // Other keycodes have no transport fallback and send no
                                    // CarHome notification.
                                    mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
                                }

                            }
                            // This is set for any matching session with a playback state,
                            // including the STATE_NONE case where the app was opened instead.
                            activeFound = true;
                        }
                        break;
                    }
                }
            } catch (SecurityException ignored) {
                // Thrown when notification access has not been granted; fall back to the broadcast.
            }
        }

        // No usable session was found, so fall back to broadcasting the key
        if (!activeFound) {
            // The broadcast is addressed to the player's component only when both names are
            // non-empty. Otherwise it stays implicit.
            if (mediaPackageName != null && mediaClassName != null
                    && !mediaClassName.equals("") && !mediaPackageName.equals("")) {
                if (keycode != KeyEvent.KEYCODE_MEDIA_STOP) { // stop is not recorded as a command
                    // The command is recorded only here, so a key handled by a session leaves
                    // lastCommandTime, lastKeyCode and lastCommandPackage untouched.
                    lastCommandTime = System.currentTimeMillis();
                    lastKeyCode = keycode;
                    lastCommandPackage = mediaPackageName;
                    if (resetHandler != null) {
                        // Clearing pending messages restarts the delay, so only the latest
                        // command's timer fires.
                        resetHandler.removeCallbacksAndMessages(null);
                    } else {
                        resetHandler = new CommandResetHandler(this);
                    }

                    // Message 15297 reaches CommandResetHandler 4 * 1000 = 4000 ms after the
                    // latest command.
                    resetHandler.sendEmptyMessageDelayed(15297, 4 * 1000);
                }
                downIntent.setClassName(mediaPackageName, mediaClassName);
                upIntent.setClassName(mediaPackageName, mediaClassName);
            }

        } else {
            // The player's session took the key or its app was opened, so nothing is broadcast
            return;
        }

        // Down and up both use eventTime as down time and event time, with repeat count 0.
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keycode, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        if (CarHome.debugLogging) {
            CarHomeUtils.logToFile("Sending Media Control: " + keycode + " Intent: " + downIntent);
        }
        // Both presses go out as ordered broadcasts with no required permission, sent from the
        // application context of the passed context.
        c.getApplicationContext().sendOrderedBroadcast(downIntent, null);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keycode, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        c.getApplicationContext().sendOrderedBroadcast(upIntent, null);
    }

    /**
     * Checks whether the controller's playback state supports the given action.
     * 
     * @param mediaController controller to check
     * @param state           action flag to look for
     * @return true if the controller has a playback state that supports the action
     */
    public static boolean hasAction(MediaController mediaController, long state) {
        // The actions are a bit mask, and every bit of the argument must be set. For example,
        // actions ACTION_PLAY | ACTION_PAUSE give true for ACTION_PAUSE and false for
        // ACTION_SKIP_TO_NEXT. A null playback state gives false.
        return mediaController.getPlaybackState() != null &&
                (mediaController.getPlaybackState().getActions() & state) == state;
    }

    /**
     * Launch mode "1" starts the package's launch intent directly, and "0" goes through
     * CarHome.launchApp with the current appLabel. Any other value opens nothing.
     */
    public final void openMediaApp(String packageName) {
        if (CarHome.mediaLaunchMode.equals("1")) {
            PackageManager pm = CarHome.instanceRef.get().getPackageManager();
            Intent launchMedia = pm
                    .getLaunchIntentForPackage(packageName);
            // get the launch intent for that package; a package without one opens nothing
            if (launchMedia != null) {
                CarHome.instanceRef.get().startActivity(launchMedia);
            }
        } else if (CarHome.mediaLaunchMode.equals("0")) {
            CarHome.instanceRef.get().launchApp(packageName,
                    appLabel);
        }
    }

    /**
     * Brute force color application. Sets values based on colors.
     */
    public final void applyColors() {

        if (artistText == null)
            return; // Hack to prevent a null pointer

        // The icon is loaded fresh on each call and then tinted with the same filter as the
        // buttons.
        chooseIcon = getContext().getResources().getDrawable(R.drawable.mp_choose);

        // The tint comes from the night icon color or the day color.
        int tintColor = CarHome.nightMode ? CarHome.nightIconColor : CarHome.dayColor;

        // Only red, green and blue are used, and each channel's weight is its value / 255 / 2.
        int b = Color.blue(tintColor);
        int g = Color.green(tintColor);
        int r = Color.red(tintColor);
        Color.alpha(tintColor);

        ColorMatrix cm = new ColorMatrix();
        // Each output channel is the sum of source R, G and B times that channel's tint weight,
        // with alpha unchanged, so the icon's brightness is recoloured toward the tint. For
        // example, tint (255, 128, 0) on a grey pixel (100, 100, 100) gives red 300 * 0.5 = 150,
        // green 300 * 128 / 510 ≈ 75 and blue 0. White pixels saturate red at 255.
        cm.set(new float[] {
                (float) r / 255 / 2, (float) r / 255 / 2, (float) r / 255 / 2, 0, 0,
                (float) g / 255 / 2, (float) g / 255 / 2, (float) g / 255 / 2, 0, 0,
                (float) b / 255 / 2, (float) b / 255 / 2, (float) b / 255 / 2, 0, 0,
                0, 0, 0, 1, 0 });

        ColorFilter tintFilter = new ColorMatrixColorFilter(cm);

        if (CarHome.nightMode) {
            // At night the art takes the tint filter and 38% opacity.
            artImage.setColorFilter(tintFilter);
            artImage.setAlpha(0.38f);
            artistText.setTextColor(CarHome.nightTextColor);
            titleText.setTextColor(CarHome.nightTextColor);
            if (CarHome.nightCustomBackground) {
                backgroundLayout.setBackgroundDrawable(CarHome.nightBackgroundDrawable);
            } else {
                backgroundLayout.setBackgroundResource(R.drawable.mc_background);
            }
        } else {
            // By day the art is multiplied by grey 200, which scales each channel to about 78%
            // (200 / 255), at full opacity.
            artImage.setColorFilter(Color.rgb(200, 200, 200),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            artImage.setAlpha(1f);
            artistText.setTextColor(CarHome.dayColor);
            titleText.setTextColor(CarHome.dayColor);

            if (CarHome.dayCustomBackground) {

                backgroundLayout.setBackgroundDrawable(CarHome.dayBackgroundDrawable);

            } else {
                backgroundLayout.setBackgroundResource(R.drawable.mc_gradient_background);
            }
        }

        nextButton.setColorFilter(tintFilter);
        playPauseButton.setColorFilter(tintFilter);
        shortcutPopupButton.setColorFilter(tintFilter);
        previousButton.setColorFilter(tintFilter);
        playerSelectButton.setColorFilter(tintFilter);
        // Only the overlay is null-checked. Every other view here is assumed to be present.
        if (playerSelectOverlay != null) {
            playerSelectOverlay.setColorFilter(tintFilter);
        }
        volumeButton.setColorFilter(tintFilter);
        chooseIcon.setColorFilter(tintFilter);

        // The day or night tint-player-icon setting decides the player select button's filter
        // again here, overriding the one set above. When the setting is false the filter is
        // cleared, so the app icon keeps its own colours.
        boolean applyFilter = CarHome.nightMode ? CarHome.nightTintPlayerIcon : CarHome.dayTintPlayerIcon;
        if (applyFilter) {
            playerSelectButton.setColorFilter(tintFilter);
        } else {
            playerSelectButton.setColorFilter(null);
        }

        visualizer.updatePaintColor();
    }

    /**
     * Updates the message layout, show if artist and title are empty.
     */
    public final void updateHelperVisibility() {

        // The in-memory count is checked first, so the preference is read only while the count may
        // still be below 8. For example, with "mpHelper" at 7 and both texts empty, a visible view
        // shows the message and saves 8, and later calls hide it.
        if (helperCount < 8 && "".equals(artistText.getText()) && "".equals(titleText.getText())) {
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            helperCount = sharedPrefs.getInt("mpHelper", 0);
            if (helperCount < 8) {
                // The message is shown even when the view is not visible, but only a visible view
                // counts toward the cap.
                messageLayout.setVisibility(View.VISIBLE);
                boolean visible = (getVisibility() == VISIBLE);
                if (visible) {
                    helperCount++;
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt("mpHelper", helperCount);
                    // commit() writes synchronously, so the count is saved before the next check.
                    editor.commit();
                }
            }
        } else {
            messageLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the metadata displayed on the widget from MediaPlayerReceiver and sets the
     * keepMetadata flag when the metadata came from the player that was just commanded.
     */
    public final void refreshMetadata() {
        // Metadata from the last commanded player within 2 seconds of the command
        String metadataPackage = MediaPlayerReceiver.mediaPackage;
        // Both branches show the same text, and the test only decides keepMetadata. For example, a
        // command at 10000 and metadata at 11500 from the same package give 1500 < 2000, so
        // keepMetadata is set. Metadata stamped before the command also gives a difference under
        // 2000.
        if (metadataPackage != null && metadataPackage.equals(lastCommandPackage) &&
                MediaPlayerReceiver.mediaTime - lastCommandTime < 2000) {
            keepMetadata = true;
            setMetadataText(MediaPlayerReceiver.artist, MediaPlayerReceiver.track);
        } else {
            setMetadataText(MediaPlayerReceiver.artist, MediaPlayerReceiver.track);
        }
        // This runs after the text is set, since the helper check reads the text views.
        updateHelperVisibility();
    }

    /**
     * Sets metadata text displayed in the widget
     * 
     * @param artist
     * @param track
     */
    public final void setMetadataText(String artist, String track) {
        // Nothing is shown until both text views exist.
        if (artistText != null && titleText != null) {
            artistText.setText(artist);
            titleText.setText(track);

            // Below API 26 the size is picked by line count. The artist gets 16 sp when wrapped
            // and 24 sp otherwise, and the title gets 26 sp when wrapped and 34 sp otherwise.
            if (Build.VERSION.SDK_INT < 26) {
                if (artistText.getLineCount() > 1) {
                    artistText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                } else {
                    artistText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
                }

                if (titleText.getLineCount() > 1) {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
                } else {
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34f);
                }
            }

        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        // Each time the window becomes visible the helper message is re-evaluated, which may count
        // another showing.
        if (visibility == VISIBLE) {
            updateHelperVisibility();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void setMediaApp(Intent intent) {
        PackageManager packageManager = getContext().getApplicationContext().getPackageManager();
        try {
            // An intent without a component throws here and lands in the catch, so the previous
            // player stays selected.
            Drawable appIcon = packageManager
                    .getApplicationIcon(intent.getComponent().getPackageName());
            playerSelectButton.setImageDrawable(appIcon);

            String newPackage = null;

            if (intent.getComponent() != null) {
                newPackage = intent.getComponent().getPackageName();
            }

            // The STOP must go out while the statics still name the old player, so it comes before
            // the assignment below. A first selection, or the same package again, sends nothing.
            if (!newPackage.equals(mediaPackageName) && mediaPackageName != null &&
                    !mediaPackageName.equals("")) {
                // This is a different app than before
                // Stop the current app before starting a new one
                sendMediaKey(getContext().getApplicationContext(), KeyEvent.KEYCODE_MEDIA_STOP);
            }

            // These statics are shared, and both sendMediaKey methods read them.
            mediaPackageName = intent.getComponent().getPackageName();
            mediaClassName = intent.getComponent().getClassName();
            String pkgName = intent.getComponent().getPackageName();
            // The label comes from the package's ApplicationInfo. refreshMetadata then re-checks
            // the metadata match against the new player.
            ApplicationInfo app = packageManager.getApplicationInfo(mediaPackageName, 0);

            appLabel = (String) packageManager.getApplicationLabel(app);
            refreshMetadata();
        } catch (Exception ex) {
            ex.printStackTrace();
            CarHomeUtils.logException(ex);
        }

    }
}
