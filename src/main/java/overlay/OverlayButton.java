/*
 * Shows a floating button as its own window above other apps, plus a close strip along the bottom
 * while the button is dragged. addViews creates the button once, sized and placed from the overlay
 * prefs, and gives it an OverlayTouchListener. That listener calls showCloseView when a drag
 * starts, then isOverCloseView and hideCloseView when it ends, and then removeViews or
 * savePosition; a tap calls open instead. buttonView and backgroundView are null while their
 * window is off the screen, so a repeated add or remove does nothing.
 */
package overlay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The floating button drawn over other apps; a tap sends contentIntent (back to Car Home).
 * Position and size come from the overlay settings.
 */
public class OverlayButton {
    public final int iconId;
    /**
     * Sent by open() on a tap.
     */
    public final PendingIntent contentIntent;
    /**
     * Non-null exactly while the button window is added; addViews returns early while it is set.
     */
    public View buttonView = null;
    /** Drop target that takes the button off the screen, shown while the button is dragged. */
    public View closeView = null;
    /** Strip along the bottom of the screen holding the close view. */
    public View backgroundView = null;
    /**
     * Display rotation read in addViews; -1 until the button is first added.
     */
    public int rotation = -1;

    public OverlayButton(int iconId, PendingIntent contentIntent) {
        this.iconId = iconId;
        this.contentIntent = contentIntent;
    }

    public WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ALERT before.
     */
    public static int getWindowType() {
        return Build.VERSION.SDK_INT >= 26 ? 2038 : 2003;
    }

    public void addViews(Context context) {
        if (buttonView != null) {
            return;
        }
        WindowManager windowManager = getWindowManager(context);
        rotation = windowManager.getDefaultDisplay().getRotation();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored size plus 40 px. With the default 60 the window is 100 px square, and 80 px
        // of that is left for the icon inside the 10 px padding.
        int size = prefs.getInt("overlaySize", 60) + 40;
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        icon.setPadding(10, 10, 10, 10);
        icon.setAlpha(0.85f);
        icon.setBackgroundColor(Color.parseColor("#AAFF0000"));
        icon.setOnTouchListener(new OverlayTouchListener(this));
        // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                prefs.getInt("overlayX", 0), prefs.getInt("overlayY", 200), getWindowType(), 8 | 32, -3);
        // With TOP|LEFT, params.x and params.y are offsets from the top-left corner.
        // OverlayTouchListener adds its drag deltas to these same values and savePosition stores
        // them; the default is (0, 200).
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(icon, params);
        // Set only after addView returns, so if the add throws, buttonView stays null and a later
        // call tries again.
        buttonView = icon;
    }

    public void removeViews(Context context) {
        // The strip goes first, so a button removed mid-drag leaves no strip behind.
        hideCloseView(context);
        if (buttonView != null) {
            getWindowManager(context).removeView(buttonView);
            buttonView = null;
        }
    }

    /**
     * Returns to Car Home and takes the button away while Car Home is in front.
     */
    public void open(Context context) {
        try {
            // A cancelled PendingIntent throws CanceledException, which is ignored; the button is
            // removed either way.
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
        removeViews(context);
    }

    public void showCloseView(Context context) {
        // Called on the first move of each drag; the guard keeps it to one strip.
        if (backgroundView != null) {
            return;
        }
        FrameLayout strip = new FrameLayout(context);
        strip.setBackgroundColor(Color.parseColor("#66000000"));
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        strip.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE: the drag stays with the button.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 150, getWindowType(), 8 | 16, -3);
        // A full-width strip, 150 px high, pinned to the bottom edge.
        params.gravity = Gravity.BOTTOM;
        getWindowManager(context).addView(strip, params);
        backgroundView = strip;
        closeView = close;
    }

    public void hideCloseView(Context context) {
        if (backgroundView != null) {
            getWindowManager(context).removeView(backgroundView);
            backgroundView = null;
            closeView = null;
        }
    }

    public boolean isOverCloseView(float rawX, float rawY) {
        if (backgroundView == null) {
            return false;
        }
        int[] location = new int[2];
        backgroundView.getLocationOnScreen(location);
        // Only the vertical position is compared, because the strip spans the full width. rawY and
        // getLocationOnScreen both use screen coordinates: with the strip at y 1770, a release at
        // rawY 1800 counts as over it.
        return rawY >= location[1] && rawY <= location[1] + backgroundView.getHeight();
    }

    public void savePosition(Context context, int x, int y) {
        // apply() writes in the background; addViews reads these keys the next time the button is
        // added.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("overlayX", x).putInt("overlayY", y).apply();
    }
}
