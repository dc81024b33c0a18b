package overlay;

import android.view.WindowManager;
import android.widget.ImageView;

/**
 * What PlayerLongClickListener needs to put a preview of the overlay button on the screen: its
 * window, icon, size and position.
 */
public class OverlayState {
    public ImageView overlayView;
    public int iconRes;
    public int overlaySize;
    public int posX;
    public int posY;
    public WindowManager windowManager;
}
