/*
 * Handles toolbar button clicks on the CarHome activity, with an action fixed at construction by a
 * type code. One type opens the trip element picker dialog, one opens the action bar popup menu,
 * and all other codes show a "Media Shortcuts" message.
 */
package app.carhome.callbacks;

import android.app.FragmentManager;
import android.view.View;
import android.widget.PopupMenu;

import zennevik.carhome.CarHome;
import zennevik.carhome.PickTripElementFragment;
import zennevik.carhome.R;

/**
 * Toolbar click handler; type picks the action and every branch reaches the activity through
 * CarHome.instanceRef.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int type;

    /**
     * Any type code other than 0 or 1 falls to the message branch.
     */
    public ToolbarClickListener(int type) {
        this.type = type;
    }
    public void onClick(View view){

        switch (type) {
            case 0:
                FragmentManager fm = CarHome.instanceRef.get().getFragmentManager();
                PickTripElementFragment dialog = new PickTripElementFragment();
                dialog.show(fm, "fragment_edit_name");
                break;
            case 1:

                PopupMenu popup = new PopupMenu(CarHome.instanceRef.get(), view);
                // The activity itself receives menu item clicks, so the menu actions are handled
                // there.
                popup.setOnMenuItemClickListener(CarHome.instanceRef.get());
                popup.inflate(R.menu.actionbar_menu);
                popup.show();
                break;
            default:
                // The second argument is a duration passed to showMessage as given.
                CarHome.instanceRef.get().showMessage("Media Shortcuts", 5000);
                break;
        }


    }
}
