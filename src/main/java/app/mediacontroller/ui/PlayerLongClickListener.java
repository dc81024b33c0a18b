package app.mediacontroller.ui;

import android.app.FragmentManager;
import android.view.View;

import zennevik.carhome.CarHome;
import zennevik.mediacontroller.MediaControllerView;
import zennevik.mediacontroller.MpPickerDialog;

/**
 * For action 0, target must be a MediaControllerView.
 */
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
                // This is the inverse of the short click: launch mode "0" launches the player on
                // long press, while other modes open the picker.
                if (CarHome.mediaLaunchMode.equals("0") && MediaControllerView.mediaPackageName != null && "" != MediaControllerView.mediaPackageName) {
                    MediaControllerView.launchMediaPlayer((MediaControllerView) target);
                    return true;
                } else {
                    MediaControllerView mup = (MediaControllerView) target;
                    mup.updateHelperVisibility();
                    FragmentManager fm = ((CarHome) CarHome.instanceRef.get()).getFragmentManager();
                    MpPickerDialog mpPickerDialog = new MpPickerDialog();
                    mpPickerDialog.setStyle(1, 0);
                    mpPickerDialog.show(fm, "fragment_mp_picker");
                    return true;
                }
            }
            default: {
                // The overlay button's branch of this listener is not reached: only action 0 is
                // created.
                return false;
            }
        }
    }
}
