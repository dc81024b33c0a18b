/*
 * Handles long presses using an integer action and an untyped target whose type depends on that
 * action. Action 0 treats the target as a MediaControllerView. When mediaLaunchMode is "0" and a
 * player package is stored, it launches that player; otherwise it opens the picker. This is the
 * opposite of the mode check in ControlClickListener's default tap, so with a player stored
 * exactly one of the two gestures launches. Any other action treats the target as an OverlayState,
 * adds its floating icon window and routes later touches on the view to an OverlayTouchListener.
 */
package app.mediacontroller.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import zennevik.carhome.CarHome;
import zennevik.mediacontroller.MediaControllerView;
import zennevik.mediacontroller.MpPickerDialog;
import overlay.OverlayState;
import overlay.OverlayTouchListener;

public final class PlayerLongClickListener implements View.OnLongClickListener {

    private final int action;
    private final Object target;

    public PlayerLongClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (action) {
            case 0: {
                if (CarHome.mediaLaunchMode.equals("0") && MediaControllerView.mediaPackageName != null && !"".equals(MediaControllerView.mediaPackageName)) {
                    MediaControllerView.launchMediaPlayer((MediaControllerView) target);
                    return true;
                } else {
                    MediaControllerView controllerView = (MediaControllerView) target;
                    controllerView.updateHelperVisibility();
                    FragmentManager fm = CarHome.instanceRef.get().getFragmentManager();
                    MpPickerDialog mpPickerDialog = new MpPickerDialog();
                    mpPickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    mpPickerDialog.show(fm, "fragment_mp_picker");
                    return true;
                }
            }
            default: {
                new ClipData.Item("overlay");
                ClipData.newPlainText("overlay", "overlay");
                OverlayState state = (OverlayState) target;
                // The window is added only while overlayView is null, so repeated long presses
                // reuse the existing overlay instead of stacking new windows.
                if (state.overlayView == null) {
                    final Context context = view.getContext();
                    int layoutFlag;
                    // API 26 and later require TYPE_APPLICATION_OVERLAY for app-drawn overlays,
                    // while older releases use TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= 26) {
                        layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                    state.overlayView = new ImageView(context);
                    state.overlayView.setImageResource(state.iconRes);
                    state.overlayView.setPadding(10, 10, 10, 10);
                    state.overlayView.setClickable(true);
                    state.overlayView.setAlpha(0.85f);
                    state.overlayView.setBackgroundColor(Color.parseColor("#AAFF0000"));
                    // The square window is 40 pixels larger than overlaySize, so an overlaySize of
                    // 100 gives a 140 by 140 window placed at posX, posY.
                    final int windowSize = state.overlaySize + 40;
                    // Translucent, matching the semi-transparent background colour.
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            windowSize, windowSize, state.posX, state.posY, layoutFlag, 0, PixelFormat.TRANSLUCENT);
                    // Not focusable and not touch-modal, so key input stays with what lies beneath
                    // and touches outside the overlay reach other windows.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    state.windowManager.addView(state.overlayView, params);
                }
                view.setOnTouchListener(new OverlayTouchListener(this));
                // The touch listener is attached on every long press. Returning false reports the
                // long press as not consumed.
                return false;
            }
        }
    }
}
