/*
 * A launcher tile that shows one shortcut's icon and label, or a "Tap to Set" prompt when empty,
 * and acts on taps and long presses. Background drawables are static and shared by all tiles.
 * updateColors builds them from CarHome's theme fields, and refreshBackground picks one for this
 * tile from is8Page and isPopup. onInterceptTouchEvent shows the pressed background while a finger
 * is down. onClick runs special actions encoded in the shortcut's intent, such as media keys,
 * popups or the dialer, and otherwise starts the intent. Empty tiles and long presses go to a
 * weakly held selection listener.
 */
package android.view;

import launcher.ShortcutLauncher;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.carhome.callbacks.ShortcutSelectListener;

import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;
import java.util.Set;

import app.carhome.support.ShortcutEntry;
import app.carhome.support.CarHomeUtils;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import zennevik.carhome.ShortcutPopup;
import zennevik.mediacontroller.MediaControllerActivity;
import zennevik.phone.OngoingPhoneCall;

public class ShortcutButton extends LinearLayout
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Held weakly so the tile does not keep the listener alive. Both click paths read it through
     * get, which returns null once the listener is collected.
     */
    public WeakReference listenerRef;

    /**
     * Inner view that receives clicks and long clicks and carries the background drawable.
     */
    public View button;

    public TextView label;

    public ImageView icon;

    /**
     * Null means the tile is empty and shows the prompt.
     */
    public ShortcutEntry shortcut=null;
    /**
     * When true, the tile uses onBackground whether or not a shortcut is set.
     */
    public boolean is8Page = false;
    /**
     * When true, the tile uses popupBackground, and a tap first closes the popup fragment that
     * holds it.
     */
    public boolean isPopup = false;




    /**
     * The background drawables below are static, so updateColors changes them for every tile. A
     * tile shows the new ones only when it next sets its background.
     */
    public static GradientDrawable gradientBackground;

    public static Drawable normalBackground;

    public static Drawable onBackground;

    public static Drawable popupBackground;
    
    public static Drawable pressedBackground;

    /**
     * Obtained by the first tile that runs initViews and shared by all tiles after that.
     */
    public static Vibrator vibrator=null;

    /**
     * The label colour at half alpha, used for the empty-tile prompt. It is set in
     * refreshBackground.
     */
    public int textColor;

    /**
     * Position given to a shortcut whose own position is -1. It stays -1 unless the owner sets it.
     */
    public int shortcutId=-1;

    public static void setCornerRadii(GradientDrawable d, float r1, float r2, float r3, float r4) {
        // GradientDrawable takes an x/y radius pair for each corner, in the order top-left,
        // top-right, bottom-right, bottom-left, so each argument fills two slots.
        float[] roundedRadii = new float[] { r1, r1, r2, r2, r3, r3, r4, r4 };
        d.setCornerRadii(roundedRadii);
    }
    /**
     * Builds the pressed, normal, on and popup backgrounds from CarHome's theme flags: custom
     * drawables when the current theme uses custom buttons, otherwise a generated gradient.
     */
    public static void updateColors(Context context) {

        Log.d("CarHome", "updateColors()");
        // larger is the longer screen side. The radial gradient radius is a ninth of it, so 1920
        // gives 213.
        int larger = (CarHome.screenWidth >= CarHome.screenHeight ? CarHome.screenWidth : CarHome.screenHeight);

        if (CarHome.useCustomButtons) {
            pressedBackground = CarHome.customPressedDrawable;
        } else {
            pressedBackground = context.getResources().getDrawable(R.drawable.item_pressed_blue_background);
        }

        gradientBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                CarHome.alternateThemeColor , 0x88000000 });
        gradientBackground.setShape(GradientDrawable.RECTANGLE);
        gradientBackground.setGradientRadius(larger / 9);
        gradientBackground.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        setCornerRadii(gradientBackground, 10, 10, 10, 10);
        gradientBackground.setStroke(2, CarHome.alternateThemeColor);

        if( CarHome.alternateTheme ) {
            if( CarHome.useAlternateCustomButtons ) {
                normalBackground = CarHome.alternateCustomButtonDrawable;
                // onBackground and popupBackground are new instances made from the chosen
                // drawable's constant state, not the same object.
                onBackground = normalBackground.getConstantState().newDrawable();
                popupBackground = CarHome.alternateCustomButtonDrawable.getConstantState().newDrawable();
            } else {
                normalBackground = gradientBackground;
                onBackground = normalBackground.getConstantState().newDrawable();
                popupBackground = gradientBackground.getConstantState().newDrawable();
            }
        } else {
            if( CarHome.useCustomButtons ) {
                normalBackground = CarHome.customButtonDrawable;
                onBackground = normalBackground.getConstantState().newDrawable();
                popupBackground = CarHome.customButtonDrawable.getConstantState().newDrawable();
                // Custom day buttons skip building the gradient shape.
                return;
            }
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { CarHome.buttonGradientColor, Color.BLACK });
            shape.setShape(GradientDrawable.RECTANGLE);
            setCornerRadii(shape, 10, 10, 10, 10);
            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setGradientRadius(600);
            shape.setDither(true);
            // The border colour mixes four parts white with one part theme colour, channel by
            // channel. A red of 0 gives (0 + 1020) / 5 = 204, and 255 gives 255, so the stroke is
            // a light tint of the theme.
            int red=Color.red(CarHome.themeColor) + 255 + 255 + 255 + 255;
            red=red/5;
            int green=Color.green(CarHome.themeColor) + 255 + 255 + 255 + 255;
            green=green/5;
            int blue=Color.blue(CarHome.themeColor) + 255 + 255 + 255 + 255;
            blue=blue/5;
            // The border is 2 pixels wide when thickButtonBorder is set, otherwise 1.
            if( CarHome.thickButtonBorder ) {
                shape.setStroke(2,Color.rgb(red,green,blue));
            } else {
                shape.setStroke(1,Color.rgb(red,green,blue));
            }
            normalBackground = shape;
            onBackground = normalBackground.getConstantState().newDrawable();
            popupBackground = shape.getConstantState().newDrawable();
        }
    }

    /**
     * Inflates the layout into this tile and wires the inner button, so clicks reach onClick and
     * onLongClick. The initial white label colour is replaced by refreshBackground.
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shortcut_button, this, true);
        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.label);
        button = findViewById(R.id.button);
        label.setTextColor(Color.WHITE);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        if(vibrator==null)
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

    }

    public ShortcutButton(Context context) {
        super(context);
        initViews();
    }

    /**
     * A shortcut whose position is -1 is given shortcutId. Its position is later multiplied by
     * 100 for popups.
     */
    public void setShortcut(ShortcutEntry shortcut) {
        // Only a shortcut whose position is -1 takes shortcutId. A null shortcut empties the tile,
        // and the display is refreshed in every case.
        if(shortcut!=null&&shortcut.position==-1)
            shortcut.position=shortcutId;
        this.shortcut = shortcut;
        applyShortcutIcon();
    }

    /**
     * Only a weak reference is kept. If the listener is collected, long presses do nothing and
     * taps on an empty tile find no listener.
     */
    public void setShortcutListener(ShortcutSelectListener listener) {
        listenerRef = new WeakReference(listener);
    }



    public ShortcutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the on8Page and onPopup layout attributes, both defaulting to false.
        is8Page = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/zennevik.carhome", "on8Page", false);
        isPopup = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/zennevik.carhome", "onPopup", false);
        initViews();

    }
    @SuppressWarnings("UnusedDeclaration")
    public ShortcutButton(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        // This constructor reads the two flags under the namespace "shortcut" and does not inflate
        // the layout or call initViews.
        is8Page = attrs.getAttributeBooleanValue("shortcut", "on8Page", false);
        isPopup = attrs.getAttributeBooleanValue("shortcut", "onPopup", false);
    }



    /**
     * Shows the shortcut's icon, tinted when the active theme asks for tinting, and its label. An
     * empty tile shows no icon and shows the prompt in textColor.
     */
    public final void applyShortcutIcon() {

        if(shortcut!=null) {
            // A new BitmapDrawable is made on every call, so a filter set here does not carry over
            // to later calls.
            BitmapDrawable ic = new BitmapDrawable(shortcut.icon);
            if ((CarHome.alternateTheme && CarHome.alternateTintIcons) || (!CarHome.alternateTheme && CarHome.dayTintIcons)) {
                int color;
                if (CarHome.alternateTheme)
                    color = CarHome.alternateThemeColor;
                else
                    color = CarHome.themeColor;
                int blue=Color.blue(color);
                int green=Color.green(color);
                int red=Color.red(color);
                int alpha=Color.alpha(color);
                // Each output colour channel is the sum of the pixel's red, green and blue times
                // half the matching theme channel, and alpha is unchanged. The result is a
                // greyscale image tinted toward the theme. Example: theme red 200 on a white pixel
                // gives 3 * 255 * (200/255/2) = 300, which is clamped to 255.
                ColorMatrix cm = new ColorMatrix();
                float r=(red/255f)/2;
                float g=(green/255f)/2;
                float b=(blue/255f)/2;
                cm.set(new float[]
                        {
                                r,r,r, 0, 0,
                                g,g,g, 0, 0,
                                b,b,b, 0, 0,
                                0, 0, 0, 1, 0
                        });

                ColorFilter f = new ColorMatrixColorFilter(cm);
                ic.setColorFilter(f);
            }
            icon.setBackgroundDrawable(null);
            icon.setImageDrawable(ic);
            label.setText(shortcut.label);
        } else {
            icon.setBackgroundDrawable(null);
            icon.setImageBitmap(null);
            label.setText("Tap to Set");
            label.setTextColor(textColor);
        }
    }

    /**
     * Sets the label colours and the resting background for the current theme and flags, then
     * redraws the icon and label.
     */
    public final void refreshBackground() {

        // Builds the shared drawables on first use if updateColors has not run.
        if ( pressedBackground==null )
            updateColors(getContext());


        if( CarHome.alternateTheme ) {
            label.setTextColor(CarHome.alternateLabelColor);
            int blue=Color.blue(CarHome.alternateLabelColor);
            int green=Color.green(CarHome.alternateLabelColor);
            int red=Color.red(CarHome.alternateLabelColor);
            int alpha=Color.alpha(CarHome.alternateLabelColor);
            // textColor keeps the label's RGB and halves its alpha, so 255 becomes 127.
            textColor=Color.argb(alpha/2,red,green,blue);
        } else {
            label.setTextColor(CarHome.labelColor);
            int blue=Color.blue(CarHome.labelColor);
            int green=Color.green(CarHome.labelColor);
            int red=Color.red(CarHome.labelColor);
            int alpha=Color.alpha(CarHome.labelColor);
            textColor=Color.argb(alpha/2,red,green,blue);
        }

        // Resulting choice: an on8Page tile gets onBackground; otherwise a popup tile gets
        // popupBackground and any other tile gets normalBackground, whether or not a shortcut is
        // set.
        if(shortcut!=null&&!is8Page)
        {
            if(isPopup)
                button.setBackgroundDrawable(popupBackground);
            else
                button.setBackgroundDrawable(normalBackground);
        } else {
            if (is8Page) {
                button.setBackgroundDrawable(onBackground);
            } else {
                if(isPopup)
                    button.setBackgroundDrawable(popupBackground);
                else
                    button.setBackgroundDrawable(normalBackground);
            }

        }
        // The icon is applied last so the empty-tile prompt uses the textColor just computed.
        applyShortcutIcon();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down and move show the pressed look, and down vibrates 20 ms. Any other action restores
        // the resting background. The event is not consumed.
        if( ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            button.setBackgroundDrawable(pressedBackground);
            if (CarHome.vibrateOnTouch && (vibrator != null) && ev.getAction() == MotionEvent.ACTION_DOWN)
                vibrator.vibrate(20);
        } else {
            if(shortcut!=null&&!is8Page)
            {
                if(isPopup)
                    button.setBackgroundDrawable(popupBackground);
                else
                    button.setBackgroundDrawable(normalBackground);
            } else {
                if (is8Page) {
                    button.setBackgroundDrawable(onBackground);
                } else {
                    if(isPopup)
                        button.setBackgroundDrawable(popupBackground);
                    else
                        button.setBackgroundDrawable(normalBackground);
                }

            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach rebuilds the look from the current theme state, which picks up shared
        // drawables rebuilt since the tile was created.
        refreshBackground();

    }

    /**
     * Runs special actions named in the shortcut's intent, or starts the intent. An empty tile
     * hands the tap to the selection listener. Launch failures show a toast and are logged; a
     * missing activity also empties the tile.
     */
    @Override
    public final void onClick(final View v) {
        try {
            if (shortcut != null) {
                if(isPopup)
                {
                    // A popup tile first dismisses its popup fragment, looked up by tag on the
                    // activity in CarHome.instanceRef.
                    DialogFragment sp= (DialogFragment) CarHome.instanceRef.get().getFragmentManager().findFragmentByTag("fragment_shortcut_popup");
                    sp.dismiss();
                }
                // A media-controller extra turns the tap into a media key. Unknown values do
                // nothing, and any value of the extra stops the normal launch.
                String intent_extra = shortcut.intent.getStringExtra("zennevik.MediaController");
                if (intent_extra != null) {
                    if (intent_extra.equals("playpause")) {
                        MediaControllerActivity.sendMediaKey(getContext(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                        return;
                    } else if (intent_extra.equals("next")) {
                        MediaControllerActivity.sendMediaKey(getContext(), KeyEvent.KEYCODE_MEDIA_NEXT);
                        return;
                    } else if (intent_extra.equals("previous")) {
                        MediaControllerActivity.sendMediaKey(getContext(), KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        return;
                    } else if (intent_extra.equals("rewind")) {
                        MediaControllerActivity.sendMediaKey(getContext(), KeyEvent.KEYCODE_MEDIA_REWIND);
                        return;
                    } else if (intent_extra.equals("fastfwd")) {
                        MediaControllerActivity.sendMediaKey(getContext(), KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                        return;
                    }
                    return;
                } else if (shortcut.intent.getAction() != null && shortcut.intent.getAction().equals("popup")) {
                    // A popup shortcut opens a nested popup with its label as the title and its
                    // position times 100 as the id, so position 3 gives 300.
                    CarHome.instanceRef.get().showShortcutPopup((String)shortcut.label,shortcut.position*100);
                    return;
                } else if (shortcut.intent.getAction() != null && shortcut.intent.getAction().equals("exit")) {
                    CarHome.instanceRef.get().exit();
                    return;
                } else if (shortcut.intent.getAction() != null && shortcut.intent.getAction().equals("Pick_Media_Player")) {
                    CarHome.instanceRef.get().pickMediaPlayer(this);
                    return;
                } else if (shortcut.intent.getAction() != null && shortcut.intent.getAction().equals("volume")) {
                   AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel for music
                    // without changing the level.
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    return;
                }else if (shortcut.intent.getAction() != null && shortcut.intent.getAction().equals("phone")) {
                    TelephonyManager telephonyManager=(TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    int callState = telephonyManager.getCallState();
                    boolean useCarhomeDialer = PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getBoolean("useCHUDialer", false);
                    // With no call active, the dial screen opens. During a call, the ongoing-call
                    // screen is used only if the useCHUDialer preference is on and this app's
                    // package is an enabled notification listener. In every other case the dial
                    // screen opens.
                    if(callState==TelephonyManager.CALL_STATE_IDLE) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, null);
                        getContext().startActivity(intent);
                        return;
                    } else if (useCarhomeDialer){
                        Context context = getContext();
                        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
                        boolean useCw = false;
                        if (packageNames != null) {
                            String ownPackageName = context.getPackageName();
                            if (packageNames.contains(ownPackageName)) {
                                useCw = true;
                            }
                        }
                        if( useCw)
                        {
                            Intent intent = new Intent(getContext(), OngoingPhoneCall.class);
                            getContext().startActivity(intent);
                            return;
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, null);
                    getContext().startActivity(intent);
                    return;
                }
            } else {
                if(isPopup)
                {
                    // An empty popup tile closes its popup and then asks the listener to pick a
                    // shortcut for this tile.
                    ShortcutPopup sp= (ShortcutPopup) CarHome.instanceRef.get().getFragmentManager().findFragmentByTag("fragment_shortcut_popup");
                    sp.closePopup();
                }
                ShortcutSelectListener listener = (listenerRef != null) ?
                        (ShortcutSelectListener) listenerRef.get() : null;
                listener.onSelectShortcut(this);
                return;

            }
            // Reached only when the shortcut is set and its intent matched none of the special
            // actions.
            ShortcutLauncher.prepareIntent(shortcut.intent, v);
            if(shortcut.intent.getComponent()!=null) {
                if(CarHome.debugLogging)
                    CarHomeUtils.logToFile("Launch Shortcut: "+shortcut.intent.toString());
                // Starting an app listed in mediaPackages makes it the active media package. A
                // playlist directory intent clears the active media package instead.
                if(CarHome.mediaPackages.containsKey(shortcut.intent.getComponent().getPackageName())) {
                    CarHome.activeMediaPackage = shortcut.intent.getComponent().getPackageName();
                    if (CarHome.debugLogging)
                        CarHomeUtils.logToFile("Media Package Set: "+shortcut.intent.getComponent().getPackageName());
                }
            } else if(shortcut.intent.getType() != null && shortcut.intent.getType().equals("vnd.android.cursor.dir/playlist")) {
                CarHome.activeMediaPackage="";
            }
            getContext().startActivity(shortcut.intent);
        } catch (ActivityNotFoundException e){
            // A missing activity empties the tile, so the next tap asks the listener for a new
            // shortcut.
            Toast.makeText(getContext().getApplicationContext(), "This shortcut is not valid, was the app uninstalled?", Toast.LENGTH_LONG).show();
        	setShortcut(null);
			e.printStackTrace();
            Log.e("CarHome", "Exception in onClick", e);
            CarHomeUtils.logException(e);
        } catch (Exception e) {
		    // Catch all Exceptions (ActivityNotFoundException shouldn't be included)

            Toast.makeText(getContext().getApplicationContext(), "Sorry, this application may not be compatible with Car Home.", Toast.LENGTH_LONG).show();
            // Any other failure leaves the shortcut in place and is also written to the file log.
            Log.e("CarHome", "Exception in onClick",e);
            CarHomeUtils.logToFile("Exception in ShortcutButton click");
            CarHomeUtils.logException(e);
		}
    }

    @Override
    public final boolean onLongClick(View v) {
        // A long press always reassigns the button, even if a shortcut is set, and consumes the
        // event; with no listener set, or one already collected, it does nothing more.
        ShortcutSelectListener listener = (listenerRef != null) ?
                (ShortcutSelectListener) listenerRef.get() : null;
        if (listener != null)
            listener.onSelectShortcut(this);
        return true;
    }
}
